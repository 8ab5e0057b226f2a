/*
 * Shows a panel above the chat toolbar with one tab per emoji category over a fixed-height grid of
 * that category's emoji, and types a clicked emoji's :key: into the screen one character at a
 * time. All state is static: visibility, selected category, scroll row, and the panel corner
 * computed in render. Click and scroll handling test against the corner stored by the last render,
 * so render must run before input lines up with what is shown. Tab indexes follow the iteration
 * order of EmojiRegistry.categories(), which render, click handling and currentKeys each read
 * anew.
 */
package com.quaneno.client.gui;

import com.quaneno.client.emoji.EmojiRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.glfw.GLFW;

/**
 * The in-chat emoji picker — a panel of category tabs over a scrolling grid of
 * emoji, anchored above the toolbar. Selecting an emoji types its
 * {@code :shortcode:} into the screen.
 */
public final class EmojiPickerOverlay {

    private static final int CELL = 14;
    /**
     * Minimum grid width in cells; the real column count comes from columns() and can exceed this
     * when the tabs widen the panel.
     */
    private static final int COLUMNS = 12;
    private static final int ROWS = 6;
    private static final int PADDING = 4;
    private static final int TAB_HEIGHT = 12;

    private static boolean visible;
    private static int categoryIndex;
    /**
     * Clamped into range by render each frame; mouseScrolled moves it one step without clamping.
     */
    private static int scrollRow;
    /**
     * Written by render and read by click and scroll handling.
     */
    private static int panelX;
    private static int panelY;

    private EmojiPickerOverlay() {
    }

    public static boolean isVisible() {
        return visible;
    }

    /**
     * Opening or closing resets the scroll to the top but keeps the selected category.
     */
    public static void toggle() {
        visible = !visible;
        scrollRow = 0;
    }

    public static void hide() {
        visible = false;
    }

    private static List<String> currentKeys() {
        Map<String, List<String>> categories = EmojiRegistry.categories();
        List<String> names = new ArrayList<>(categories.keySet());
        if (names.isEmpty()) {
            return List.of();
        }
        // Clamps a stale index: index 5 with three categories reads the last one.
        int index = Math.max(0, Math.min(categoryIndex, names.size() - 1));
        return EmojiRegistry.availableKeys(categories.get(names.get(index)));
    }

    private static int panelWidth() {
        // Wide enough for every category tab to sit on a single row, capped at the screen width.
        int tabs = PADDING * 2;
        Font font = Minecraft.getInstance().font;
        for (String name : EmojiRegistry.categories().keySet()) {
            // Each tab is its text width plus 6 of inner padding and 2 of gap, matching the tab
            // stride in render and mouseClicked.
            tabs += font.width(name) + 6 + 2;
        }
        int grid = COLUMNS * CELL + PADDING * 2;
        int screen = Minecraft.getInstance().getWindow().getGuiScaledWidth() - 8;
        // The 12-column minimum needs 12 * 14 + 8 = 176 pixels; the wider of that and the tabs is
        // taken, then capped at the scaled screen width minus 8.
        return Math.min(screen, Math.max(grid, tabs));
    }

    /** Columns are derived from the panel width, which the tabs may stretch. */
    private static int columns() {
        // At width 176 this gives (176 - 8) / 14 = 12; the floor of 1 keeps the row division in
        // render from dividing by zero.
        return Math.max(1, (panelWidth() - PADDING * 2) / CELL);
    }

    /** A fixed-height grid that scrolls, not a panel that grows. */
    private static int panelHeight() {
        // 12 + 6 * 14 + 8 = 104 pixels whatever the category size.
        return TAB_HEIGHT + ROWS * CELL + PADDING * 2;
    }

    // ------------------------------------------------------------ render

    public static void render(GuiGraphics gg, Screen screen, int mouseX, int mouseY) {
        if (!visible) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        int w = panelWidth();
        int h = panelHeight();
        // Sit the picker just above the toolbar row.
        panelX = 4;
        // 6 pixels above the bottom toolbar row: with a height of 240, 240 - 12 - 14 - 6 - 104 =
        // 104; short screens push it down to 4.
        panelY = screen.height - 12 - ChatToolbar.BUTTON_SIZE - 6 - h;
        if (panelY < 4) {
            panelY = 4;
        }

        GuiHelper.roundedRect(gg, panelX - 1, panelY - 1, w + 2, h + 2, 5, GuiHelper.argb(0x000000, 160));
        GuiHelper.roundedRect(gg, panelX, panelY, w, h, 4, GuiHelper.argb(0x15181D, 240));

        // Tabs: one per category, with the active one highlighted.
        List<String> names = new ArrayList<>(EmojiRegistry.categories().keySet());
        int tx = panelX + PADDING;
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            int tw = font.width(name) + 6;
            boolean active = i == categoryIndex;
            boolean hovered = inside(mouseX, mouseY, tx, panelY + 2, tw, TAB_HEIGHT - 2);
            GuiHelper.roundedRect(gg, tx, panelY + 2, tw, TAB_HEIGHT - 2, 2,
                    GuiHelper.argb(active ? 0x4A90E2 : hovered ? 0x2E343D : 0x1E222A, 230));
            gg.drawString(font, name, tx + 3, panelY + 3, active ? 0xFFFFFFFF : 0xFF9AA0A6, false);
            tx += tw + 2;
        }

