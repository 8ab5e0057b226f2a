/*
 * Draws a row of icon buttons into the chat screen and a tray of media chips staged for the next
 * message, and turns left clicks into button actions or chip removals. The button definitions are
 * built once, on first use, and the subset shown is cached and rebuilt only when the string of
 * relevant config flags changes. render stores each button's position on the button itself, and
 * mouseClicked hit-tests against those stored positions, so clicks line up with whatever the last
 * render drew. Tray drawing, width measuring and click testing all walk MediaImporter's staged
 * list with the same chip arithmetic, each while synchronized on that list.
 */
package com.quaneno.client.gui;

import com.quaneno.client.config.CBConfig;
import com.quaneno.client.config.ToolbarPosition;
import com.quaneno.client.emoji.EmojiRegistry;
import com.quaneno.client.media.MediaImporter;
import com.quaneno.client.storage.CBPaths;
import com.quaneno.client.voice.VoiceRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.glfw.GLFW;

/**
 * The button row drawn into the chat screen, with the tray of media staged for
 * the next message beside it.
 */
public final class ChatToolbar {

    /**
     * Side of the square buttons in GUI pixels; public so the emoji picker can anchor itself above
     * this row.
     */
    public static final int BUTTON_SIZE = 14;
    private static final int GAP = 2;
    private static final int TRAY_HEIGHT = 14;

    private static final class Button {
        final String emojiKey;
        final String tooltip;
        final BooleanSupplier visible;
        final Runnable action;
        /**
         * x and y are written by render each frame and read by mouseClicked; they stay 0 until the
         * first render.
         */
        int x;
        int y;

        Button(String emojiKey, String tooltip, BooleanSupplier visible, Runnable action) {
            this.emojiKey = emojiKey;
            this.tooltip = tooltip;
            this.visible = visible;
            this.action = action;
        }
    }

    /**
     * All entries in display order, filled once by ensureButtons; an empty list means they are not
     * built yet.
     */
    private static final List<Button> BUTTONS = new ArrayList<>();

    // Rebuilt only when the feature flags it depends on change.
    private static final List<Button> VISIBLE = new ArrayList<>();
    private static String visibleSignature = "";

    private ChatToolbar() {}

    /**
     * Returns the shared cached list; render and composerWidth call it several times a frame, and
     * only the string comparison runs when nothing changed.
     */
    private static List<Button> visibleButtons() {
        ensureButtons();
        CBConfig config = CBConfig.get();
        // For example, the flags true|true|false|true|true: turning voiceEnabled on changes the
        // third field and forces a rebuild on the next call.
        String signature = config.mediaEnabled + "|" + config.emojiEnabled + "|"
                + config.voiceEnabled + "|" + config.clipboardPasteEnabled + "|"
                + config.hideDisabledButtons;
        if (!signature.equals(visibleSignature)) {
            visibleSignature = signature;
            VISIBLE.clear();
            for (Button b : BUTTONS) {
                // With hiding off every entry is kept, including disabled ones, and their actions
                // still run when clicked.
                if (config.hideDisabledButtons && !b.visible.getAsBoolean()) {
                    continue;
                }
                VISIBLE.add(b);
            }
        }
        return VISIBLE;
    }

