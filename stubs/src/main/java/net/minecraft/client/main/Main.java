package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.quaneno.media.MediaHeader;
import com.quaneno.media.MediaType;
import com.quaneno.network.C2SMediaChunk;
import com.quaneno.network.C2SMediaStart;
import com.quaneno.network.CBNetwork;
import com.quaneno.network.S2CMediaReject;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWDropCallback;

/**
 * Stand-in for Minecraft's client launcher: builds the game window and the client, loads the mods
 * as NeoForge does on a client (payloads, RegisterKeyMappingsEvent, FMLClientSetupEvent and its
 * enqueued work), starts a stand-in server on {@code join}, and then takes the user's input as
 * commands, one per line ({@link #run}). Time passes one tick (client, server, frame) after each
 * input command, and on {@code tick [n]} at 20 ticks a second. Everything printed also goes to
 * {@link #output()}, so tests drive the host as the start builds it.
 */
public final class Main {
    static {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
    }

    /**
     * The player name is fixed in this stub; Minecraft's Main takes it from the --username launch
     * option.
     */
    private static final String PLAYER_NAME = "Steve";
    private static final String HELP = "commands: join singleplayer|modded|vanilla, leave, other <name> [modded|vanilla],"
            + " other <name> say <text> (also /me <text>, /tellraw @a <json>), other <name> send <file> [caption], chat [text], type <text>, key <name>, release <name>"
            + " (GLFW key names, shift+/ctrl+/alt+), click <x> <y> [right], move <x> <y>, scroll <x> <y> <amount>, drop <path>...,"
            + " copy image <file>, copy files <path>..., bind <mapping> <key|none>, mods, tick [n], frame, mic <file>, quit";

    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private final Minecraft mc;
    private final Map<String, ServerPlayer> others = new LinkedHashMap<>();
    /** Chunks other players' clients still have to send, four a tick as a modded client sends them. */
    private final Deque<Runnable> uploads = new ArrayDeque<>();
    /** Uploads the server refused; their other chunks are not sent. */
    private final Set<UUID> refused = ConcurrentHashMap.newKeySet();
    private MinecraftServer server;
    private ClientPacketListener connection;
    private long nextTickNanos;
    private boolean stopped;

