/*
 * Lists the client's history log entries newest first as scrollable rows, optionally narrowed to
 * one media type, with a thumbnail or type badge beside each entry. A plain click on a row opens
 * its file; a shift-click deletes the file and its log entry. init and every filter button call
 * refresh, which rebuilds the visible list that render and mouseClicked both index from scroll
 * onward. rowsVisible and maxScroll are derived from the screen height and the list size, so
 * drawing, hit-testing and wheel clamping all agree on the same page. Closing flushes the history
 * log and returns to the parent screen.
 */
package com.quaneno.client.gui;

import com.quaneno.QuaneNo;
import com.quaneno.client.storage.CBPaths;
import com.quaneno.client.storage.HistoryLog;
import com.quaneno.client.storage.MediaStore;
import com.quaneno.media.MediaType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Overview of everything exchanged on this client. Filters by media
 * type, opens items on click, and exposes the underlying folder.
 */
public class GalleryScreen extends Screen {

    /**
     * Rows are laid out 34 pixels apart, but each row box is drawn 2 pixels shorter, which leaves
     * a visible gap between rows.
     */
    private static final int ROW_HEIGHT = 34;
    /**
     * TOP is the y of the first row, below the title and the filter buttons at y=18; BOTTOM_MARGIN
     * keeps the rows clear of the Done button at height - 26.
     */
    private static final int TOP = 44;
    private static final int BOTTOM_MARGIN = 34;

    private final Screen parent;
    /**
     * Formats entry timestamps in the JVM's default time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Replaced wholesale by refresh; any index into it is always scroll plus the row offset.
     */
    private List<HistoryLog.Entry> visible = new ArrayList<>();
    /**
     * Compared by enum name against each entry's type string.
     */
    private MediaType filter; // null = everything
    /**
     * Index of the first drawn entry, kept within 0..maxScroll by mouseScrolled and reset to 0
     * whenever the filter changes.
     */
    private int scroll;