    /**
     * The visibility suppliers capture the CBConfig instance returned at first build and read its
     * fields live, so flags changed on that instance take effect without rebuilding.
     */
    private static void ensureButtons() {
        if (!BUTTONS.isEmpty()) {
            return;
        }
        CBConfig config = CBConfig.get();
        BUTTONS.add(new Button("smile", "Emoji picker",
                () -> config.emojiEnabled, EmojiPickerOverlay::toggle));
        BUTTONS.add(new Button("clip", "Attach a file",
                () -> config.mediaEnabled, FileChooser::openAsync));
        BUTTONS.add(new Button("clipboard", "Paste image from clipboard",
                () -> config.mediaEnabled && config.clipboardPasteEnabled,
                MediaImporter::pasteFromClipboard));
        // The button is only a hint: holding the voice key is what records.
        BUTTONS.add(new Button("mic", "Hold the voice key to record",
                () -> config.mediaEnabled && config.voiceEnabled, () -> {}));
        BUTTONS.add(new Button("camera", "Media gallery",
                () -> config.mediaEnabled,
                () -> Minecraft.getInstance().setScreen(
                        new GalleryScreen(Minecraft.getInstance().screen))));
        BUTTONS.add(new Button("folder", "Open the Chat Better folder",
                () -> true,
                () -> Util.getPlatform().openFile(CBPaths.root().toFile())));
        BUTTONS.add(new Button("gear", "Chat Better settings",
                () -> true,
                () -> Minecraft.getInstance().setScreen(
                        new CBSettingsScreen(Minecraft.getInstance().screen))));
    }

    // ------------------------------------------------------------ geometry

    private static int toolbarY(Screen screen) {
        if (CBConfig.get().toolbarPosition == ToolbarPosition.TOP_LEFT) {
            return 4;
        }
        // Bottom placement leaves 12 pixels below the row plus a 2 pixel margin: with a height of
        // 240 the row sits at y 212.
        return screen.height - 12 - BUTTON_SIZE - 2;
    }

    /**
     * The tray goes below the row when the toolbar is at the top (4 + 14 + 2 = 20) and above it
     * otherwise (212 - 14 - 2 = 196 for a height of 240).
     */
    private static int trayY(Screen screen) {
        if (CBConfig.get().toolbarPosition == ToolbarPosition.TOP_LEFT) {
            return toolbarY(screen) + BUTTON_SIZE + 2;
        }
        return toolbarY(screen) - TRAY_HEIGHT - 2;
    }

    /**
     * True when the toolbar is switched off or positioned HIDDEN; in that state only the tray is
     * drawn and clickable.
     */
    private static boolean hidden() {
        CBConfig config = CBConfig.get();
        return !config.toolbarEnabled || config.toolbarPosition == ToolbarPosition.HIDDEN;
    }

    // ------------------------------------------------------------ render