    /**
     * Only --gameDir is read here, and every other argument is ignored; Minecraft's Main parses a
     * much larger set of launch options before it starts the client.
     */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        }
        Main host = new Main(gameDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.stopped && (line = in.readLine()) != null; ) {
            host.run(line);
        }
        if (!host.stopped) host.run("quit");
        System.exit(0);
    }

    /** Starts the client with the mods loaded, the game folder set to {@code gameDir}. */
    public Main(Path gameDir) throws Exception {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                synchronized (captured) {
                    captured.write(b, off, len);
                }
            }
        }, true, StandardCharsets.UTF_8));

        mc = new Minecraft();
        ModLoader.load(gameDir, Dist.CLIENT);
        ModLoader.post(new RegisterKeyMappingsEvent(mc.options));
        ModLoader.post(new FMLClientSetupEvent()).runEnqueuedWork();
        logControls();
        long window = mc.getWindow().getWindow();
        GLFWDropCallback drop = GLFW.glfwSetDropCallback(window, null);
        GLFW.glfwSetDropCallback(window, drop);
        System.out.println("[window] " + (drop != null ? "a drop callback is set on the game window" : "no drop callback on the game window"));
        System.out.println("[client] ready, game folder " + gameDir.toAbsolutePath() + "; " + HELP);
    }

    /** Everything printed since the start. */
    public String output() {
        synchronized (captured) {
            return captured.toString(StandardCharsets.UTF_8);
        }
    }

    /** Runs one command line; returns what was printed meanwhile. */
    public synchronized String run(String line) {
        int from;
        synchronized (captured) {
            from = captured.size();
        }
        line = line.strip();
        if (!line.isEmpty() && !line.startsWith("#")) {
            System.out.println("> " + line);
            try {
                if (command(line)) tick();
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                System.out.println("error: " + (e instanceof IOException ? e : e.getMessage()));
            } catch (Exception e) {
                System.out.print("error: ");
                e.printStackTrace(System.out);
            }
        }
        synchronized (captured) {
            byte[] all = captured.toByteArray();
            return new String(all, from, all.length - from, StandardCharsets.UTF_8);
        }
    }

    /** Returns whether a tick follows (input commands); tick, frame and the like pass no time. */
    private boolean command(String line) throws Exception {
        String[] w = line.split("\\s+");
        String rest = w.length > 1 ? line.substring(w[0].length()).strip() : "";
        switch (w[0]) {
            case "join" -> join(w.length > 1 ? w[1] : "");
            case "leave" -> leave();
            case "other" -> other(w, line);
            case "chat" -> {
                if (!(mc.screen instanceof ChatScreen)) {
                    int t = mc.options.keyChat.getKey().getValue();
                    mc.keyPress(t);
                    mc.keyRelease(t);
                    tick();
                }
                if (rest.isEmpty()) return true;
                rest.chars().forEach(c -> mc.charTyped((char) c));
                mc.keyPress(GLFW.GLFW_KEY_ENTER);
                mc.keyRelease(GLFW.GLFW_KEY_ENTER);
            }
            case "type" -> rest.chars().forEach(c -> mc.charTyped((char) c));
            case "key", "release" -> key(need(w, 1), w[0].equals("key"));
            case "click" -> mc.mouseClick(num(w, 1), num(w, 2), w.length > 3 && w[3].equals("right") ? 1 : 0);
            case "move" -> mc.mouseMove(num(w, 1), num(w, 2));
            case "scroll" -> mc.mouseScroll(num(w, 1), num(w, 2), num(w, 3));
            case "drop" -> mc.dropFiles(Arrays.stream(w, 1, w.length).map(p -> Path.of(p).toAbsolutePath().toString()).toList());
            case "copy" -> {
                copy(w);
                return false;
            }
            case "bind" -> bind(String.join(" ", Arrays.copyOfRange(w, 1, Math.max(1, w.length - 1))).replace("\"", ""), w[w.length - 1]);
            case "mods" -> mods();
            case "tick" -> {
                for (int n = w.length > 1 ? Integer.parseInt(w[1]) : 1; n > 0; n--) tick();
                return false;
            }
            case "frame" -> {
                System.out.print(mc.describeFrame());
                return false;
            }
            case "mic" -> {
                System.setProperty("standin.mic", Path.of(need(w, 1)).toAbsolutePath().toString());
                System.out.println("[devices] microphone reads " + System.getProperty("standin.mic"));
                return false;
            }
            case "quit" -> {
                quit();
                return false;
            }
            default -> {
                System.out.println(HELP);
                return false;
            }
        }
        return true;
    }

    /** One tick at 20 a second: other clients' queued chunks, the server, the client, a frame. */
    private void tick() throws InterruptedException {
        long wait = nextTickNanos - System.nanoTime();
        if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
        nextTickNanos = Math.max(System.nanoTime(), nextTickNanos) + 50_000_000L;
        for (int i = 0; i < 4 && !uploads.isEmpty(); i++) uploads.poll().run();
        if (server != null) server.tick();
        mc.runTick();
        mc.renderFrame();
    }

    private void join(String mode) {
        if (!List.of("singleplayer", "modded", "vanilla").contains(mode)) throw new IllegalArgumentException("join singleplayer|modded|vanilla");
        leave();
        MinecraftServer srv = server = new MinecraftServer(!mode.equals("vanilla"));
        srv.start();
        ServerPlayer self = srv.addPlayer(PLAYER_NAME, true);
        Player local = new Player(new Level("overworld"), self.getGameProfile());
        ClientPacketListener conn = connection = new ClientPacketListener(srv::hasChannel, line -> srv.execute(() -> fromClient(self, line)));
        self.chatSink = (message, sender) -> {
            if (sender == null) conn.handleSystemChat(message, false);
            else conn.handleChat(message, sender);
        };
        self.connection.setLocalClient(local, mc::execute);
        PacketDistributor.setClientConnection(self.connection);
        conn.addPlayer(self.getGameProfile());
        mc.joinWorld(local, conn, mode.equals("singleplayer") ? null
                : new ServerData(mode.equals("modded") ? "Server with Chat Better" : "Vanilla server", "localhost"));
        System.out.println("[client] joined " + (mode.equals("singleplayer") ? "a singleplayer world" : "a " + mode + " server") + " as " + PLAYER_NAME);
    }

    /** Leaves the world; the stand-in server goes with it (a new one starts on the next join). */
    private void leave() {
        if (server == null) return;
        mc.leaveWorld();
        PacketDistributor.setClientConnection(null);
        server.stop();
        server = null;
        connection = null;
        others.clear();
        uploads.clear();
        System.out.println("[client] left the world");
    }

    private void quit() {
        if (stopped) return;
        leave();
        mc.close();
        stopped = true;
        System.out.println("[client] stopped");
    }

    /** A chat line or command a client sent: commands are answered, chat goes to everyone. */
    private void fromClient(ServerPlayer sender, String line) {
        String name = sender.getGameProfile().getName();
        if (line.startsWith("/me ")) {
            Component emote = Component.literal("* " + name + " " + line.substring(4));
            for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) p.receiveChat(emote, sender.getUUID());
        } else if (line.startsWith("/tellraw ")) {
            String[] parts = line.split("\\s+", 3);
            Component message = textFromJson(JsonParser.parseString(parts.length > 2 ? parts[2] : "\"\""));
            for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
                if (parts[1].equals("@a") || parts[1].equals(p.getGameProfile().getName())) p.sendSystemMessage(message);
            }
        } else if (line.startsWith("/")) {
            sender.sendSystemMessage(Component.literal("Unknown or incomplete command: " + line));
        } else {
            server.broadcastChat(sender, line);
        }
    }

    /** The server's text JSON (as /tellraw takes it): text, color, bold, italic, underlined, hoverEvent show_text, clickEvent, extra. */
    private static MutableComponent textFromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        if (json.isJsonArray()) {
            MutableComponent all = Component.literal("");
            json.getAsJsonArray().forEach(part -> all.append(textFromJson(part)));
            return all;
        }
        JsonObject o = json.getAsJsonObject();
        MutableComponent text = Component.literal(o.has("text") ? o.get("text").getAsString() : "");
        Style style = Style.EMPTY;
        if (o.has("color")) {
            String color = o.get("color").getAsString();
            style = color.startsWith("#") ? style.withColor(Integer.parseInt(color.substring(1), 16))
                    : style.withColor(ChatFormatting.valueOf(color.toUpperCase(Locale.ROOT)));
        }
        if (o.has("bold")) style = style.withBold(o.get("bold").getAsBoolean());
        if (o.has("italic")) style = style.withItalic(o.get("italic").getAsBoolean());
        if (o.has("underlined")) style = style.withUnderlined(o.get("underlined").getAsBoolean());
        if (o.has("hoverEvent")) {
            JsonObject hover = o.getAsJsonObject("hoverEvent");
            JsonElement value = hover.has("contents") ? hover.get("contents") : hover.get("value");
            style = style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, textFromJson(value)));
        }
        if (o.has("clickEvent")) {
            JsonObject click = o.getAsJsonObject("clickEvent");
            style = style.withClickEvent(new ClickEvent(ClickEvent.Action.valueOf(click.get("action").getAsString().toUpperCase(Locale.ROOT)),
                    click.get("value").getAsString()));
        }
        text.setStyle(style);
        if (o.has("extra")) o.getAsJsonArray("extra").forEach(part -> text.append(textFromJson(part)));
        return text;
    }

    private void other(String[] w, String line) throws Exception {
        String name = need(w, 1);
        if (server == null) throw new IllegalStateException("join a world first");
        String sub = w.length > 2 ? w[2] : "modded";
        ServerPlayer p = others.get(name);
        if (sub.equals("modded") || sub.equals("vanilla")) {
            if (p != null) throw new IllegalStateException(name + " is already on the server");
            p = server.addPlayer(name, sub.equals("modded"));
            p.connection.clientSink = payload -> {
                if (payload instanceof S2CMediaReject reject) refused.add(reject.mediaId());
            };
            others.put(name, p);
            connection.addPlayer(p.getGameProfile());
            return;
        }
        if (p == null) throw new IllegalStateException("no other player " + name);
        String[] parts = line.split("\\s+", 4);
        String rest = parts.length > 3 ? parts[3] : "";
        ServerPlayer from = p;
        switch (sub) {
            case "say" -> server.execute(() -> fromClient(from, rest));
            case "send" -> {
                if (!from.connection.hasChannel(C2SMediaStart.TYPE)) throw new IllegalStateException(name + "'s client has no Chat Better to send with");
                String[] file = rest.split("\\s+", 2);
                send(from, Path.of(file[0]), file.length > 1 ? file[1].replaceAll("^\"|\"$", "") : "");
            }
            default -> throw new IllegalArgumentException("other <name> [modded|vanilla] | say <text> | send <file> [caption]");
        }
    }

    /** Uploads a file as another player's modded client does: the start payload with the first chunk, then the rest. */
    private void send(ServerPlayer from, Path file, String caption) throws Exception {
        byte[] data = Files.readAllBytes(file);
        String fileName = file.getFileName().toString();
        MediaType type = MediaType.fromFileName(fileName);
        int width = 0;
        int height = 0;
        int durationMs = 0;
        if (type.isPicture()) {
            BufferedImage image = ImageIO.read(file.toFile());
            if (image != null) {
                width = image.getWidth();
                height = image.getHeight();
            }
        } else if (type == MediaType.VOICE) {
            try {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(file.toFile());
                durationMs = (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
            } catch (Exception e) {
                durationMs = 0;
            }
        }
        int size = CBNetwork.CHUNK_SIZE;
        int chunks = (data.length + size - 1) / size;
        MediaHeader header = new MediaHeader(UUID.randomUUID(), type, MediaHeader.sanitizeFileName(fileName), data.length, chunks,
                caption, width, height, durationMs);
        System.out.println("[" + from.getGameProfile().getName() + "'s client] uploading " + fileName + " (" + data.length + " bytes, " + chunks + " chunks)");
        for (int i = 0; i < Math.max(1, chunks); i++) {
            int index = i;
            byte[] chunk = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
            uploads.add(() -> {
                if (index == 0) from.connection.receive(new C2SMediaStart(header));
                if (index < chunks && !refused.contains(header.mediaId)) from.connection.receive(new C2SMediaChunk(header.mediaId, index, chunk));
            });
        }
    }

    /** Presses (held until release) or releases a key; shift+/ctrl+/alt+ are held just for the press. */
    private void key(String combo, boolean press) {
        String[] parts = combo.toLowerCase(Locale.ROOT).split("\\+");
        int key = code(parts[parts.length - 1]);
        if (!press) {
            mc.keyRelease(key);
            return;
        }
        List<Integer> modifiers = new ArrayList<>();
        for (int i = 0; i < parts.length - 1; i++) {
            modifiers.add(switch (parts[i]) {
                case "shift" -> GLFW.GLFW_KEY_LEFT_SHIFT;
                case "ctrl", "control" -> GLFW.GLFW_KEY_LEFT_CONTROL;
                case "alt" -> GLFW.GLFW_KEY_LEFT_ALT;
                default -> throw new IllegalArgumentException("unknown modifier " + parts[i]);
            });
        }
        modifiers.forEach(mc::keyPress);
        mc.keyPress(key);
        modifiers.forEach(mc::keyRelease);
    }

    private static int code(String name) {
        int code = InputConstants.keyCode(name);
        if (code == GLFW.GLFW_KEY_UNKNOWN) throw new IllegalArgumentException("no GLFW key " + name);
        return code;
    }

    /** The controls screen's part: binds a mapping (by name, as listed at start, or by its key) to a key. */
    private void bind(String mapping, String key) {
        String wanted = mapping.replace('_', ' ');
        KeyMapping m = mc.options.keyMappings.stream()
                .filter(k -> k.getName().equals(mapping) || k.getName().endsWith("." + mapping) || tr(k.getName()).equalsIgnoreCase(wanted))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no key mapping " + mapping));
        m.setKey(InputConstants.Type.KEYSYM.getOrCreate(key.equals("none") ? GLFW.GLFW_KEY_UNKNOWN : code(key)));
        System.out.println("[controls] " + tr(m.getCategory()) + " > " + tr(m.getName()) + ": " + keyLabel(m));
    }

    /** The mods list's Config button for each mod that registered a config screen. */
    private void mods() {
        List<ModContainer> withConfig = new ArrayList<>();
        ModList.get().forEachModContainer((id, mod) -> {
            boolean config = mod.getCustomExtension(IConfigScreenFactory.class).isPresent();
            System.out.println("[mods] " + id + (config ? " (Config)" : ""));
            if (config) withConfig.add(mod);
        });
        for (ModContainer mod : withConfig) {
            mc.setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, mc.screen));
        }
    }

    /** Puts an image or a file list on the AWT system clipboard. */
    private void copy(String[] w) throws Exception {
        Object data;
        DataFlavor flavor;
        if (need(w, 1).equals("image")) {
            data = ImageIO.read(new File(need(w, 2)));
            if (data == null) throw new IllegalArgumentException(w[2] + " is not an image");
            flavor = DataFlavor.imageFlavor;
        } else if (w[1].equals("files")) {
            data = Arrays.stream(w, 2, w.length).map(p -> new File(p).getAbsoluteFile()).toList();
            flavor = DataFlavor.javaFileListFlavor;
        } else {
            throw new IllegalArgumentException("copy image <file> | copy files <path>...");
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Clip(flavor, data), null);
        System.out.println("[clipboard] holds " + (flavor == DataFlavor.imageFlavor ? "an image" : "files") + " from " + String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
    }

    private record Clip(DataFlavor flavor, Object data) implements Transferable {
        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {flavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor f) {
            return flavor.equals(f);
        }

        @Override
        public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
            if (!flavor.equals(f)) throw new UnsupportedFlavorException(f);
            return data;
        }
    }

    /** The key mappings as the controls screen lists them: by category, translated, with their keys. */
    private void logControls() {
        Map<String, List<KeyMapping>> byCategory = new LinkedHashMap<>();
        for (KeyMapping m : mc.options.keyMappings) byCategory.computeIfAbsent(m.getCategory(), c -> new ArrayList<>()).add(m);
        System.out.println("[controls] key mappings:");
        byCategory.forEach((category, mappings) -> {
            System.out.println("[controls]   " + tr(category));
            for (KeyMapping m : mappings) System.out.println("[controls]     " + tr(m.getName()) + ": " + keyLabel(m));
        });
    }

    private static String keyLabel(KeyMapping m) {
        return m.isUnbound() ? "(not bound)" : m.getKey().getName().substring("key.keyboard.".length()).replace('.', ' ').toUpperCase(Locale.ROOT);
    }

    private static String tr(String key) {
        return Component.translatable(key).getString();
    }

    private static String need(String[] w, int i) {
        if (i >= w.length) throw new IllegalArgumentException("missing argument; " + HELP);
        return w[i];
    }

    private static double num(String[] w, int i) {
        return Double.parseDouble(need(w, i));
    }
}
