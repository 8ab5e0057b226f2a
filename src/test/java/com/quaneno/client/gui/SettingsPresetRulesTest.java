package com.quaneno.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quaneno.client.config.CBConfig;
import com.quaneno.client.config.SizePreset;
import com.quaneno.client.config.SpeedPreset;

import org.junit.jupiter.api.Test;

/** The settings screen's preset choices: what a preset writes is found again, the nearest wins, ties keep the earlier one. */
class SettingsPresetRulesTest {

    @Test
    void sizePresetsRoundTripAndMatchOnWidthsOnly() {
        CBConfig c = new CBConfig();
        assertEquals(SizePreset.MEDIUM, SizePreset.closestTo(c));
        for (SizePreset p : SizePreset.values()) {
            p.applyTo(c);
            c.mediaMaxHeightPx = 480;
            c.mediaPreviewHeightPx = 16;
            assertEquals(p, SizePreset.closestTo(c));
        }
        // Halfway between Small and Medium on both widths: the earlier preset.
        c.mediaMaxWidthPx = 152;
        c.mediaPreviewWidthPx = 80;
        assertEquals(SizePreset.SMALL, SizePreset.closestTo(c));
        c.mediaMaxWidthPx = 640;
        assertEquals(SizePreset.HUGE, SizePreset.closestTo(c));
    }

    @Test
    void speedPresetsRoundTripAndMatchOnDurationOnly() {
        CBConfig c = new CBConfig();
        assertEquals(SpeedPreset.NORMAL, SpeedPreset.closestTo(c));
        for (SpeedPreset p : SpeedPreset.values()) {
            p.applyTo(c);
            c.repositionHalfLifeMs = 1000;
            assertEquals(p, SpeedPreset.closestTo(c));
        }
        c.animationDurationMs = 250;
        assertEquals(SpeedPreset.FAST, SpeedPreset.closestTo(c));
        c.animationDurationMs = 3000;
        assertEquals(SpeedPreset.SLOW, SpeedPreset.closestTo(c));
    }
}
