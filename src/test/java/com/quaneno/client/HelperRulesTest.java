package com.quaneno.client;

import static org.junit.jupiter.api.Assertions.*;

import com.quaneno.client.anim.Easing;
import com.quaneno.client.config.TriState;
import com.quaneno.client.media.ImageUtil;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Rules of the small helpers the chat, previews and settings rest on. */
class HelperRulesTest {

    @Test
    void easingHalvesPerHalfLifeAndClampsPastTheEnd() {
        assertEquals(50f, Easing.approach(0f, 100f, 70f, 70f), 1e-3);
        assertEquals(75f, Easing.approach(0f, 100f, 140f, 70f), 1e-3);
        assertEquals(100f, Easing.approach(0f, 100f, 16f, 0f));
        // Callers run curves on faster clocks (t * 1.6f): past 1 they hold at 1, below 0 at 0.
        assertEquals(1f, Easing.outCubic(1.6f));
        assertEquals(1f, Easing.outBack(2f), 1e-6);
        assertEquals(1f, Easing.outElastic(3f));
        assertEquals(0f, Easing.outQuint(-0.5f));
        assertTrue(Easing.outBack(0.6f) > 1f, "outBack overshoots before settling");
    }

    @Test
    void imagesShrinkWithAspectKeptAndNeverGrow() {
        assertArrayEquals(new int[] {100, 50}, ImageUtil.fitInside(400, 200, 100, 100));
        assertArrayEquals(new int[] {10, 5}, ImageUtil.fitInside(10, 5, 100, 100));
        BufferedImage wide = new BufferedImage(300, 150, BufferedImage.TYPE_INT_ARGB);
        BufferedImage limited = ImageUtil.limitSize(wide, 100);
        assertEquals(100, limited.getWidth());
        assertEquals(50, limited.getHeight());
        assertSame(wide, ImageUtil.limitSize(wide, 300));
        BufferedImage back = ImageUtil.decode(ImageUtil.encodePng(limited));
        assertEquals(100, back.getWidth());
        assertNull(ImageUtil.decode("not an image".getBytes()));
    }

    @Test
    void autoShowsHeadsOnlyWithoutAnotherHeadsMod() {
        assertTrue(TriState.AUTO.resolve(false));
        assertFalse(TriState.AUTO.resolve(true));
        assertTrue(TriState.ON.resolve(true));
        assertFalse(TriState.OFF.resolve(false));
    }
}
