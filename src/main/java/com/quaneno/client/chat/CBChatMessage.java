package com.quaneno.client.chat;

import com.quaneno.client.config.CBConfig;
import com.quaneno.client.media.ImageUtil;
import com.quaneno.client.media.LoadedMedia;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * A single entry in the chat overlay: a styled text line, a piece of media attached to
 * a sender, or both.
 *
 * <p>Layout is computed once and cached. The cache is rebuilt only when the usable wrap
 * width or the emoji size changes.</p>
 */
public class CBChatMessage {

    /** Vertical space reserved for a voice-message widget. */
    public static final int VOICE_HEIGHT = 24;

    /** Vertical space reserved for a generic file tile. */
    public static final int TILE_HEIGHT = 40;

    /** Vertical space reserved for an in-flight transfer bar. */
    private static final int PROGRESS_HEIGHT = 12;

    public final Component text;
    public final LoadedMedia media;

    /**
     * createdMs, spawnMs and lastRepeatMs each read the clock separately and can differ by a
     * millisecond.
     */
    public final long createdMs = System.currentTimeMillis();
    /**
     * Formatted once at construction, so a later format change leaves existing lines as they are.
     */
    public final String timestamp;
    public final boolean mention;
    public final boolean system;

    /** Who this line came from, if known. */
    public UUID senderId;

    /** When collapsing repeats, how many times this line was seen. */
    public int repeatCount = 1;

    /** Time of the most recent repeat; older repeats age out and stop being suppressed. */
    public long lastRepeatMs = System.currentTimeMillis();

    private String plainCache;
    public List<RichText.Line> lines = Collections.emptyList();
    private int wrappedWidth = -1;
    private int wrappedEmojiSize = -1;

    /** Width available to the wrapped text after the indent. */
    private int contentBudget = 160;

    /** Smoothed absolute bottom of this entry in the stack; {@link Float#NaN} until first placed. */
    public float animBottom = Float.NaN;

    /** When this entry first appeared. */
    public final long spawnMs = System.currentTimeMillis();

    /** Set once this entry has entered the view. */
    public boolean entered;

    public CBChatMessage(Component text, LoadedMedia media, boolean mention, boolean system) {
        this.text = text;
        this.media = media;
        this.mention = mention;
        this.system = system;
        this.timestamp = new SimpleDateFormat(safeFormat()).format(new Date());
    }

    /**
     * An invalid pattern (IllegalArgumentException) or a null one (NullPointerException) falls
     * back to "HH:mm".
     */
    private static String safeFormat() {
        try {
            String f = CBConfig.get().timestampFormat;
            new SimpleDateFormat(f);
            return f;
        } catch (RuntimeException e) {
            return "HH:mm";
        }
    }

    /** Plain-text form of the line, used for repeat collapsing. */
    public String plainText() {
        // text is final, so the cached string never goes stale.
        if (plainCache == null) {
            plainCache = text == null ? "" : text.getString();
        }
        return plainCache;
    }

    public boolean isSameTextAs(CBChatMessage other) {
        // Empty text never matches, so media-only entries and blank lines do not fold together.
        return !plainText().isEmpty() && plainText().equals(other.plainText());
    }

    /** The name between the angle brackets, if this line is from a player. */
    public String senderName() {
        String plain = plainText();
        int open = plain.indexOf('<');
        int close = plain.indexOf('>');
        // Only for lines that start with '<' and have a non-empty name. "<Steve> hi" gives
        // "Steve", and "<> hi" gives "".
        return open == 0 && close > 1 ? plain.substring(1, close) : "";
    }

    /** Extra left margin so text never runs under its head. */
    public int indent() {
        // Timestamp width plus a 3 px gap, then the head's width.
        int width = 0;
        if (CBConfig.get().showTimestamps && !timestamp.isEmpty()) {
            width += CBChatManager.font().width(timestamp) + 3;
        }
        width += PlayerHeads.widthFor(this);
        return width;
    }

    /** Extra left margin to step past the timestamp, when one is shown. */
    public int headOffset() {
        if (CBConfig.get().showTimestamps && !timestamp.isEmpty()) {
            return CBChatManager.font().width(timestamp) + 3;
        }
        return 0;
    }

