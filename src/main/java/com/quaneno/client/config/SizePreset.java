package com.quaneno.client.config;

/**
 * Single sizing knob: one choice drives both the in-chat media preview and the opened size, so
 * "how big" is a single decision instead of four separate dimensions.
 */
public enum SizePreset {
    SMALL ("Small",  64,  40, 128,  76),
    /**
     * MEDIUM's four sizes equal the config defaults (96, 58, 176, 104).
     */
    MEDIUM("Medium", 96,  58, 176, 104),
    LARGE ("Large", 132,  82, 240, 148),
    HUGE  ("Huge",  180, 112, 320, 200);

    public final String label;
    public final int previewWidth, previewHeight, openWidth, openHeight;

    SizePreset(String label, int pw, int ph, int ow, int oh) {
        this.label = label;
        this.previewWidth = pw; this.previewHeight = ph;
        this.openWidth = ow; this.openHeight = oh;
    }

    /** Apply this preset to the config's four media dimensions. */
    public void applyTo(CBConfig c) {
        c.mediaPreviewWidthPx = previewWidth;
        c.mediaPreviewHeightPx = previewHeight;
        c.mediaMaxWidthPx = openWidth;
        c.mediaMaxHeightPx = openHeight;
    }

    /** The preset whose open and preview widths are closest to the current config. */
    public static SizePreset closestTo(CBConfig c) {
        // Any real distance beats MAX_VALUE, so the first preset checked always replaces this
        // initial value.
        SizePreset best = MEDIUM;
        int bestDelta = Integer.MAX_VALUE;
        for (SizePreset p : values()) {
            // Heights are ignored. A tie keeps the earlier preset because the comparison is
            // strict.
            int d = Math.abs(p.openWidth - c.mediaMaxWidthPx) + Math.abs(p.previewWidth - c.mediaPreviewWidthPx);
            if (d < bestDelta) { bestDelta = d; best = p; }
        }
        return best;
    }
}
