package com.quaneno.client.anim;

/**
 * Easing curves over t in 0..1. Callers pass t past 1 (a faster clock such as {@code t * 1.6f}),
 * so every curve clamps its input first and holds its end value there.
 */
public final class Easing {

    private Easing() {}

    public static float clamp01(float t) {
        return t < 0f ? 0f : Math.min(t, 1f);
    }

    /**
     * Frame-rate independent spring: moves by half the remaining distance every half-life. A
     * half-life of 0 or less snaps to the target.
     */
    public static float approach(float current, float target, float dtMs, float halfLifeMs) {
        if (halfLifeMs <= 0f) return target;
        float k = 1f - (float) Math.pow(0.5, dtMs / halfLifeMs);
        return current + (target - current) * k;
    }

    public static float linear(float t) {
        return clamp01(t);
    }

    public static float outCubic(float t) {
        float u = 1f - clamp01(t);
        return 1f - u * u * u;
    }

    public static float outQuint(float t) {
        float u = 1f - clamp01(t);
        return 1f - u * u * u * u * u;
    }

    /** Overshoots about 10% before settling at 1. */
    public static float outBack(float t) {
        float u = clamp01(t) - 1f;
        float c1 = 1.70158f, c3 = c1 + 1f;
        return 1f + c3 * u * u * u + c1 * u * u;
    }

    /** Springs past 1 and rings down to it. */
    public static float outElastic(float t) {
        t = clamp01(t);
        if (t == 0f || t == 1f) return t;
        return (float) (Math.pow(2, -10 * t) * Math.sin((t * 10 - 0.75) * (2 * Math.PI / 3)) + 1);
    }
}
