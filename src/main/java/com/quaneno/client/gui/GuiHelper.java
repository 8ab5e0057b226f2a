package com.quaneno.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Small drawing helpers built from {@link GuiGraphics#fill} and the plain texture blit only, so
 * they need nothing beyond what vanilla GUI code already uses.
 */
public final class GuiHelper {

    private GuiHelper() {}

    /** Packs an RGB colour with an alpha byte; alpha is clamped to 0..255. */
    public static int argb(int rgb, int alpha) {
        return Math.max(0, Math.min(255, alpha)) << 24 | (rgb & 0xFFFFFF);
    }

    /** Filled rectangle whose corners are cut to a circle of the radius (capped at half the short side). */
    public static void roundedRect(GuiGraphics g, int x, int y, int w, int h, int radius, int color) {
        if (w <= 0 || h <= 0) return;
        int r = Math.min(radius, Math.min(w, h) / 2);
        g.fill(x, y + r, x + w, y + h - r, color);
        for (int row = 0; row < r; row++) {
            int in = inset(r, row);
            g.fill(x + in, y + row, x + w - in, y + row + 1, color);
            g.fill(x + in, y + h - row - 1, x + w - in, y + h - row, color);
        }
    }

    /** One-pixel outline of {@link #roundedRect} with the same corners. */
    public static void roundedOutline(GuiGraphics g, int x, int y, int w, int h, int radius, int color) {
        if (w <= 0 || h <= 0) return;
        int r = Math.min(radius, Math.min(w, h) / 2);
        int side = Math.max(r, 1);
        g.fill(x, y + side, x + 1, y + h - side, color);
        g.fill(x + w - 1, y + side, x + w, y + h - side, color);
        int edge = inset(r, 0);
        g.fill(x + edge, y, x + w - edge, y + 1, color);
        g.fill(x + edge, y + h - 1, x + w - edge, y + h, color);
        // Below the top row each corner row covers the pixels from its own inset to the row
        // above's, so the curve has no gaps.
        for (int row = 1; row < r; row++) {
            int in = inset(r, row);
            int span = Math.max(1, inset(r, row - 1) - in);
            g.fill(x + in, y + row, x + in + span, y + row + 1, color);
            g.fill(x + w - in - span, y + row, x + w - in, y + row + 1, color);
            g.fill(x + in, y + h - row - 1, x + in + span, y + h - row, color);
            g.fill(x + w - in - span, y + h - row - 1, x + w - in, y + h - row, color);
        }
    }

    /** How far a corner row is pulled in from the side. */
    private static int inset(int r, int row) {
        double dy = r - row - 0.5;
        return r - (int) Math.round(Math.sqrt(Math.max(0, r * r - dy * dy)));
    }

    /** The whole texture stretched into the rectangle, faded by alpha (0..1). */
    public static void blitFull(GuiGraphics g, ResourceLocation texture, int x, int y, int w, int h, float alpha) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        g.blit(texture, x, y, w, h, 0f, 0f, w, h, w, h);
        // Shader colour and blend are global; reset them so later draws are not faded.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    /** A track in the background colour filled to fraction (clamped to 0..1) in the bar colour. */
    public static void progressBar(GuiGraphics g, int x, int y, int w, int h, float fraction, int background, int bar) {
        g.fill(x, y, x + w, y + h, background);
        int filled = Math.round(w * Math.max(0f, Math.min(1f, fraction)));
        if (filled > 0) g.fill(x, y, x + filled, y + h, bar);
    }

    /**
     * Vertical bars centred on the rectangle's middle, one per peak (0..1), sampled down to one bar
     * per 2 px when the rectangle is narrower. Bars before the played fraction use the played colour.
     */
    public static void waveform(GuiGraphics g, int x, int y, int w, int h, float[] peaks, float played,
                                int color, int playedColor) {
        if (peaks == null || peaks.length == 0 || w <= 0 || h <= 0) return;
        int bars = Math.min(peaks.length, Math.max(1, w / 2));
        int mid = y + h / 2;
        for (int i = 0; i < bars; i++) {
            float peak = Math.max(0f, Math.min(1f, peaks[i * peaks.length / bars]));
            int bh = Math.max(1, Math.round(peak * h));
            int bx = x + i * w / bars;
            int bw = Math.max(1, (i + 1) * w / bars - (i * w / bars) - 1);
            boolean isPlayed = (i + 0.5f) / bars < played;
            g.fill(bx, mid - bh / 2, bx + bw, mid - bh / 2 + bh, isPlayed ? playedColor : color);
        }
    }
}
