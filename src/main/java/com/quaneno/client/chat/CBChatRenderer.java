/*
 * Draws the chat overlay each frame and records where things were drawn so clicks can be resolved
 * later. render measures the frame delta, lets CBChatManager advance scrolling and rewrap, then
 * walks messages from newest to oldest, stacking them upward from a fixed baseline and easing each
 * toward its target offset. drawMessage then draws the background, timestamp, head, rich-text
 * segments, repeat badge and media card for each message. Drawn segments and media cards add boxes
 * to the static HITS list in screen coordinates, and styleAt and mediaAt search that list. Hit
 * queries therefore reflect the most recent render call, and reset clears the boxes and the frame
 * clock.
 */
package com.quaneno.client.chat;

import com.quaneno.client.anim.AnimStyle;
import com.quaneno.client.anim.Easing;
import com.quaneno.client.config.CBConfig;
import com.quaneno.client.emoji.EmojiRegistry;
import com.quaneno.client.gui.GuiHelper;
import com.quaneno.client.media.LoadedMedia;
import com.quaneno.client.storage.MediaStore;
import com.quaneno.client.voice.VoicePlayer;
import com.quaneno.client.voice.VoiceRecorder;
import com.quaneno.media.MediaType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the entire enhanced chat overlay: render-time wrapped lines, staggered
 * per-message entry animations, eased repositioning, inline emoji sprites,
 * avatars, alpha fading, roundels and media cards. Besides frame timing it
 * keeps only a per-frame hit-test buffer.
 */
public final class CBChatRenderer {

    private CBChatRenderer() {}

    /** Distance of the chat baseline from the screen bottom. */
    private static final int BASELINE_OFFSET = 48;

    /**
     * One clickable box, in screen coordinates. segment is null for media boxes, and isMedia keeps
     * text queries and media queries apart.
     */
    private static final class Hit {
        double x, y, w, h;
        CBChatMessage message;
        RichText.Segment segment;
        boolean isMedia;
    }

    /**
     * Rebuilt on every render call; entries added later were drawn later, on top of earlier ones.
     */
    private static final List<Hit> HITS = new ArrayList<>();
    /**
     * Zero means no previous frame has been timed.
     */
    private static long lastFrameNano = 0L;

