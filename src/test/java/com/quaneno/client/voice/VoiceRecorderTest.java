package com.quaneno.client.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneno.client.config.CBConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** VoiceRecorder's length cap, dropped taps and a missing microphone, on the stand-in microphone. */
class VoiceRecorderTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void microphone() throws Exception {
        FMLPaths.setGameDir(dir);
        byte[] pcm = new byte[16000 * 2 * 3];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (Math.sin(i * 0.17) * 12000);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        Path wav = dir.resolve("tone.wav");
        Files.write(wav, WavCodec.wrap(pcm, 16000));
        System.setProperty("standin.mic", wav.toString());
    }

    @Test
    void recordingStopsAtTheCapAndKeepsTheTake() throws Exception {
        CBConfig cfg = CBConfig.get();
        cfg.voiceMaxSeconds = 1;
        // An unknown device name falls back to the default microphone.
        cfg.voiceInputDevice = "No Such Microphone";
        assertTrue(VoiceRecorder.start());
        for (int i = 0; i < 40 && VoiceRecorder.isRecording(); i++) {
            Thread.sleep(100);
        }
        assertFalse(VoiceRecorder.isRecording(), "recording ran past the cap");

        WavCodec.Pcm take = WavCodec.parse(VoiceRecorder.stop());
        // The cap is checked after each 4096-byte block, so the take ends within one block past it.
        int cap = cfg.voiceSampleRate * 2;
        assertTrue(take.samples.length >= cap && take.samples.length < cap + 4096, "take of " + take.samples.length);
        assertEquals(cfg.voiceSampleRate, take.sampleRate);
        assertNull(VoiceRecorder.stop(), "a second stop has no take");
    }

    @Test
    void aShortHoldKeepsItsLastBlockAndStopReturnsAtOnce() throws Exception {
        // The stand-in's mixer named in another case picks it.
        CBConfig.get().voiceInputDevice = "stand-in microphone";
        assertTrue(VoiceRecorder.start());
        Thread.sleep(100);
        long t0 = System.nanoTime();
        byte[] wav = VoiceRecorder.stop();
        long ms = (System.nanoTime() - t0) / 1_000_000;
        // The capture thread's block in flight is kept: 100 ms is 3200 bytes, under one 4096-byte block.
        assertTrue(wav != null && WavCodec.parse(wav).samples.length < 4096, "a 100 ms hold was dropped or overran");
        assertTrue(ms < 200, "stop took " + ms + " ms");
    }

    @Test
    void tapsAreDroppedAndAMissingMicrophoneIsReported() throws Exception {
        CBConfig.get().voiceInputDevice = "";
        assertTrue(VoiceRecorder.start());
        Thread.sleep(5);
        assertNull(VoiceRecorder.stop());

        String mic = System.clearProperty("standin.mic");
        try {
            assertFalse(VoiceRecorder.start());
            assertEquals("microphone unavailable", VoiceRecorder.lastError());
            assertFalse(VoiceRecorder.isRecording());
        } finally {
            System.setProperty("standin.mic", mic);
        }
    }
}