    public static void render(GuiGraphics gg, Screen screen, int mouseX, int mouseY) {
        if (hidden()) {
            // No toolbar row, but staged media still draws so it can be removed.
            renderTray(gg, screen, Minecraft.getInstance().font, mouseX, mouseY);
            return;
        }
        ensureButtons();
        Font font = Minecraft.getInstance().font;
        int x = 4;
        int y = toolbarY(screen);

        Button hovered = null;
        // One background behind the button row and, when media is staged, the tray.
        boolean atTop = CBConfig.get().toolbarPosition == ToolbarPosition.TOP_LEFT;
        // At the bottom, the background top is the higher of height - 47 and 3 pixels above the
        // tray or row: for a height of 240 with media staged, max(193, 193) = 193; without,
        // max(193, 209) = 209.
        int composerTop = atTop
                ? y - 3
                : Math.max(screen.height - 47, (MediaImporter.hasStaged() ? trayY(screen) : y) - 3);
        // At the top, the background reaches past the tray only while media is staged; at the
        // bottom it stops at height - 14, e.g. 226.
        int composerBottom = atTop
                ? trayY(screen) + (MediaImporter.hasStaged() ? TRAY_HEIGHT + GAP : 0) + GAP
                : screen.height - BUTTON_SIZE;
        // Capped at the screen width minus 4 because the background starts at x 2.
        int composerWidth = Math.min(screen.width - 4, composerWidth(font));
        GuiHelper.roundedRect(gg, GAP, composerTop, composerWidth, composerBottom - composerTop, 4, GuiHelper.argb(0x0B0D10, 195));

        // Buttons are laid out from x 4 at a 16 pixel stride, so the third sits at x 36.
        for (Button button : visibleButtons()) {
            button.x = x;
            button.y = y;
            boolean isHovered = contains(mouseX, mouseY, x, y, BUTTON_SIZE, BUTTON_SIZE);
            if (isHovered) {
                hovered = button;
            }
            GuiHelper.roundedRect(gg, x, y, BUTTON_SIZE, BUTTON_SIZE, 3, GuiHelper.argb(isHovered ? 0x3A414C : 0x1A1D22, 200));
            ResourceLocation icon = EmojiRegistry.texture(button.emojiKey);
            // A key without a texture still gets its background square, just no icon.
            if (icon != null) {
                GuiHelper.blitFull(gg, icon, x + 2, y + 2, BUTTON_SIZE - 4, BUTTON_SIZE - 4, 1f);
            }
            x += BUTTON_SIZE + GAP;
        }

        if (VoiceRecorder.isRecording()) {
            // Tint the mic button while recording and show a live level meter.
            int micIndex = visibleButtons().indexOf(buttonByIcon("mic"));
            // If the mic is not in the visible list, indexOf gives -1 and the clamp uses the first
            // slot.
            int mx = 4 + (BUTTON_SIZE + GAP) * Math.max(0, micIndex);
            int seconds = (int) (VoiceRecorder.elapsedMs() / 1000);
            int max = CBConfig.get().voiceMaxSeconds;
            GuiHelper.roundedRect(gg, mx, y, BUTTON_SIZE, BUTTON_SIZE, 3, GuiHelper.argb(0xE05A5A, 220));
            // The timer is drawn beside the buttons rather than inside one.
            String label = "REC " + seconds + "s / " + max + "s";
            // The label starts 4 pixels past the row: with seven visible buttons, 4 + 16 * 7 + 4 =
            // 120.
            int lx = 4 + (BUTTON_SIZE + GAP) * visibleButtons().size() + 4;
            gg.drawString(font, label, lx, y + 3, 0xFFE05A5A, false);
            // The level meter runs 2 pixels tall along the bottom of the row, exactly as wide as
            // the label.
            GuiHelper.progressBar(gg, lx, y + BUTTON_SIZE - 2, font.width(label), 2,
                    VoiceRecorder.level(), GuiHelper.argb(0x2B2F36, 180), GuiHelper.argb(0x6EC6FF, 240));
        }

        // Drawn before the tooltip so the tooltip stays on top.
        renderTray(gg, screen, font, mouseX, mouseY);

        if (hovered != null) {
            gg.renderTooltip(font, Component.literal(hovered.tooltip), mouseX, mouseY);
        }
    }

    /** The row of files staged for the next message, each with an X to remove it. */
    private static void renderTray(GuiGraphics gg, Screen screen, Font font, int mouseX, int mouseY) {
        List<MediaImporter.Pending> staged = MediaImporter.staged();
        if (staged.isEmpty()) {
            return;
        }
        int y = trayY(screen);
        int x = 4;
        // The emptiness check above runs before taking the lock; the loop itself runs while
        // holding it.
        synchronized (staged) {
            for (int i = 0; i < staged.size(); i++) {
                MediaImporter.Pending pending = staged.get(i);
                String label = pending.label();
                // Label width plus 24: 14 pixels in front for the colour swatch and 10 behind,
                // where the cross is drawn.
                int w = chipWidth(font, pending);
                boolean hovered = contains(mouseX, mouseY, x, y, w, TRAY_HEIGHT);
                GuiHelper.roundedRect(gg, x, y, w, TRAY_HEIGHT, 4, GuiHelper.argb(hovered ? 0x30363F : 0x1D2127, 220));
                GuiHelper.roundedRect(gg, x + 3, y + 3, 8, 8, 2, GuiHelper.argb(tint(pending), 230));
                gg.drawString(font, label, x + 14, y + 3, 0xFFE6E9EF, false);
                if (hovered) {
                    // A drawn cross marks the remove button.
                    int cx = x + w - 8;
                    int cy = y + 7;
                    int color = contains(mouseX, mouseY, cx - 5, cy - 5, 10, 10) ? 0xFFE05A5A : 0xFFB6BCC6;
                    // Each pass paints one pixel on each diagonal, giving a 5 by 5 X.
                    for (int d = -2; d <= 2; d++) {
                        gg.fill(cx + d, cy + d, cx + d + 1, cy + d + 1, color);
                        gg.fill(cx + d, cy - d, cx + d + 1, cy - d + 1, color);
                    }
                }
                x += w + GAP;
            }
        }
        String hint = "Press Enter to send";
        // The hint is dropped rather than clipped when it would end within 4 pixels of the screen
        // edge.
        if (x + font.width(hint) + 4 < screen.width) {
            gg.drawString(font, hint, x + 2, y + 3, 0xFF6C7A89, false);
        }
    }