    public static void render(GuiGraphics gg, boolean focused) {
        Minecraft mc = Minecraft.getInstance();
        CBConfig cfg = CBConfig.get();
        Font font = mc.font;

        long now = System.nanoTime();
        // The first frame after start or reset assumes 16 ms, and a long stall is capped at 100
        // ms. For example, a 250 ms pause eases positions as if only 100 ms had passed.
        float dtMs = lastFrameNano == 0 ? 16f : (now - lastFrameNano) / 1_000_000f;
        lastFrameNano = now;
        dtMs = Math.min(dtMs, 100f);

        // Scroll and wrapping are brought up to date before the messages are read, so totalHeight
        // below matches the current chat width.
        CBChatManager.advanceScroll(dtMs);
        CBChatManager.setFocused(focused);
        CBChatManager.ensureWrapped();

        // The boxes are cleared before the empty check so that an emptied chat leaves no stale
        // clickable areas.
        HITS.clear();
        List<CBChatMessage> msgs = CBChatManager.messages();
        if (msgs.isEmpty()) return;

        int screenH = mc.getWindow().getGuiScaledHeight();
        float scale = CBChatManager.chatScale();
        int visibleHeight = CBChatManager.visibleHeight(focused);
        int width = CBChatManager.chatWidth();
        int baselineY = screenH - BASELINE_OFFSET;

        // The clip covers the scaled visible height above the baseline. For example, screen height
        // 480 gives baseline 432; visibleHeight 180 at scale 0.5 gives clipTop 432 - 90 = 342.
        int clipTop = Math.max(0, baselineY - (int) Math.ceil(visibleHeight * scale));
        int clipRight = (int) Math.ceil((width + 6) * scale);
        gg.enableScissor(0, clipTop, clipRight, baselineY);

        gg.pose().pushPose();
        // After the translate and scale, drawing uses unscaled units with y = 0 at the baseline
        // and negative y going up; addHit applies the same mapping to its boxes.
        gg.pose().translate(0, baselineY, 0);
        gg.pose().scale(scale, scale, 1f);

        // Layout in unscaled space measured upward from the baseline so the
        // newest message is always pinned to the bottom edge.
        float accumulated = -CBChatManager.scrollPx();
        long wallNow = System.currentTimeMillis();

        // accumulated is each message's distance from the baseline to its bottom edge. With zero
        // scroll, two messages of height 9 and spacing 2 get targets 0 and 11.
        for (int i = msgs.size() - 1; i >= 0; i--) {
            CBChatMessage m = msgs.get(i);
            int h = m.totalHeight();
            float target = accumulated;
            accumulated += h + cfg.messageSpacing;

            // NaN marks a message that has never been placed, so it snaps straight to its slot.
            // Otherwise it eases toward the target with the configured half-life, or snaps when
            // animations are off.
            if (Float.isNaN(m.animBottom)) m.animBottom = target;
            else if (cfg.animationsEnabled && cfg.repositionHalfLifeMs > 0)
                m.animBottom = Easing.approach(m.animBottom, target, dtMs, cfg.repositionHalfLifeMs);
            else m.animBottom = target;

            // animBottom counts upward, so it is negated to get a y in the upward-negative space.
            float bottom = -m.animBottom;
            float top = bottom - h;
            if (top > 4) continue;            // below the baseline
            if (bottom < -visibleHeight - 40) break; // above the visible area (and all older)

            // Messages that are almost fully faded are skipped entirely, so they also register no
            // hit boxes.
            float fade = alphaFor(m, focused, wallNow, cfg);
            if (fade <= 0.02f) continue;

            drawMessage(gg, font, m, top, h, width, fade, wallNow, cfg, baselineY, scale);
        }

        gg.pose().popPose();
        gg.disableScissor();
    }

    /** Recording pill shown above the chat while the microphone is live. */
    public static void renderRecordingIndicator(GuiGraphics gg) {
        // Nothing is drawn unless the recorder is active.
        if (!VoiceRecorder.isRecording()) return;
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        CBConfig cfg = CBConfig.get();
        long elapsed = VoiceRecorder.elapsedMs();
        int seconds = (int) (elapsed / 1000);
        String text = "Recording voice message   " + formatDuration((int) elapsed)
                + " / " + formatDuration(cfg.voiceMaxSeconds * 1000);

        int w = font.width(text) + 26;
        int h = 20;
        // The pill is centred horizontally; 68 above the bottom with height 20 makes it end
        // exactly on the chat baseline (bottom minus 48).
        int x = (mc.getWindow().getGuiScaledWidth() - w) / 2;
        int y = mc.getWindow().getGuiScaledHeight() - 68;
        GuiHelper.roundedRect(gg, x, y, w, h, 5, GuiHelper.argb(0x15181D, 225));
        GuiHelper.roundedOutline(gg, x, y, w, h, 5, GuiHelper.argb(0xE05A5A, 200));

        // The pulse oscillates between 0.1 and 1.0 and repeats about every 1.6 seconds.
        float pulse = 0.55f + 0.45f * (float) Math.sin(System.currentTimeMillis() / 260.0);
        int dotColor = GuiHelper.argb(0xE05A5A, (int) (255 * Easing.clamp01(pulse)));
        GuiHelper.roundedRect(gg, x + 8, y + h / 2 - 3, 6, 6, 3, dotColor);
        gg.drawString(font, text, x + 19, y + 6, 0xFFE6E9EF, false);
        int levelW = w - 16;
        GuiHelper.progressBar(gg, x + 8, y + h - 4, levelW, 2, VoiceRecorder.level(),
                GuiHelper.argb(0x2B2F36, 200), GuiHelper.argb(0x6EC6FF, 240));

        // The countdown shows only during the last three whole seconds. With a 30-second limit,
        // seconds 27, 28 and 29 show "limit in 3s", "2s" and "1s".
        if (seconds >= cfg.voiceMaxSeconds - 3 && seconds < cfg.voiceMaxSeconds) {
            String warn = "limit in " + (cfg.voiceMaxSeconds - seconds) + "s";
            gg.drawString(font, warn, (mc.getWindow().getGuiScaledWidth() - font.width(warn)) / 2,
                    y + h + 3, 0xFFE0A21A, false);
        }
    }

