/*
 * Checks VoiceRecorder's start and stop: a short hold keeps its partial block, while a very short
 * tap or a second stop gives no take. Before any test, the game folder is set to a temp folder,
 * and a 3 s tone is written as a WAV whose path goes into the standin.mic system property.
 */
package com.quaneno.client.voice;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneno.client.config.CBConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** VoiceRecorder's release, dropped taps and device choice, on the stand-in microphone. */
class VoiceRecorderTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void microphone() throws Exception {
        // Pointed at the temp folder before any test so files the recorder or config write land
        // there.
        FMLPaths.setGameDir(dir);
        // 3 s of 16 kHz mono 16-bit audio: 16000 * 2 * 3 = 96000 bytes, at a steady amplitude of
        // 12000.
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
    void aShortHoldKeepsItsLastBlock() throws Exception {
        CBConfig.get().voiceInputDevice = "stand-in microphone";
        // start returns true once capture begins.
        assertTrue(VoiceRecorder.start());
        Thread.sleep(100);
        byte[] wav = VoiceRecorder.stop();
        // The capture thread's block in flight is kept: 100 ms is 3200 bytes, under one 4096-byte block.
        assertTrue(wav != null && WavCodec.parse(wav).samples.length < 4096, "a 100 ms hold was dropped or overran");
    }

    @Test
    void tapsAreDroppedAndAnUnknownDeviceFallsBackToTheDefaultMicrophone() throws Exception {
        CBConfig.get().voiceInputDevice = "No Such Microphone";
        // An unknown device name still starts a recording, using the default input.
        assertTrue(VoiceRecorder.start());
        Thread.sleep(5);
        // A 5 ms hold is treated as a tap and yields no take.
        assertNull(VoiceRecorder.stop());
        assertNull(VoiceRecorder.stop(), "a second stop has no take");
    }
}
