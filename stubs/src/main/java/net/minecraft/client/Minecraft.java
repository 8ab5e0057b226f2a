package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWDropCallback;
import org.lwjgl.system.MemoryStack;

/**
 * Stand-in for Minecraft's client: the instance and the parts the mod reads (player, level,
 * screen, font, options, chat, connection, window, textures, sounds), and the host's driver that
 * the start calls: ticks, frames, input from the user, joining and leaving a world.
 */
public class Minecraft {
    private static Minecraft instance;

    public Player player;
    public Level level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui();

    private final Window window = new Window("Minecraft* 1.21.1");
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    private ServerData currentServer;
    private boolean singleplayer;
    private double mouseX;
    private double mouseY;
    private GuiGraphics lastFrame;

    /** Opens the game window; the instance the mod reaches through getInstance(). */
    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public ClientPacketListener getConnection() { return connection; }

    public boolean hasSingleplayerServer() { return singleplayer; }

    public ServerData getCurrentServer() { return currentServer; }

    public TextureManager getTextureManager() { return textureManager; }

    public SoundManager getSoundManager() { return soundManager; }

    /** Runs the task on the main thread, at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Closes the open screen (its Closing event, then removed()) and opens the next at the window's size. */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // ------------------------------------------------------------ the host's driver

    /** Enters a world as the given player over the connection; a null server is the integrated one. */
    public void joinWorld(Player player, ClientPacketListener connection, ServerData server) {
        if (this.connection != null) leaveWorld();
        this.player = player;
        this.level = player.level();
        this.connection = connection;
        this.currentServer = server;
        this.singleplayer = server == null;
        post(new ClientPlayerNetworkEvent.LoggingIn(player, connection));
    }

    /** Leaves the world: the screen closes, LoggingOut fires, and player, level and connection go. */
    public void leaveWorld() {
        if (connection == null) return;
        setScreen(null);
        post(new ClientPlayerNetworkEvent.LoggingOut(player, connection));
        player = null;
        level = null;
        connection = null;
        currentServer = null;
        singleplayer = false;
    }

    /** One client tick: window events, the tasks queued so far, the chat keys, then ClientTickEvent.Post. */
    public void runTick() {
        GLFW.glfwPollEvents();
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task != null) task.run();
        }
        while (options.keyChat.consumeClick()) setScreen(new ChatScreen(""));
        while (options.keyCommand.consumeClick()) setScreen(new ChatScreen("/"));
        post(new ClientTickEvent.Post());
    }

    /** One frame: the in-game chat layer, then the open screen between its Render.Pre and Render.Post. */
    public GuiGraphics renderFrame() {
        GuiGraphics gg = new GuiGraphics();
        int mx = (int) mouseX;
        int my = (int) mouseY;
        if (level != null) {
            // Nothing draws the game's own chat here, so a layer left uncanceled stays empty.
            post(new RenderGuiLayerEvent.Pre(gg, VanillaGuiLayers.CHAT));
        }
        Screen s = screen;
        if (s != null && !post(new ScreenEvent.Render.Pre(s, gg, mx, my, 0f)).isCanceled()) {
            s.render(gg, mx, my, 0f);
            post(new ScreenEvent.Render.Post(s, gg, mx, my, 0f));
        }
        return lastFrame = gg;
    }

    /** The last frame as text: the screen, the mouse, and what was drawn where. */
    public String describeFrame() {
        String name = screen == null ? "none" : screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"";
        return "frame: screen " + name + ", mouse " + (int) mouseX + "," + (int) mouseY + "\n"
                + (lastFrame == null ? "  (no frame yet)\n" : lastFrame.toString());
    }

    /**
     * A key goes down: the screen's KeyPressed.Pre event, then the screen unless canceled; a key the
     * screen did not take reaches the key mappings whose conflict context is active.
     */
    public void keyPress(int key) {
        InputConstants.setHeld(key, true);
        Screen s = screen;
        if (s != null) {
            int mods = modifiers();
            if (post(new ScreenEvent.KeyPressed.Pre(s, key, 0, mods)).isCanceled() || s.keyPressed(key, 0, mods)) return;
        }
        KeyMapping.set(options.keyMappings, key, true);
    }

    public void keyRelease(int key) {
        InputConstants.setHeld(key, false);
        KeyMapping.set(options.keyMappings, key, false);
    }

    /** A typed character goes to the open screen. */
    public void charTyped(char c) {
        if (screen != null) screen.charTyped(c, modifiers());
    }

    public void mouseMove(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** A click at GUI coordinates: MouseButtonPressed.Pre, then the screen unless canceled. */
    public void mouseClick(double x, double y, int button) {
        mouseMove(x, y);
        Screen s = screen;
        if (s != null && !post(new ScreenEvent.MouseButtonPressed.Pre(s, x, y, button)).isCanceled()) {
            s.mouseClicked(x, y, button);
        }
    }

    /** A wheel turn at GUI coordinates: MouseScrolled.Pre, then the screen unless canceled. */
    public void mouseScroll(double x, double y, double amount) {
        mouseMove(x, y);
        Screen s = screen;
        if (s != null && !post(new ScreenEvent.MouseScrolled.Pre(s, x, y, 0, amount)).isCanceled()) {
            s.mouseScrolled(x, y, 0, amount);
        }
    }

    /** The OS drops files on the window: whatever drop callback is set on it gets their paths. */
    public void dropFiles(List<String> paths) {
        long handle = window.getWindow();
        GLFWDropCallback callback = GLFW.glfwSetDropCallback(handle, null);
        GLFW.glfwSetDropCallback(handle, callback);
        if (callback == null || paths.isEmpty()) return;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer names = stack.mallocPointer(paths.size());
            for (String path : paths) names.put(stack.UTF8(path));
            callback.invoke(handle, paths.size(), names.flip().address());
        }
    }

    /** Closes the game window. */
    public void close() {
        window.close();
    }

    private static int modifiers() {
        int mods = 0;
        if (Screen.hasShiftDown()) mods |= GLFW.GLFW_MOD_SHIFT;
        if (Screen.hasControlDown()) mods |= GLFW.GLFW_MOD_CONTROL;
        return mods;
    }

    private static <T extends Event> T post(T event) {
        return NeoForge.EVENT_BUS.post(event);
    }
}