    private static float alphaFor(CBChatMessage m, boolean focused, long wallNow, CBConfig cfg) {
        // Focused chat never fades. Age is counted from the later of creation or last repeat, so a
        // repeated message starts fading again. With start 10 s and duration 5 s, a message 12.5 s
        // old gets k = 0.5 and alpha 0.5.
        if (focused || !cfg.fadeOldMessages) return 1f;
        long since = wallNow - Math.max(m.createdMs, m.lastRepeatMs);
        long start = cfg.fadeStartSeconds * 1000L;
        if (since <= start) return 1f;
        float k = (since - start) / (cfg.fadeDurationSeconds * 1000f);
        return 1f - Easing.clamp01(k);
    }

    private static void drawMessage(GuiGraphics gg, Font font, CBChatMessage m, float top,
                                    int height, int width, float alpha, long wallNow,
                                    CBConfig cfg, int baselineY, float scale) {
        // ---- entry animation progress (runs once per message) ----
        float t = 1.0f;
        // Progress is computed only until the message is marked entered, after which it stays at
        // full. With a 300 ms duration, 150 ms after spawn gives t = 0.5.
        if (cfg.animationsEnabled && !m.entered && cfg.animationDurationMs > 0) {
            t = Easing.clamp01((wallNow - m.spawnMs) / (float) cfg.animationDurationMs);
            if (t >= 1f) m.entered = true;
        }
        AnimStyle style = cfg.animationsEnabled ? cfg.animationStyle : AnimStyle.NONE;
        float dx = 0f, dy = 0f, sx = 1f, sy = 1f, innerAlpha = 1f, reveal = 1f;
        // Slides start 40% of the chat width off to the side. SLIDE_UP starts one message height
        // plus 6 lower, because positive dy moves down. POP starts at 55% size, and several styles
        // fade in faster than they move by scaling t.
        if (t < 1f) {
            switch (style) {
                case FADE -> innerAlpha = Easing.outCubic(t);
                case SLIDE_LEFT -> {
                    dx = -(1f - Easing.outQuint(t)) * (width * 0.4f);
                    innerAlpha = Easing.outCubic(t);
                }
                case SLIDE_RIGHT -> {
                    dx = (1f - Easing.outQuint(t)) * (width * 0.4f);
                    innerAlpha = Easing.outCubic(t);
                }
                case SLIDE_UP -> {
                    dy = (1f - Easing.outQuint(t)) * (height + 6);
                    innerAlpha = Easing.outCubic(t);
                }
                case POP -> {
                    float pop = Easing.outBack(t);
                    sx = sy = 0.55f + 0.45f * pop;
                    innerAlpha = Easing.outCubic(t * 1.6f);
                }
                case BOUNCE -> {
                    dy = (1f - Easing.outElastic(t)) * 16f;
                    innerAlpha = Easing.outCubic(t * 2f);
                }
                case UNFOLD -> {
                    sy = Easing.outCubic(t);
                    innerAlpha = Easing.outCubic(t * 1.5f);
                }
                // Typewriter changes only how much text is shown, not its position or alpha.
                case TYPEWRITER -> reveal = Easing.linear(t);
                default -> {}
            }
        }
        // The combined alpha gates everything below, including hit boxes, so an invisible message
        // is not clickable.
        float a = alpha * innerAlpha;
        if (a <= 0.02f) return;

        gg.pose().pushPose();
        gg.pose().translate(dx, dy, 0);
        // Scaling pivots on x = 2 and the message's vertical centre: translate to the pivot,
        // scale, then translate back.
        if (sx != 1f || sy != 1f) {
            // scale around the message's left edge, vertical center
            float cy = top + height * 0.5f;
            gg.pose().translate(2, cy, 0);
            gg.pose().scale(sx, sy, 1f);
            gg.pose().translate(-2, -cy, 0);
        }

        // ---- background + accent bar ----
        int contentW = Math.min(m.contentWidth(), width - 4);
        int pad = cfg.drawMessageBackground ? cfg.messagePadding : 0;
        int x0 = 0, x1 = x0 + contentW + pad * 2 + 4;
        int yi = (int) Math.floor(top);
        if (cfg.drawMessageBackground) {
            // The configured opacity is scaled by the message alpha, and backgrounds at 2 or below
            // are skipped.
            int bgA = (int) (cfg.backgroundOpacity * a);
            if (bgA > 2) {
                int bg = GuiHelper.argb(cfg.backgroundRgb(), bgA);
                if (cfg.roundedCorners) GuiHelper.roundedRect(gg, x0, yi, x1 - x0, height, 3, bg);
                else gg.fill(x0, yi, x1, yi + height, bg);
            }
            if (cfg.accentBar) {
                // A mention colour takes priority over the system colour.
                int accent = m.mention ? cfg.mentionRgb()
                        : (m.system ? 0x6C7A89 : 0x4A90E2);
                int accA = (int) (200 * a);
                if (accA > 2) gg.fill(x0, yi + 1, x0 + 1, yi + height - 1, GuiHelper.argb(accent, accA));
            }
        }

        // The text alpha byte never drops below 4, even as a approaches the 0.02 cutoff.
        int baseAlphaByte = Math.max(4, (int) (255 * a));
        int textX = x0 + pad + 2;
        int textY = yi + pad;

        // ---- timestamp ----
        if (cfg.showTimestamps && !m.timestamp.isEmpty()) {
            gg.drawString(font, Component.literal(m.timestamp), textX, textY,
                    GuiHelper.argb(cfg.timestampRgb(), baseAlphaByte), cfg.textShadow);
            // The timestamp plus a 3 px gap pushes the head and text to the right.
            textX += font.width(m.timestamp) + 3;
        }

        // ---- avatar head ----
        if (PlayerHeads.enabled()) {
            ResourceLocation skin = PlayerHeads.skinFor(m);
            if (skin != null) {
                // The head is centred vertically on the first text line.
                PlayerHeads.draw(gg, skin, textX, textY + (font.lineHeight - PlayerHeads.SIZE) / 2, a);
                textX += PlayerHeads.SIZE + PlayerHeads.GAP;
            }
        }

        // Wrapped lines all start at this x, so continuation lines align under the text and not
        // under the timestamp; seg.x is relative to it.
        int lineStartX = textX;

        // ---- text + emoji lines (with optional typewriter reveal) ----
        int totalChars = reveal < 1f ? countChars(m) : 0;
        int charBudget = reveal < 1f ? (int) Math.ceil(totalChars * reveal) : Integer.MAX_VALUE;

        int lineY = textY;
        for (RichText.Line line : m.lines) {
            for (RichText.Segment seg : line.segments) {
                int segmentX = lineStartX + seg.x;
                if (seg.isEmoji()) {
                    if (charBudget <= 0) continue;
                    charBudget--;
                    drawEmoji(gg, seg, segmentX, lineY, cfg, a, line.height);
                } else {
                    String text = seg.text;
                    // A partly revealed segment is cut to the remaining budget, and the full
                    // length is then subtracted, so the budget goes negative. Later segments are
                    // skipped, along with their hit boxes.
                    if (charBudget < text.length()) {
                        if (charBudget <= 0) continue;
                        text = text.substring(0, charBudget);
                    }
                    charBudget -= seg.text.length();
                    int color = GuiHelper.argb(m.mention ? cfg.mentionRgb() : 0xFFFFFF, baseAlphaByte);
                    gg.drawString(font, Component.literal(text).setStyle(seg.style), segmentX,
                            lineY + (line.height - font.lineHeight) / 2, color, cfg.textShadow);
                }
                // The box uses the full segment width even when the typewriter has cut the text
                // short.
                addHit(segmentX, lineY, seg.width, line.height, m, seg, false, baselineY, scale, gg);
            }
            lineY += line.height;
        }

        // ---- "x3" badge after the last line ----
        if (m.repeatCount > 1 && !m.lines.isEmpty()) {
            RichText.Line last = m.lines.get(m.lines.size() - 1);
            String badge = "x" + m.repeatCount;
            // The badge sits after the last line; lineY has already moved past that line, so the
            // last line's height is subtracted to get its top.
            int bx = lineStartX + last.width + 3;
            int by = lineY - last.height;
            int bw = font.width(badge) + 4;
            GuiHelper.roundedRect(gg, bx, by, bw, font.lineHeight, 2,
                    GuiHelper.argb(0x4A90E2, (int) (200 * a)));
            gg.drawString(font, badge, bx + 2, by + 1, GuiHelper.argb(0xFFFFFF, baseAlphaByte), false);
        }

        // ---- media card ----
        if (m.media != null) {
            // A 3 px gap separates the media card from any text above it.
            if (!m.lines.isEmpty()) lineY += 3;
            drawMedia(gg, font, m, lineStartX, lineY, a, cfg, wallNow, baselineY, scale);
        }

        gg.pose().popPose();
    }

