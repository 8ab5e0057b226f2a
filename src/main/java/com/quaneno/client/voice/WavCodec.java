package com.quaneno.client.voice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reading and writing RIFF/WAVE audio; written clips are mono 16-bit
 * little-endian PCM.
 */
public final class WavCodec {

    /** Sample size and channel count of written clips. */
    public static final int BITS = 16;
    public static final int CHANNELS = 1;

    private WavCodec() {
    }

    /** A decoded clip: raw PCM samples plus the format read from the header. */
    public static final class Pcm {
        public final byte[] samples;
        public final int sampleRate;
        public final int channels;
        public final int bits;

        Pcm(byte[] samples, int sampleRate, int channels, int bits) {
            this.samples = samples;
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.bits = bits;
        }

        /** Duration in milliseconds. */
        public int durationMs() {
            // At least 1 so bit depths below 8 cannot divide by zero. Example: 64000 bytes of mono
            // 16-bit at 16000 Hz is 32000 frames, 2000 ms.
            int bytesPerFrame = Math.max(1, channels * bits / 8);
            int frames = samples.length / bytesPerFrame;
            // Widened to long so frames * 1000 cannot overflow.
            return sampleRate > 0 ? (int) (frames * 1000L / sampleRate) : 0;
        }
    }

    // ---------------------------------------------------------------- write

    /** Wrap raw mono 16-bit PCM in a WAV header. */
    public static byte[] wrap(byte[] pcm, int sampleRate) {
        // For example 16000 Hz mono 16-bit gives 32000 bytes per second and 2 bytes per frame.
        int byteRate = sampleRate * CHANNELS * BITS / 8;
        int blockAlign = CHANNELS * BITS / 8;
        int dataSize = pcm.length;

        // 44 bytes of RIFF, fmt and data headers precede the samples.
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataSize);
        try {
            out.write(ascii("RIFF"));
            // RIFF size excludes its own 8-byte id and size: 44 - 8 + dataSize.
            writeIntLE(out, 36 + dataSize);
            out.write(ascii("WAVE"));
            out.write(ascii("fmt "));
            writeIntLE(out, 16);                 // PCM chunk size
            writeShortLE(out, 1);                // format = PCM
            writeShortLE(out, CHANNELS);
            writeIntLE(out, sampleRate);
            writeIntLE(out, byteRate);
            writeShortLE(out, blockAlign);
            writeShortLE(out, BITS);
            out.write(ascii("data"));
            writeIntLE(out, dataSize);
            out.write(pcm);
        } catch (IOException impossible) {
            // ByteArrayOutputStream cannot fail to write.
            throw new IllegalStateException(impossible);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- read

    /**
     * Parse a WAV blob. Returns {@code null} if it is not RIFF/WAVE or has no
     * data chunk.
     */
    public static Pcm parse(byte[] wav) {
        // 44 bytes is the smallest header wrap() produces; the tag checks below depend on this
        // length.
        if (wav == null || wav.length < 44) {
            return null;
        }
        if (!matches(wav, 0, "RIFF") || !matches(wav, 8, "WAVE")) {
            return null;
        }

        int sampleRate = 0;
        int channels = 1;
        int bits = 16;
        int pos = 12;

        while (pos + 8 <= wav.length) {
            String id = new String(wav, pos, 4, StandardCharsets.US_ASCII);
            // A size of 2^31 or more reads as negative and is clamped below like an oversized one.
            int size = readIntLE(wav, pos + 4);
            int body = pos + 8;
            if (size < 0 || size > wav.length - body) {
                // A chunk that claims more than the file holds is clamped to
                // what is actually there.
                size = wav.length - body;
                if (size < 0) {
                    return null;
                }
            }

            if ("fmt ".equals(id) && size >= 16) {
                // Offsets within the fmt body: channels at 2, sample rate at 4, bits per sample at
                // 14. The format code is not checked.
                channels = readShortLE(wav, body + 2);
                sampleRate = readIntLE(wav, body + 4);
                bits = readShortLE(wav, body + 14);
            } else if ("data".equals(id)) {
                byte[] samples = new byte[size];
                System.arraycopy(wav, body, samples, 0, size);
                // If data comes before fmt, or fields are zero, the clip falls back to 16000 Hz,
                // mono and 16-bit.
                return new Pcm(samples, sampleRate == 0 ? 16000 : sampleRate,
                        Math.max(1, channels), bits == 0 ? 16 : bits);
            }
            // A clamped odd size puts pos past the end, which ends the loop.
            pos = body + size + (size & 1); // chunks are word-aligned
        }
        return null;
    }

    /**
     * Reduce a clip to {@code bars} peak amplitudes (0..1) for a waveform widget.
     * Only 16-bit clips are measured; anything else yields all zeros.
     */
    public static float[] waveform(Pcm pcm, int bars) {
        // bars must not be negative; zero gives an empty array.
        float[] result = new float[bars];
        if (pcm == null || pcm.bits != 16 || pcm.samples.length < 2) {
            return result;
        }
        // Only the first channel of each frame is measured.
        int frameBytes = 2 * pcm.channels;
        int frames = pcm.samples.length / frameBytes;
        if (frames <= 0) {
            return result;
        }

        float peak = 0f;
        for (int b = 0; b < bars; b++) {
            // Frames are split evenly: 1000 frames in 30 bars gives bar 0 frames 0..33 and bar 1
            // frames 33..66.
            int start = (int) ((long) b * frames / bars);
            int end = (int) ((long) (b + 1) * frames / bars);
            if (end <= start) {
                // With fewer frames than bars, a bar still gets one frame rather than being
                // skipped.
                end = Math.min(frames, start + 1);
            }
            int max = 0;
            // Sample at most about 256 points per bar instead of every frame.
            int step = Math.max(1, (end - start) / 256);
            for (int f = start; f < end; f += step) {
                int i = f * frameBytes;
                int s = (short) ((pcm.samples[i] & 0xFF) | (pcm.samples[i + 1] << 8));
                int abs = Math.abs(s);
                if (abs > max) {
                    max = abs;
                }
            }
            result[b] = max / 32768f;
            if (result[b] > peak) {
                peak = result[b];
            }
        }

        // Normalise so a quiet recording is still legible, rather than drawing
        // a flat line that looks like "nothing was said".
        if (peak > 0.001f) {
            for (int i = 0; i < bars; i++) {
                result[i] = Math.min(1f, result[i] / peak);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- helpers

    private static boolean matches(byte[] data, int offset, String tag) {
        // The caller must ensure offset plus the tag length lies within data.
        for (int i = 0; i < tag.length(); i++) {
            if (data[offset + i] != (byte) tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static void writeIntLE(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 24) & 0xFF);
    }

    private static void writeShortLE(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >>> 8) & 0xFF);
    }

    private static int readIntLE(byte[] d, int i) {
        // The top byte shifts into the sign bit, so results can be negative.
        return (d[i] & 0xFF) | ((d[i + 1] & 0xFF) << 8)
                | ((d[i + 2] & 0xFF) << 16) | ((d[i + 3] & 0xFF) << 24);
    }

    private static int readShortLE(byte[] d, int i) {
        // Unsigned, 0..65535.
        return (d[i] & 0xFF) | ((d[i + 1] & 0xFF) << 8);
    }
}
