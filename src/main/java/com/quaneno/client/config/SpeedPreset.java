package com.quaneno.client.config;

/**
 * Single animation speed choice. One choice drives the entry/exit duration together with the
 * reposition-spring half-life, so "make animations faster/slower" is a single decision instead of
 * tuning two numbers. INSTANT sets both to zero.
 */
public enum SpeedPreset {
    INSTANT("Instant", 0,   0),
    FAST   ("Fast",    180, 45),
    /**
     * NORMAL equals the config defaults of 320 ms and 70 ms.
     */
    NORMAL ("Normal",  320, 70),
    SLOW   ("Slow",    520, 120);

    public final String label;
    public final int durationMs;
    public final int repositionHalfLifeMs;

    SpeedPreset(String label, int durationMs, int repositionHalfLifeMs) {
        this.label = label;
        this.durationMs = durationMs;
        this.repositionHalfLifeMs = repositionHalfLifeMs;
    }

    /** Apply this preset to the two underlying timing fields. */
    public void applyTo(CBConfig c) {
        c.animationDurationMs = durationMs;
        c.repositionHalfLifeMs = repositionHalfLifeMs;
    }

    /** The preset whose duration is closest to the current config. */
    public static SpeedPreset closestTo(CBConfig c) {
        SpeedPreset best = NORMAL;
        int bestDelta = Integer.MAX_VALUE;
        for (SpeedPreset p : values()) {
            // Half-life is ignored. At 250 ms, FAST and NORMAL are both 70 away, and FAST wins as
            // the earlier preset.
            int d = Math.abs(p.durationMs - c.animationDurationMs);
            if (d < bestDelta) { bestDelta = d; best = p; }
        }
        return best;
    }
}
