package com.quaneno.client.chat;

import com.quaneno.client.anim.Easing;
import com.quaneno.client.config.CBConfig;
import com.quaneno.client.media.LoadedMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * State for the chat overlay: the message list, scrolling and layout.
 */
public final class CBChatManager {

    /**
     * Oldest first, newest last. Every access goes through the class lock, and messages() hands
     * out a live read-only view of this list rather than a copy.
     */
    private static final List<CBChatMessage> MESSAGES = new ArrayList<>();

    /** Smoothed and target scroll offsets, measured in pixels up from the bottom. */
    private static float scrollPx;
    /**
     * Zero pins the view to the newest line. A target above 0.5 counts as scrolled back, both here
     * and in add().
     */
    private static float scrollTargetPx;

    /** Width the messages were last wrapped to, for invalidation on resize. */
    private static int lastWrapWidth = -1;

    private static boolean focused;

    private CBChatManager() {}

    public static Font font() {
        return Minecraft.getInstance().font;
    }

    public static void setFocused(boolean value) {
        CBChatManager.focused = value;
    }

    public static boolean isFocused() {
        return focused;
    }

    public static synchronized List<CBChatMessage> messages() {
        return Collections.unmodifiableList(MESSAGES);
    }

    // ------------------------------------------------------------------
    // Message ingestion
    // ------------------------------------------------------------------

    /** Adds a line rendered from a chat-component payload. */
    public static void addComponent(Component text) {
        addComponent(text, null);
    }

    public static void addComponent(Component text, UUID sender) {
        CBChatMessage message = new CBChatMessage(text, null, isMention(text.getString()), false);
        message.senderId = sender;
        add(message);
    }

    /** Adds a styled system line. */
    public static void addSystemLine(Component text) {
        add(new CBChatMessage(text, null, false, true));
    }