    public GalleryScreen(Screen parent) {
        super(Component.literal("Chat Better - Gallery"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Rebuilding here makes the list match the current history log each time the screen is
        // initialised, which includes every window resize.
        refresh();

        // Filter buttons run left to right: "All" is 36 wide at x=8, then Images at 48, GIFs at
        // 100, Video at 152 and Voice at 204, each 48 wide, leaving 4-pixel gaps.
        int x = 8;
        addFilterButton(x, "All", null);
        x += 40;
        for (MediaType type : new MediaType[]{MediaType.IMAGE, MediaType.GIF, MediaType.VIDEO, MediaType.VOICE}) {
            addFilterButton(x, label(type), type);
            x += 52;
        }

        // Opens the storage root with the platform's file handler, right-aligned on the same row
        // as the filters.
        addRenderableWidget(Button.builder(Component.literal("Open folder"), b -> Util.getPlatform().openFile(CBPaths.root().toFile()))
                .bounds(width - 108, 18, 100, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 50, height - 26, 100, 20).build());
    }

    /**
     * Labels longer than three characters get a 48-pixel button, otherwise 36. A click resets
     * scroll because the old offset may lie beyond the end of the new, shorter list.
     */
    private void addFilterButton(int x, String label, MediaType type) {
        addRenderableWidget(Button.builder(Component.literal(label), b -> {
            this.filter = type;
            this.scroll = 0;
            refresh();
        }).bounds(x, 18, label.length() > 3 ? 48 : 36, 20).build());
    }

    /**
     * Any type without its own case, such as FILE, is labelled "Files".
     */
    private static String label(MediaType type) {
        return switch (type) {
            case IMAGE -> "Images";
            case GIF -> "GIFs";
            case VIDEO -> "Video";
            case VOICE -> "Voice";
            default -> "Files";
        };
    }

    /**
     * A null filter keeps every entry. Entries whose type string matches no enum name are
     * therefore shown only under "All".
     */
    private void refresh() {
        List<HistoryLog.Entry> all = HistoryLog.entriesNewestFirst();
        List<HistoryLog.Entry> out = new ArrayList<>();
        for (HistoryLog.Entry entry : all) {
            if (filter != null && !filter.name().equals(entry.type)) {
                continue;
            }
            out.add(entry);
        }
        this.visible = out;
    }

    /**
     * For example, height 240 gives (240 - 44 - 34) / 34 = 4 rows. The result never drops below 1,
     * even in a very short window.
     */
    private int rowsVisible() {
        return Math.max(1, (height - TOP - BOTTOM_MARGIN) / ROW_HEIGHT);
    }

    /**
     * With 10 entries and 4 rows this is 6, so the deepest scroll shows entries 6 through 9.
     */
    private int maxScroll() {
        return Math.max(0, visible.size() - rowsVisible());
    }

    @Override
    public void renderBackground(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        // A translucent dark fill replaces the default screen background.
        gg.fill(0, 0, width, height, 0xD00E1014);
    }

    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        // Drawing order is background, header, rows, empty hint, scrollbar, and finally widgets,
        // so the buttons always sit on top.
        renderBackground(gg, mouseX, mouseY, partialTick);
        gg.drawString(this.font, title, 8, 6, 0xFFFFFFFF, false);

        // Pluralises by count: "1 item", "3 items".
        String summary = visible.size() + " item" + (visible.size() == 1 ? "" : "s") + "  -  stored in Chat Better";
        gg.drawString(this.font, summary, width - this.font.width(summary) - 8, 6, 0xFF8A8A99, false);

        int y = TOP;
        int rows = rowsVisible();
        // Bounded by the list size, so the last page may be partial.
        for (int i = scroll; i < Math.min(visible.size(), scroll + rows); i++) {
            renderRow(gg, visible.get(i), y, mouseX, mouseY);
            y += ROW_HEIGHT;
        }

        if (visible.isEmpty()) {
            String empty = "Nothing here yet. Paste an image into chat, or drop a file on the window.";
            gg.drawString(this.font, empty, width / 2 - this.font.width(empty) / 2, height / 2 - 4, 0xFF6C7A89, false);
        }

        // Scrollbar.
        if (maxScroll() > 0) {
            int trackTop = TOP;
            int trackH = rows * ROW_HEIGHT;
            // The thumb scales with the visible share of the list, with a 12-pixel minimum. With 4
            // rows (track 136) and 20 entries it is 136 * 4 / 20 = 27.
            int thumbH = Math.max(12, trackH * rows / visible.size());
            // The thumb is placed by scroll / maxScroll. At scroll 8 of 16 it sits at 44 + (136 -
            // 27) * 0.5 = 98.
            int thumbY = trackTop + (int) ((trackH - thumbH) * ((float) scroll / maxScroll()));
            gg.fill(width - 6, trackTop, width - 4, trackTop + trackH, GuiHelper.argb(0x2B2F36, 200));
            gg.fill(width - 7, thumbY, width - 3, thumbY + thumbH, GuiHelper.argb(0x6C7A89, 230));
        }

        // render is overridden without calling super.render, so the widgets have to be drawn here.
        for (Renderable renderable : this.renderables) {
            renderable.render(gg, mouseX, mouseY, partialTick);
        }
    }

    private void renderRow(GuiGraphics gg, HistoryLog.Entry entry, int y, int mouseX, int mouseY) {
        // The hover band excludes the 2-pixel gap under each row box.
        boolean hovered = mouseX >= 8 && mouseX < width - 10 && mouseY >= y && mouseY < y + ROW_HEIGHT - 2;
        // Entries whose file is gone are greyed out and get no thumbnail and no click hint.
        boolean missing = !entry.fileStillExists();

        GuiHelper.roundedRect(gg, 8, y, width - 18, ROW_HEIGHT - 2, 3,
                GuiHelper.argb(hovered ? 0x272C34 : 0x181B20, 230));

        MediaType type = typeOf(entry);
        int thumbSize = 24;
        int tx = 12;
        int ty = y + 4;
        ResourceLocation thumb = null;
        // Only images and GIFs ask for a thumbnail. ThumbnailCache returns null while one is still
        // being prepared, so the tinted badge shows until it is ready.
        if (!missing && (type == MediaType.IMAGE || type == MediaType.GIF)) {
            thumb = ThumbnailCache.get(entry.resolve());
        }
        if (thumb != null) {
            GuiHelper.blitFull(gg, thumb, tx, ty, thumbSize, thumbSize, 1f);
        } else {
            GuiHelper.roundedRect(gg, tx, ty, thumbSize, thumbSize, 2, GuiHelper.argb(tint(type), 220));
            String badge = type.badge();
            gg.drawString(this.font, badge, tx + (thumbSize - this.font.width(badge)) / 2, ty + thumbSize / 2 - 4, 0xFFFFFFFF, false);
        }

        int textX = tx + thumbSize + 6;
        int nameColor = missing ? 0xFF6C7A89 : 0xFFE6E9EF;
        gg.drawString(this.font, entry.fileName + (missing ? "  (file deleted)" : ""), textX, y + 5, nameColor, false);

        // The metadata line shows "you" or the sender, the date, the size, and the server when one
        // is recorded.
        String who = (entry.outgoing ? "you" : displayName(entry)) + "  -  "
                + dateFormat.format(new Date(entry.timestamp)) + "  -  "
                + MediaStore.humanSize(entry.bytes)
                + (entry.server.isEmpty() ? "" : "  -  " + entry.server);
        gg.drawString(this.font, who, textX, y + 17, 0xFF8A8A99, false);

        if (hovered && !missing) {
            String hint = "click: open   -   shift+click: delete";
            gg.drawString(this.font, hint, width - 20 - this.font.width(hint), y + 11, 0xFF4A90E2, false);
        }
    }

    /**
     * A null or empty sender name shows as "unknown".
     */
    private static String displayName(HistoryLog.Entry entry) {
        return entry.senderName != null && !entry.senderName.isEmpty() ? entry.senderName : "unknown";
    }

    /**
     * Type names that match no MediaType constant fall back to FILE, so the badge and tint still
     * resolve.
     */
    private static MediaType typeOf(HistoryLog.Entry entry) {
        try {
            return MediaType.valueOf(entry.type);
        } catch (IllegalArgumentException e) {
            return MediaType.FILE;
        }
    }

    private static int tint(MediaType type) {
        return switch (type) {
            case IMAGE -> 0x4A90E2;
            case GIF -> 0x50C878;
            case VIDEO -> 0x8E44AD;
            case VOICE -> 0xE0A21A;
            default -> 0x6C7A89;
        };
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Buttons get the click first, so a click on a widget never reaches a row.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        // Clicks outside the drawn row area are passed on. The lower bound is TOP plus the full
        // height of the visible rows.
        if (mouseX < 8 || mouseX > width - 10 || mouseY < TOP || mouseY >= TOP + rowsVisible() * ROW_HEIGHT) {
            return false;
        }
        // For example, mouseY 120 gives (120 - 44) / 34 = 2, so the click hits the entry at scroll
        // + 2.
        int index = scroll + (int) ((mouseY - TOP) / ROW_HEIGHT);
        // Covers clicks on empty slots of a partially filled last page.
        if (index < 0 || index >= visible.size()) {
            return false;
        }
        HistoryLog.Entry entry = visible.get(index);
        Path path = entry.resolve();

        if (this.hasShiftDown()) {
            try {
                // deleteIfExists does not throw when the file is already gone, so the entry of a
                // missing file can still be removed.
                Files.deleteIfExists(path);
            } catch (IOException e) {
                QuaneNo.LOGGER.warn("Could not delete {}", path, e);
                // The entry stays, so a file still on disk does not vanish from the gallery.
                return true;
            }
            // The log entry is dropped only after the file is deleted, then flushed and the list
            // rebuilt.
            HistoryLog.remove(entry);
            HistoryLog.flush();
            refresh();
        } else if (Files.exists(path)) {
            Util.getPlatform().openFile(path.toFile());
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel event moves exactly one row in the direction of its sign, whatever its
        // magnitude. For example, scrollY -3 gives scroll + 1, clamped to 0..maxScroll.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public void onClose() {
        // Flushes the history log before handing control back to the parent screen.
        HistoryLog.flush();
        this.minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