    private static int countChars(CBChatMessage m) {
        int n = 0;
        for (RichText.Line line : m.lines)
            for (RichText.Segment seg : line.segments)
                n += seg.isEmoji() ? 1 : seg.text.length();
        // The result is at least 1, so a message with no segments still gets a budget of 1 while
        // revealing.
        return Math.max(1, n);
    }

    private static void drawEmoji(GuiGraphics gg, RichText.Segment seg, int x, int y,
                                  CBConfig cfg, float a, int lineH) {
        // With inline rendering off nothing is drawn here, but the caller has already used up
        // budget and still adds a hit box.
        if (!cfg.emojiInlineRendering) return;
        ResourceLocation tex = EmojiRegistry.texture(seg.emojiKey);
        int size = cfg.emojiSizePx;
        int oy = y + (lineH - size) / 2;
        // When there is no texture, the key is drawn as :key: text at the line top instead of the
        // centred sprite offset.
        if (tex == null) {
            gg.drawString(Minecraft.getInstance().font, ":" + seg.emojiKey + ":", x, y,
                    GuiHelper.argb(0xFFFFFF, (int) (255 * a)), cfg.textShadow);
            return;
        }
        GuiHelper.blitFull(gg, tex, x, oy, size, size, a);
    }

    // ----------------------------------------------------------------------
    // Media cards
    // ----------------------------------------------------------------------