    private static int chipWidth(Font font, MediaImporter.Pending pending) {
        // Shared by rendering, composerWidth and mouseClicked so drawn chips and click areas keep
        // the same widths.
        return font.width(pending.label()) + 24;
    }

    /**
     * Searches every button, not just visible ones; null when no entry has that key.
     */
    private static Button buttonByIcon(String icon) {
        for (Button b : BUTTONS) {
            if (b.emojiKey.equals(icon)) {
                return b;
            }
        }
        return null;
    }

    /** Width of the composer background: the wider of the button row and the tray. */
    private static int composerWidth(Font font) {
        // For example, seven visible buttons give 4 + 7 * 16 = 116, and the result adds GAP,
        // giving 118.
        int buttons = 4 + visibleButtons().size() * (BUTTON_SIZE + GAP);
        int tray = 4;
        List<MediaImporter.Pending> staged = MediaImporter.staged();
        synchronized (staged) {
            for (MediaImporter.Pending pending : staged) {
                tray += chipWidth(font, pending) + GAP;
            }
        }
        // Room for the hint is added only when chips exist, matching renderTray.
        if (!staged.isEmpty()) {
            tray += font.width("Press Enter to send") + 6;
        }
        return Math.max(buttons, tray) + GAP;
    }

    private static int tint(MediaImporter.Pending pending) {
        // RGB only; GuiHelper.argb adds the alpha when the swatch is drawn, and unlisted types
        // fall back to grey.
        return switch (pending.type) {
            case IMAGE -> 0x4A90E2;
            case GIF -> 0x50C878;
            case VIDEO -> 0x8E44AD;
            case VOICE -> 0xE0A21A;
            default -> 0x6C7A89;
        };
    }

    // ------------------------------------------------------------ input

    public static boolean mouseClicked(Screen screen, double mouseX, double mouseY, int button) {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return false;
        }
        ensureButtons();
        // Buttons are skipped while hidden, but the tray stays clickable, as in render.
        if (!hidden()) {
            for (Button b : visibleButtons()) {
                if (contains(mouseX, mouseY, b.x, b.y, BUTTON_SIZE, BUTTON_SIZE)) {
                    b.action.run();
                    return true;
                }
            }
        }
        List<MediaImporter.Pending> staged = MediaImporter.staged();
        if (staged.isEmpty()) {
            return false;
        }
        Font font = Minecraft.getInstance().font;
        int y = trayY(screen);
        int x = 4;
        synchronized (staged) {
            for (int i = 0; i < staged.size(); i++) {
                int w = chipWidth(font, staged.get(i));
                // The hit area is the rightmost 14 by 14 square of each chip, covering the cross;
                // clicks elsewhere on a chip do nothing.
                if (contains(mouseX, mouseY, x + w - TRAY_HEIGHT, y, TRAY_HEIGHT, TRAY_HEIGHT)) {
                    // Removes by index while still holding the lock, then returns before the
                    // shifted indexes are walked.
                    MediaImporter.removeStaged(i);
                    return true;
                }
                x += w + GAP;
            }
        }
        return false;
    }

    private static boolean contains(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Half-open bounds: a 14 pixel button at x 4 accepts 4.0 up to, but not including, 18.0.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }
}
