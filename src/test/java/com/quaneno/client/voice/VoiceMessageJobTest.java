/*
 * Plays a whole recording session: with a 2 s cap in the config and a 4 s tone loaded as
 * microphone input, the test holds V, lets recording run past the cap, releases, and sends the
 * staged take with Enter. It checks the recording pill, the staged chip, the sent voice card with
 * its waveform, and the single saved WAV and its length. Before the tone is loaded, pressing V
 * only reports that recording could not start. At the end, holding V and opening chat with B shows
 * the recording on the toolbar.
 */
package com.quaneno.client.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the start: hold V to record from the stand-in microphone, stop at the cap, stage and send the take. */
class VoiceMessageJobTest {

    @TempDir
    Path dir;

    @Test
    void holdingTheVoiceKeyRecordsUpToTheCapAndSendsAVoiceCard() throws Exception {
        Files.createDirectories(dir.resolve("Chat Better"));
        // A 2 s cap, much shorter than the tone, so reaching the cap stops the recording.
        Files.writeString(dir.resolve("Chat Better/config.json"), "{\"voiceMaxSeconds\": 2}");
        // 16000 samples per second times 2 bytes times 4 s gives 128000 bytes of mono 16-bit
        // audio.
        byte[] pcm = new byte[16000 * 2 * 4];
        for (int i = 0; i < pcm.length / 2; i++) {
            // The amplitude climbs from 4000 through each second of samples (i % 16000), so the
            // level meter has something to show.
            short s = (short) (Math.sin(i * 0.17) * (4000 + i % 16000));
            // Stored little-endian: low byte first, then the high byte.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        Path wav = Files.write(dir.resolve("tone.wav"), WavCodec.wrap(pcm, 16000));

        Main host = new Main(dir);
        host.run("join modded");
        host.run("key v");
        host.run("release v");
        String frame = host.run("frame");
        // Without a loaded input the key press fails with a message and nothing is recorded.
        assertTrue(frame.contains("Could not start recording: ") && frame.contains("microphone unavailable"), frame);

        host.run("mic " + wav);
        host.run("key v");
        frame = host.run("tick 10") + host.run("frame");
        // The pill with elapsed and cap, its level meter, and the warning of the last three seconds.
        assertTrue(frame.contains("Recording voice message   0:0") && frame.contains(" / 0:02\""), frame);
        assertTrue(frame.contains("#F06EC6FF"), frame);
        assertTrue(frame.contains("limit in "), frame);

        // 40 more ticks run well past the 2 s cap; the pill should already be gone.
        host.run("tick 40");
        assertFalse(host.run("frame").contains("Recording voice message"), "recording went past the 2 s cap");
        host.run("release v");
        frame = host.run("frame");
        // The release stages the take, which chat shows as a 2 s voice chip.
        assertTrue(frame.contains("screen ChatScreen") && frame.contains("Voice message  2s"), frame);

        host.run("key enter");
        // Ticks at most 100 times until the server sends the local player's own chunks back.
        for (int i = 0; i < 100 && !host.output().contains("[server -> Steve] quaneno:media_chunk_s2c"); i++) {
            host.run("tick");
        }
        host.run("tick 5");
        frame = host.run("frame");
        assertTrue(frame.contains("sent a voice message") && frame.contains("\"0:02\""), frame);
        // The waveform: one bar per voiceWaveformBars.
        assertTrue(frame.contains("(48 parts)"), frame);
        try (Stream<Path> files = Files.list(dir.resolve("Chat Better/media/voice"))) {
            List<Path> saved = files.toList();
            assertEquals(1, saved.size());
            assertTrue(saved.get(0).getFileName().toString().matches(".*_voice-\\d+\\.wav"), saved.toString());
            int ms = WavCodec.parse(Files.readAllBytes(saved.get(0))).durationMs();
            // The take must be at least the 2 s cap and may run up to 200 ms over it, for audio
            // captured before the stop.
            assertTrue(ms >= 2000 && ms < 2200, ms + " ms");
        }

        // Chat opened by the picker key while V is still held shows the recording on the toolbar's red mic.
        host.run("key v");
        host.run("key b");
        frame = host.run("frame");
        // The filled square is drawn on the toolbar's mic button, and its label counts against the
        // 2 s cap.
        assertTrue(frame.contains("fill 52,212 14x14 #DCE05A5A") && frame.contains("REC 0s / 2s"), frame);
        host.run("quit");
    }
}
