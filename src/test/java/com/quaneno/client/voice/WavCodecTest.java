package com.quaneno.client.voice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

/** WavCodec's WAV writing and reading, and the waveform bars drawn from a clip. */
class WavCodecTest {

    /** Little-endian 16-bit samples. */
    private static byte[] pcm(int... samples) {
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int s : samples) {
            b.putShort((short) s);
        }
        return b.array();
    }

    private static byte[] chunk(String id, int declaredSize, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(id.getBytes(StandardCharsets.US_ASCII)).putInt(declaredSize).put(body);
        return b.array();
    }

    private static byte[] fmt(int channels, int rate, int bits, int extra) {
        ByteBuffer b = ByteBuffer.allocate(16 + extra).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 1).putShort((short) channels).putInt(rate)
                .putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
        return chunk("fmt ", 16 + extra, b.array());
    }

    private static byte[] riff(byte[]... chunks) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes("WAVE".getBytes(StandardCharsets.US_ASCII));
        for (byte[] c : chunks) {
            body.writeBytes(c);
        }
        return chunk("RIFF", body.size(), body.toByteArray());
    }

    @Test
    void wrapRoundTripsAndJavaSoundReadsIt() throws Exception {
        byte[] samples = new byte[44100 * 2 * 3 / 2]; // 1.5 s at 44100 Hz
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (i * 7);
        }
        byte[] wav = WavCodec.wrap(samples, 44100);

        WavCodec.Pcm pcm = WavCodec.parse(wav);
        assertArrayEquals(samples, pcm.samples);
        assertEquals(44100, pcm.sampleRate);
        assertEquals(1, pcm.channels);
        assertEquals(16, pcm.bits);
        assertEquals(1500, pcm.durationMs());

        // VoicePlayer hands the same bytes to Java Sound, which must read the header alike.
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(wav))) {
            assertEquals(new AudioFormat(44100, 16, 1, true, false).toString(), in.getFormat().toString());
            assertEquals(samples.length / 2, in.getFrameLength());
        }
    }

    @Test
    void parseSkipsOtherChunksWithPaddingAndFallsBack() {
        byte[] data = pcm(1, -2, 3, -4);
        // An extended fmt, then a LIST chunk of odd size followed by its pad byte.
        byte[] list = chunk("LIST", 5, new byte[] {'I', 'N', 'F', 'O', 'x', 0});
        WavCodec.Pcm pcm = WavCodec.parse(riff(fmt(2, 8000, 16, 2), list, chunk("data", data.length, data)));
        assertArrayEquals(data, pcm.samples);
        assertEquals(8000, pcm.sampleRate);
        assertEquals(2, pcm.channels);
        assertEquals(0, pcm.durationMs()); // 2 stereo frames at 8000 Hz

        // Data before fmt: the format falls back to 16000 Hz mono 16-bit.
        byte[] early = new byte[40];
        pcm = WavCodec.parse(riff(chunk("data", early.length, early), fmt(2, 8000, 16, 0)));
        assertEquals(16000, pcm.sampleRate);
        assertEquals(1, pcm.channels);
        assertEquals(16, pcm.bits);

        // A data chunk claiming more than the file holds keeps what is there.
        pcm = WavCodec.parse(riff(fmt(1, 16000, 16, 0), chunk("data", 1_000_000, data)));
        assertArrayEquals(data, pcm.samples);
    }

    @Test
    void parseRejectsWhatIsNotAWaveWithData() {
        assertNull(WavCodec.parse(null));
        assertNull(WavCodec.parse(new byte[43]));
        byte[] notWave = WavCodec.wrap(new byte[100], 16000);
        notWave[8] = 'A';
        assertNull(WavCodec.parse(notWave));
        assertNull(WavCodec.parse(riff(fmt(1, 16000, 16, 0), chunk("LIST", 20, new byte[20]))));
    }

    @Test
    void waveformGivesNormalisedPeaksOfTheFirstChannel() {
        // Four bars of 100 frames: loud, quiet, silent, half as loud as the first.
        int[] s = new int[400];
        for (int i = 0; i < 400; i++) {
            int amp = i < 100 ? 20000 : i < 200 ? 5000 : i < 300 ? 0 : 10000;
            s[i] = i % 2 == 0 ? amp : -amp;
        }
        WavCodec.Pcm mono = WavCodec.parse(WavCodec.wrap(pcm(s), 16000));
        assertArrayEquals(new float[] {1f, 0.25f, 0f, 0.5f}, WavCodec.waveform(mono, 4), 1e-6f);

        // Stereo: the loud second channel is not measured.
        byte[] stereo = pcm(1000, 30000, -2000, 30000);
        WavCodec.Pcm two = WavCodec.parse(riff(fmt(2, 16000, 16, 0), chunk("data", stereo.length, stereo)));
        // With fewer frames than bars, each bar still takes a frame.
        assertArrayEquals(new float[] {0.5f, 0.5f, 1f, 1f}, WavCodec.waveform(two, 4), 1e-6f);

        // Only 16-bit clips are measured.
        byte[] eight = new byte[] {(byte) 200, 10, (byte) 250, 3};
        WavCodec.Pcm byteClip = WavCodec.parse(riff(fmt(1, 8000, 8, 0), chunk("data", eight.length, eight)));
        assertArrayEquals(new float[3], WavCodec.waveform(byteClip, 3));
    }
}
