/*
 * Input is handled more simply than in the game: Escape always closes, the background is one flat
 * fill whether or not a world is loaded, and clicking a link only logs it.
 */
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Minecraft's Screen: a full-window GUI with widgets, set up by init at the window's
 * GUI size; render paints the background, then the widgets; clicks and scrolls go to the widget
 * under the mouse, Escape closes it.
 */
public abstract class Screen implements Renderable {
    private static final Logger LOGGER = LoggerFactory.getLogger("Screen");

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    /** Called by Minecraft.setScreen: takes the window's GUI size and builds the widgets afresh. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        renderables.clear();
        children.clear();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.isMouseOver(mouseX, mouseY) && widget.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    /** Called when the screen is closed or replaced. */
    public void removed() {}

    public boolean isPauseScreen() {
        return true;
    }

    /** Runs the click event of a piece of text; true when there was one to run. */
    public boolean handleComponentClicked(Style style) {
        ClickEvent event = style == null ? null : style.getClickEvent();
        if (event == null) return false;
        String value = event.getValue();
        switch (event.getAction()) {
            // The game opens the link, or first asks the player to confirm it, while this stub
            // only logs it.
            case OPEN_URL -> LOGGER.info("Opening link {}", value);
            case OPEN_FILE -> Util.getPlatform().openFile(new File(value));
            // The value goes whole to sendChat here, while the game runs only a value that starts
            // with a slash, and runs it as a command.
            case RUN_COMMAND -> {
                if (minecraft.getConnection() != null) minecraft.getConnection().sendChat(value);
            }
            case SUGGEST_COMMAND -> insertText(value, true);
            case COPY_TO_CLIPBOARD -> GLFW.glfwSetClipboardString(minecraft.getWindow().getWindow(), value);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Puts text into the screen's input, replacing it when overwrite is set; screens without one ignore it. */
    protected void insertText(String text, boolean overwrite) {}

    public static boolean hasShiftDown() {
        return isDown(GLFW.GLFW_KEY_LEFT_SHIFT) || isDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean hasControlDown() {
        return isDown(GLFW.GLFW_KEY_LEFT_CONTROL) || isDown(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    private static boolean isDown(int key) {
        return InputConstants.isKeyDown(Minecraft.getInstance().getWindow().getWindow(), key);
    }
}