    private static void drawMedia(GuiGraphics gg, Font font, CBChatMessage m, int x, int y,
                                  float a, CBConfig cfg, long wallNow, int baselineY, float scale) {
        LoadedMedia media = m.media;
        int baseAlphaByte = Math.max(4, (int) (255 * a));
        int[] size = m.mediaSize();
        int w = size[0], h = size[1];

        // Cards that are still transferring or that failed return before addHit, so only cards in
        // other states are clickable.
        switch (media.state) {
            case TRANSFERRING -> {
                GuiHelper.progressBar(gg, x, y + 2, w, 6, media.progress,
                        GuiHelper.argb(0x2B2F36, (int) (200 * a)), GuiHelper.argb(0x4A90E2, (int) (230 * a)));
                String pct = "receiving " + (int) (media.progress * 100) + "%  ("
                        + MediaStore.humanSize(media.header.totalBytes) + ")";
                gg.drawString(font, pct, x, y + 10, GuiHelper.argb(0x9AA0A6, baseAlphaByte), false);
                return;
            }
            case FAILED -> {
                gg.drawString(font, "attachment failed: " + media.error, x, y,
                        GuiHelper.argb(0xE05A5A, baseAlphaByte), cfg.textShadow);
                return;
            }
            default -> {}
        }

        addHit(x, y, w, h, m, null, true, baselineY, scale, gg);
        MediaType type = media.header.type;

        if (type == MediaType.IMAGE || type == MediaType.GIF) {
            // The box is already registered, so a card that is still decoding can be clicked.
            if (!media.ensureUploaded()) {
                // decode placeholder
                GuiHelper.roundedRect(gg, x, y, w, h, 3, GuiHelper.argb(0x22262C, (int) (180 * a)));
                gg.drawString(font, "decoding...", x + 4, y + h / 2 - 4,
                        GuiHelper.argb(0x9AA0A6, baseAlphaByte), false);
                return;
            }
            // soft scale-in reveal so big images "settle" when they load
            float rs = 1f, ra = a;
            if (cfg.animateMediaReveal) {
                // The reveal runs over 380 ms from the message's spawn. Scale grows from 0.94
                // toward 1, and alpha rises faster because rt is multiplied by 1.4.
                float rt = Easing.clamp01((wallNow - m.spawnMs) / 380f);
                rs = 0.94f + 0.06f * Easing.outBack(rt);
                ra = a * Easing.outCubic(rt * 1.4f);
            }
            gg.pose().pushPose();
            // The image scales about its left edge and vertical centre; the hit box keeps the
            // unscaled size.
            if (rs != 1f) {
                float cy = y + h * 0.5f;
                gg.pose().translate(x, cy, 0);
                gg.pose().scale(rs, rs, 1f);
                gg.pose().translate(-x, -cy, 0);
            }
            GuiHelper.roundedRect(gg, x - 1, y - 1, w + 2, h + 2, 3,
                    GuiHelper.argb(0x000000, (int) (90 * ra)));
            var tex = media.currentTexture();
            if (tex != null) GuiHelper.blitFull(gg, tex, x, y, w, h, ra);
            // The GIF badge appears only for animations with more than one frame.
            if (type == MediaType.GIF && media.frameCount() > 1)
                badge(gg, font, x + 2, y + 2, "GIF", ra);
            gg.pose().popPose();
            return;
        }

        if (type == MediaType.VOICE) {
            boolean playing = VoicePlayer.isPlaying(media);
            GuiHelper.roundedRect(gg, x, y, w, h, 5, GuiHelper.argb(0x1D2127, (int) (210 * a)));
            // play / stop button
            int bx = x + 4, by = y + (h - 12) / 2;
            GuiHelper.roundedRect(gg, bx, by, 12, 12, 6,
                    GuiHelper.argb(playing ? 0xE05A5A : 0x4A90E2, (int) (240 * a)));
            int iconCol = GuiHelper.argb(0xFFFFFF, (int) (255 * a));
            // Playing shows a 4×4 stop square. Otherwise the play icon is built from one-pixel
            // columns, each two pixels shorter than the last, forming a right-pointing triangle.
            if (playing) gg.fill(bx + 4, by + 4, bx + 8, by + 8, iconCol);
            else {
                for (int k = 0; k < 4; k++) gg.fill(bx + 4 + k, by + 3 + k, bx + 5 + k, by + 9 - k, iconCol);
            }
            // waveform
            int wfx = bx + 16, wfw = w - (wfx - x) - 26;
            GuiHelper.waveform(gg, wfx, y + 3, wfw, h - 6, media.waveform,
                    VoicePlayer.progress(media),
                    GuiHelper.argb(0x5A6472, (int) (220 * a)), GuiHelper.argb(0x6EC6FF, (int) (255 * a)));
            // duration
            String dur = formatDuration(media.durationMs);
            gg.drawString(font, dur, x + w - font.width(dur) - 4, y + (h - 8) / 2,
                    GuiHelper.argb(0xB6BCC6, baseAlphaByte), false);
            return;
        }

        // video / file: icon + name card
        GuiHelper.roundedRect(gg, x, y, w, h, 4, GuiHelper.argb(0x1D2127, (int) (210 * a)));
        // The icon square is inset 4 px on a side of h - 8. Text starts at x + h, just past it,
        // and the file name is trimmed to the space that remains.
        GuiHelper.roundedRect(gg, x + 4, y + 4, h - 8, h - 8, 3,
                GuiHelper.argb(type == MediaType.VIDEO ? 0x8E44AD : 0x4A5568, (int) (230 * a)));
        String ic = type.badge();
        gg.drawString(font, ic, x + 4 + (h - 8 - font.width(ic)) / 2, y + h / 2 - 4,
                GuiHelper.argb(0xFFFFFF, baseAlphaByte), false);
        int tx = x + h;
        String name = trim(font, media.header.fileName, w - (h + 6));
        gg.drawString(font, name, tx, y + 6, GuiHelper.argb(0xE6E9EF, baseAlphaByte), false);
        gg.drawString(font, MediaStore.humanSize(media.header.totalBytes), tx, y + 17,
                GuiHelper.argb(0x8A8A99, baseAlphaByte), false);
        gg.drawString(font, "click to open",
                tx, y + 27, GuiHelper.argb(0x4A90E2, baseAlphaByte), false);
    }