    /** Registers a loaded piece of media as a chat message. */
    public static void addMediaMessage(LoadedMedia media) {
        // A missing sender or caption is treated as empty, so the branches below never see null.
        String sender = media.header.senderName == null ? "" : media.header.senderName;
        String caption = media.header.caption == null ? "" : media.header.caption.trim();

        Component text;
        if (!sender.isEmpty()) {
            Component head = Component.literal("<" + sender + "> ");
            text = caption.isEmpty()
                    ? head.copy().append(Component.literal(defaultCaption(media))
                            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC))
                    : head.copy().append(Component.literal(caption));
        } else {
            // With no sender and no caption the text is null, and the entry is media-only.
            // CBChatMessage then wraps it to no lines.
            text = caption.isEmpty() ? null : Component.literal(caption);
        }
        // Only the caption is checked for a mention, not the sender name.
        add(new CBChatMessage(text, media, isMention(caption), false));
    }

    private static String defaultCaption(LoadedMedia media) {
        switch (media.header.type) {
            case IMAGE: return "sent an image";
            case GIF: return "sent a GIF";
            case VIDEO: return "sent a video";
            case VOICE: return "sent a voice message";
            default: return "sent " + media.header.fileName;
        }
    }

    private static synchronized void add(CBChatMessage message) {
        CBConfig cfg = CBConfig.get();

        // Repeat collapsing: fold back-to-back identical lines into one entry with a count.
        if (cfg.collapseRepeats && !MESSAGES.isEmpty() && message.media == null) {
            CBChatMessage last = MESSAGES.get(MESSAGES.size() - 1);
            if (last.media == null && last.isSameTextAs(message)
                    && System.currentTimeMillis() - last.lastRepeatMs < 8_000L) {
                last.repeatCount++;
                last.lastRepeatMs = System.currentTimeMillis();
                // The incoming message is dropped. A folded repeat adds no height, no scroll shift
                // and no mention sound.
                return;
            }
        }

        MESSAGES.add(message);

        // Trim history so the overlay cannot grow without bound.
        while (MESSAGES.size() > cfg.maxStoredMessages) {
            // Drops the oldest entry and releases its media. If maxStoredMessages is zero or
            // negative, this empties the list, including the new message.
            CBChatMessage dropped = MESSAGES.remove(0);
            if (dropped.media != null) {
                dropped.media.dispose();
            }
        }

        // When reading back in history, hold position instead of chasing the newest line.
        if (scrollTargetPx > 0.5f) {
            // Wrapped first: unwrapped, the entry measures one line whatever its length.
            if (lastWrapWidth > 0) {
                message.ensureWrapped(lastWrapWidth, font());
            }
            // Pushes both offsets up by the new entry's height, so the lines being read stay where
            // they are.
            scrollTargetPx += message.totalHeight() + cfg.messageSpacing;
            scrollPx += message.totalHeight() + cfg.messageSpacing;
        }

        if (message.mention && cfg.playSoundOnMention) {
            Minecraft mc = Minecraft.getInstance();
            // No sound is played while there is no player, such as on the title screen.
            if (mc.player != null) {
                mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.4f, 0.6f));
            }
        }
    }

    /** Removes the media message with the given id, disposing its media. */
    public static synchronized void removeMedia(UUID mediaId) {
        // Searches newest first and removes only the first match. Scroll offsets are left as they
        // are.
        for (int i = MESSAGES.size() - 1; i >= 0; i--) {
            CBChatMessage message = MESSAGES.get(i);
            if (message.media != null && mediaId.equals(message.media.header.mediaId)) {
                message.media.dispose();
                MESSAGES.remove(i);
                return;
            }
        }
    }

    private static boolean isMention(String plain) {
        CBConfig cfg = CBConfig.get();
        if (!cfg.highlightMentions || plain == null || plain.isEmpty()) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        String lower = plain.toLowerCase(Locale.ROOT);
        if (mc.player != null) {
            String name = mc.player.getGameProfile().getName().toLowerCase(Locale.ROOT);
            // Our own messages and /me lines echo our name at the start and must never flag
            // ourselves.
            if (lower.startsWith("<" + name + ">") || lower.startsWith("* " + name + " ")) {
                return false;
            }
            if (lower.contains(name)) {
                return true;
            }
        }
        // Comma-separated list. Blank entries, as in "a,,b", are skipped so they cannot match
        // every line.
        for (String keyword : cfg.extraMentionKeywords.split(",")) {
            String k = keyword.trim().toLowerCase(Locale.ROOT);
            if (!k.isEmpty() && lower.contains(k)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Geometry (vanilla-compatible units)
    // ------------------------------------------------------------------

    /** Usable chat width in GUI pixels, honouring the vanilla "Chat Width" slider. */
    public static int chatWidth() {
        // Maps the slider's 0..1 to 40..320 px, so 0.5 gives 180.
        return (int) (Minecraft.getInstance().options.chatWidth().get() * 280 + 40);
    }

    /** Visible height in GUI pixels for the given focus state. */
    public static int visibleHeight(boolean focused) {
        Minecraft mc = Minecraft.getInstance();
        double d = focused
                ? mc.options.chatHeightFocused().get()
                : mc.options.chatHeightUnfocused().get();
        // Maps 0..1 to 20..180 px, so 0.5 gives 100.
        return (int) (d * 160 + 20);
    }

    /** Vanilla chat scale factor. */
    public static float chatScale() {
        return Minecraft.getInstance().options.chatScale().get().floatValue();
    }

    // ------------------------------------------------------------------
    // Layout / scrolling
    // ------------------------------------------------------------------

    /** Wraps any new messages (and rewraps all after a resize) to the current chat width. */
    public static synchronized void ensureWrapped() {
        CBConfig cfg = CBConfig.get();
        // With a background, subtracts padding on both sides plus 4; otherwise 2. For example, 320
        // wide with padding 3 gives 310.
        int width = chatWidth() - (cfg.drawMessageBackground ? cfg.messagePadding * 2 + 4 : 2);
        // A width change marks every entry stale. Entries added later still wrap in the loop
        // below.
        if (width != lastWrapWidth) {
            lastWrapWidth = width;
            for (CBChatMessage message : MESSAGES) {
                message.invalidateWrap();
            }
        }
        Font font = font();
        for (CBChatMessage message : MESSAGES) {
            // Cheap for entries whose width and emoji size are unchanged, because each message
            // caches its layout.
            message.ensureWrapped(width, font);
        }
    }

    /**
     * Stays -1 until the first ensureWrapped() and again after clear() or invalidateLayout().
     */
    public static int wrapWidth() {
        return lastWrapWidth;
    }

    /** Scrolls back (positive) or forward (negative), three chat lines per unit. */
    public static void scroll(double lines) {
        CBConfig cfg = CBConfig.get();
        // With a 9 px line height, one unit moves 27 px.
        scrollTargetPx += (float) (lines * font().lineHeight * 3);
        // Clamps against the focused height whatever the current focus is. The limit is 0 when all
        // content fits.
        float max = Math.max(0, totalHeight() - visibleHeight(true));
        scrollTargetPx = Math.max(0, Math.min(scrollTargetPx, max));
        if (!cfg.smoothScrolling) {
            scrollPx = scrollTargetPx;
        }
    }

    public static void resetScroll() {
        scrollTargetPx = 0;
        scrollPx = 0;
    }

    /**
     * The smoothed scroll offset, measured in pixels up from the bottom of the content.
     */
    public static float scrollPx() {
        return scrollPx;
    }

    public static boolean isScrolledBack() {
        return scrollTargetPx > 0.5f;
    }

    /** Advances smooth scrolling toward the target offset. */
    public static void advanceScroll(float deltaMs) {
        if (!CBConfig.get().smoothScrolling) {
            scrollPx = scrollTargetPx;
            return;
        }
        // Eases toward the target, scaled by elapsed time.
        scrollPx = Easing.approach(scrollPx, scrollTargetPx, deltaMs, 60f);
        // Snaps once close, so the offset settles exactly and isScrolledBack() reads true zero.
        if (Math.abs(scrollPx - scrollTargetPx) < 0.05f) {
            scrollPx = scrollTargetPx;
        }
    }

    private static synchronized float totalHeight() {
        int spacing = CBConfig.get().messageSpacing;
        float h = 0;
        for (CBChatMessage message : MESSAGES) {
            // Spacing is counted after every entry, including the last.
            h += message.totalHeight() + spacing;
        }
        return h;
    }

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    /** Clears every message and releases all media. */
    public static synchronized void clear() {
        for (CBChatMessage message : MESSAGES) {
            if (message.media != null) {
                message.media.dispose();
            }
        }
        MESSAGES.clear();
        resetScroll();
        // Forces entries added after the clear to be wrapped afresh.
        lastWrapWidth = -1;
    }

    /** Forces a relayout after a preference change. */
    public static synchronized void invalidateLayout() {
        // Makes the next ensureWrapped() run its invalidation pass too, even if the width is
        // unchanged.
        lastWrapWidth = -1;
        for (CBChatMessage message : MESSAGES) {
            message.invalidateWrap();
        }
    }
}