        List<String> keys = currentKeys();
        int cols = columns();
        // Ceiling division: 30 keys at 12 columns give (30 + 11) / 12 = 3 rows, and 100 keys give
        // 9 rows and a maxScroll of 3.
        int totalRows = (keys.size() + cols - 1) / cols;
        int maxScroll = Math.max(0, totalRows - ROWS);
        // Also corrects any out-of-range value left by mouseScrolled.
        scrollRow = Math.max(0, Math.min(scrollRow, maxScroll));
        int gridX = panelX + PADDING;
        int gridY = panelY + PADDING + TAB_HEIGHT;
        String hoveredKey = null;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < cols; col++) {
                // Row-major from the scroll row: at scrollRow 1 with 12 columns the top-left cell
                // is key 12.
                int index = (row + scrollRow) * cols + col;
                if (index >= keys.size()) {
                    // Only the last partial row stops early; later rows have larger indexes and
                    // draw nothing.
                    break;
                }
                int cx = gridX + col * CELL;
                int cy = gridY + row * CELL;
                boolean hovered = inside(mouseX, mouseY, cx, cy, CELL, CELL);
                if (hovered) {
                    hoveredKey = keys.get(index);
                    GuiHelper.roundedRect(gg, cx, cy, CELL, CELL, 2, GuiHelper.argb(0x3A414C, 220));
                }
                ResourceLocation texture = EmojiRegistry.texture(keys.get(index));
                if (texture != null) {
                    GuiHelper.blitFull(gg, texture, cx + 2, cy + 2, CELL - 4, CELL - 4, 1f);
                }
            }
        }

        if (maxScroll > 0) {
            // Scrollbar showing the grid's scroll position.
            int trackH = ROWS * CELL;
            // Track scaled by visible rows over total rows, at least 6: a track of 84 with
            // maxScroll 3 gives 84 / 9 * 6 = 54 in integer math.
            int thumbH = Math.max(6, trackH / (maxScroll + ROWS) * ROWS);
            // The thumb slides through the remaining 30 pixels in proportion to scrollRow /
            // maxScroll, reaching the bottom at row 3 of 3.
            int thumbY = gridY + (int) ((trackH - thumbH) * ((float) scrollRow / maxScroll));
            gg.fill(panelX + w - 3, gridY, panelX + w - 2, gridY + trackH, GuiHelper.argb(0x2B2F36, 200));
            gg.fill(panelX + w - 4, thumbY, panelX + w - 1, thumbY + thumbH, GuiHelper.argb(0x6C7A89, 230));
        }

        if (hoveredKey != null) {
            gg.renderTooltip(font, Component.literal(":" + hoveredKey + ":"), mouseX, mouseY);
        }
    }

    // ------------------------------------------------------------ input

    public static boolean mouseClicked(Screen screen, double mouseX, double mouseY, int button) {
        if (!visible) {
            return false;
        }
        int w = panelWidth();
        int h = panelHeight();
        if (!inside(mouseX, mouseY, panelX, panelY, w, h)) {
            visible = false; // clicking away closes it, like any popup
            return true;
        }
        // Non-left clicks inside the panel are consumed without acting.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return true;
        }
        Font font = Minecraft.getInstance().font;
        List<String> names = new ArrayList<>(EmojiRegistry.categories().keySet());
        // Repeats render's tab layout to find which tab was hit.
        int tx = panelX + PADDING;
        for (int i = 0; i < names.size(); i++) {
            int tw = font.width(names.get(i)) + 6;
            if (inside(mouseX, mouseY, tx, panelY + 2, tw, TAB_HEIGHT - 2)) {
                // A new category starts at its top row.
                categoryIndex = i;
                scrollRow = 0;
                return true;
            }
            tx += tw + 2;
        }

        List<String> keys = currentKeys();
        int cols = columns();
        int gridX = panelX + PADDING;
        int gridY = panelY + PADDING + TAB_HEIGHT;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < cols; col++) {
                // Same cell mapping as render, using the stored scrollRow.
                int index = (row + scrollRow) * cols + col;
                if (index >= keys.size()) {
                    break;
                }
                if (inside(mouseX, mouseY, gridX + col * CELL, gridY + row * CELL, CELL, CELL)) {
                    insert(screen, ":" + keys.get(index) + ":");
                    return true;
                }
            }
        }
        return true; // inside the panel but not on a cell: do not pass through
    }

    public static boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (!visible || !inside(mouseX, mouseY, panelX, panelY, panelWidth(), panelHeight())) {
            return false;
        }
        // One row per wheel event whatever the delta size; a positive delta moves toward the top.
        scrollRow -= (int) Math.signum(delta);
        return true;
    }

    /** Insert the shortcode as if it had been typed. */
    private static void insert(Screen screen, String text) {
        // Each character goes through charTyped with no modifiers, so it takes the screen's normal
        // typing path.
        for (int i = 0; i < text.length(); i++) {
            screen.charTyped(text.charAt(i), 0);
        }
    }

    /**
     * Same half-open bounds test as the toolbar's contains.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