    /** Rebuilds the wrapped lines if the usable width or emoji metrics have changed. */
    public void ensureWrapped(int maxWidth, Font font) {
        CBConfig cfg = CBConfig.get();
        // Zero when inline emoji are off, but the wrapper is always given at least 1.
        int emojiSize = cfg.emojiInlineRendering ? cfg.emojiSizePx : 0;
        // The cache key is the width plus the emoji size. invalidateWrap() clears only the width,
        // which is enough to force a rebuild.
        if (wrappedWidth == maxWidth && wrappedEmojiSize == emojiSize) {
            return;
        }
        wrappedWidth = maxWidth;
        wrappedEmojiSize = emojiSize;
        // Indent is read at wrap time, so a timestamp toggle needs an invalidation. For example,
        // 310 - 40 gives 270, and the result is never below 24.
        contentBudget = Math.max(24, maxWidth - indent());
        lines = text == null
                ? Collections.emptyList()
                : RichText.wrap(text, contentBudget, font, Math.max(1, emojiSize), cfg.emojiEnabled);
    }

    public void invalidateWrap() {
        wrappedWidth = -1;
    }

    /** Total pixel height of the wrapped text block. */
    public int textHeight() {
        int h = 0;
        for (RichText.Line line : lines) {
            h += line.height;
        }
        return h;
    }

    /**
     * The pixel footprint of this message's media block, or {@code 0x0} when there is none.
     *
     * <p>Images and GIFs scale to their real resolution, bounded by the configured preview
     * or maximum sizes (whichever applies), so a logo shows small and a screenshot fills the
     * lane. Voice messages and other files keep a fixed shape.</p>
     */
    public int[] mediaSize() {
        if (media == null) {
            return new int[] {0, 0};
        }
        CBConfig cfg = CBConfig.get();
        boolean open = CBChatManager.isFocused();
        // The chat being open picks the full size limits over the preview limits. The width also
        // obeys the budget from the last wrap, which is 160 before any wrap.
        int pictureMaxW = Math.min(open ? cfg.mediaMaxWidthPx : cfg.mediaPreviewWidthPx, contentBudget);
        int pictureMaxH = open ? cfg.mediaMaxHeightPx : cfg.mediaPreviewHeightPx;
        // Transfer and failure states use a fixed-height bar across the available width.
        int maxW = Math.min(cfg.mediaMaxWidthPx, contentBudget);
        // Transfer state takes precedence over media type.
        switch (media.state) {
            case TRANSFERRING: return new int[] {maxW, PROGRESS_HEIGHT};
            case FAILED: return new int[] {maxW, CBChatManager.font().lineHeight};
            default: break;
        }
        switch (media.header.type) {
            case IMAGE:
            case GIF: {
                int w, h;
                if (media.hasPicture()) {
                    w = media.pixelWidth();
                    h = media.pixelHeight();
                } else {
                    // Before the picture loads, header dimensions reserve the space. Missing ones
                    // fall back to the full box.
                    w = media.header.width > 0 ? media.header.width : pictureMaxW;
                    h = media.header.height > 0 ? media.header.height : pictureMaxH;
                }
                return ImageUtil.fitInside(w, h, pictureMaxW, pictureMaxH);
            }
            case VOICE: return new int[] {Math.min(maxW, 180), VOICE_HEIGHT};
            default: return new int[] {Math.min(maxW, 170), TILE_HEIGHT};
        }
    }

    /**
     * Each call recomputes mediaSize().
     */
    public int mediaHeight() {
        return mediaSize()[1];
    }

    public int mediaWidth() {
        return mediaSize()[0];
    }

    /** Total pixel height of the message: optional text plus optional media. */
    public int totalHeight() {
        CBConfig cfg = CBConfig.get();
        int h = textHeight();
        int mh = mediaHeight();
        if (mh > 0) {
            // The 3 px gap appears only when both text and media are present.
            h += mh + (h > 0 ? 3 : 0);
        }
        if (cfg.drawMessageBackground) {
            h += cfg.messagePadding * 2;
        }
        // Never shorter than one text line, even with nothing to draw.
        return Math.max(CBChatManager.font().lineHeight, h);
    }

    /** Widest pixel extent this message visually needs. */
    public int contentWidth() {
        int w = 0;
        for (RichText.Line line : lines) {
            w = Math.max(w, line.width);
        }
        return indent() + Math.max(w, mediaWidth());
    }
}