    private static void badge(GuiGraphics gg, Font font, int x, int y, String text, float a) {
        int w = font.width(text) + 4;
        GuiHelper.roundedRect(gg, x, y, w, 10, 2, GuiHelper.argb(0x000000, (int) (150 * a)));
        gg.drawString(font, text, x + 2, y + 1, GuiHelper.argb(0xFFFFFF, Math.max(4, (int) (255 * a))), false);
    }

    private static String trim(Font font, String s, int maxWidth) {
        // If the text is too wide, the longest prefix that fits beside "..." is built one
        // character at a time. When "..." alone is wider than maxWidth, the budget is negative and
        // only "..." comes back.
        if (font.width(s) <= maxWidth) return s;
        String ell = "...";
        int budget = maxWidth - font.width(ell);
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (font.width(sb.toString() + c) > budget) break;
            sb.append(c);
        }
        return sb + ell;
    }

    public static String formatDuration(int ms) {
        // Milliseconds are truncated to whole seconds and negative values become 0. Minutes never
        // roll into hours: 95 400 gives "1:35" and 3 700 000 gives "61:40".
        int total = Math.max(0, ms / 1000);
        return String.format("%d:%02d", total / 60, total % 60);
    }

    // ----------------------------------------------------------------------
    // Hit testing (boxes stored in scaled screen space)
    // ----------------------------------------------------------------------

    private static void addHit(int x, int y, int w, int h, CBChatMessage m, RichText.Segment seg,
                               boolean isMedia, int baselineY, float scale, GuiGraphics gg) {
        // Boxes with no area are never stored.
        if (w <= 0 || h <= 0) return;
        Hit hit = new Hit();
        // The baseline translate and chat scale are undone here, but the entry or reveal offsets
        // and scales are not. For example, y = -20 at scale 0.5 and baseline 432 gives a screen y
        // of 422.
        hit.x = x * scale;
        hit.y = baselineY + y * scale;
        hit.w = w * scale;
        hit.h = h * scale;
        hit.message = m;
        hit.segment = seg;
        hit.isMedia = isMedia;
        HITS.add(hit);
    }

    private static Hit hitAt(double mouseX, double mouseY, boolean wantMedia) {
        // Searching backwards returns the box drawn last, which is the one on top.
        for (int i = HITS.size() - 1; i >= 0; i--) {
            Hit h = HITS.get(i);
            if (h.isMedia != wantMedia) continue;
            if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h)
                return h;
        }
        return null;
    }

    public static Style styleAt(double mouseX, double mouseY) {
        Hit h = hitAt(mouseX, mouseY, false);
        // Returns null when no text box contains the point.
        return h == null || h.segment == null ? null : h.segment.style;
    }

    public static LoadedMedia mediaAt(double mouseX, double mouseY) {
        Hit h = hitAt(mouseX, mouseY, true);
        return h == null ? null : h.message.media;
    }

    /** Drop per-frame hit boxes and reset frame timing. */
    public static void reset() {
        // The next render then treats its frame as the first and assumes 16 ms.
        HITS.clear();
        lastFrameNano = 0L;
    }
}
