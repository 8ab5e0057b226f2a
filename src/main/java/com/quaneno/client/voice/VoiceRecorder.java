package com.quaneno.client.voice;

import com.quaneno.QuaneNo;
import com.quaneno.client.config.CBConfig;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * Captures microphone audio with {@code javax.sound.sampled}.
 *
 * <p>Capture runs on its own daemon thread so callers are never blocked on
 * reading the mic; the finished take is returned as a WAV blob.
 */
public final class VoiceRecorder {

    private static volatile boolean recording;
    private static volatile Thread thread;
    private static volatile TargetDataLine line;
    private static ByteArrayOutputStream buffer;
    /** Guards buffer; not the class lock, which stop() and cancel() hold while they wait for the capture thread. */
    private static final Object BUFFER_LOCK = new Object();
    private static long startedAtMs;
    private static volatile float level;
    private static volatile String lastError = "";

    private VoiceRecorder() {
    }

    // ---------------------------------------------------------------- state

    public static boolean isRecording() {
        return recording;
    }

    public static long elapsedMs() {
        return recording ? System.currentTimeMillis() - startedAtMs : 0L;
    }

    /** Peak amplitude of the most recent audio block, 0..1, for the level meter. */
    public static float level() {
        return level;
    }

    public static String lastError() {
        return lastError;
    }

    // ---------------------------------------------------------------- capture

    public static synchronized boolean start() {
        if (recording) {
            return true;
        }
        CBConfig cfg = CBConfig.get();
        // 16-bit signed mono little-endian, the layout that peak() and WavCodec.wrap() assume.
        AudioFormat format = new AudioFormat(cfg.voiceSampleRate, WavCodec.BITS, WavCodec.CHANNELS, true, false);

        try {
            line = openLine(format, cfg.voiceInputDevice);
            if (line == null) {
                lastError = "no microphone available";
                return false;
            }
            // The line buffer is a quarter second of audio; at 16000 Hz and 2 bytes per sample
            // that is 4000 bytes, or 125 ms.
            line.open(format, cfg.voiceSampleRate / 4);
            line.start();
        } catch (LineUnavailableException | SecurityException | IllegalArgumentException e) {
            QuaneNo.LOGGER.warn("Could not open the microphone", e);
            lastError = "microphone unavailable";
            closeLine();
            return false;
        }

        // Initial capacity of about four seconds: 16000 Hz * 2 bytes * 4 = 128000 bytes.
        buffer = new ByteArrayOutputStream(cfg.voiceSampleRate * 2 * 4);
        startedAtMs = System.currentTimeMillis();
        lastError = "";
        // Set after the line and buffer are ready, so the capture thread never sees recording true
        // without them.
        recording = true;

        // Two bytes per mono sample; 30 seconds at 16000 Hz gives 960000 bytes.
        int maxBytes = cfg.voiceMaxSeconds * cfg.voiceSampleRate * 2;
        thread = new Thread(() -> captureLoop(maxBytes), "QuaneNo-VoiceRecorder");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    private static void captureLoop(int maxBytes) {
        byte[] chunk = new byte[4096];
        try {
            while (recording) {
                // Read into a local each pass because stop() or cancel() may null the field at any
                // time.
                TargetDataLine current = line;
                if (current == null) {
                    return;
                }
                // This blocks until the chunk fills or the line is stopped or closed; 4096 bytes
                // is 128 ms at 16000 Hz.
                int read = current.read(chunk, 0, chunk.length);
                if (read <= 0) {
                    continue;
                }
                synchronized (BUFFER_LOCK) {
                    // stop() or cancel() may have given up waiting and discarded the buffer;
                    // anything read late is dropped.
                    if (buffer == null) {
                        return;
                    }
                    buffer.write(chunk, 0, read);
                    if (buffer.size() >= maxBytes) {
                        // Hit the length cap: stop here and let the caller's
                        // stop() finalise, rather than discarding the clip.
                        recording = false;
                    }
                }
                level = peak(chunk, read);
            }
        } catch (Throwable t) {
            QuaneNo.LOGGER.warn("Voice capture stopped unexpectedly", t);
            lastError = "capture error";
            recording = false;
        }
    }

    /** Peak amplitude (0..1) of the latest block, for the on-screen level meter. */
    private static float peak(byte[] data, int length) {
        int max = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            // The short cast sign-extends the little-endian pair; abs(-32768) is 32768, so the
            // result can reach exactly 1.0. A trailing odd byte is skipped.
            int s = Math.abs((short) ((data[i] & 0xFF) | (data[i + 1] << 8)));
            if (s > max) {
                max = s;
            }
        }
        return max / 32768f;
    }

    /** Stop capturing and return the encoded WAV, or {@code null} if too short. */
    public static synchronized byte[] stop() {
        // After the length cap, recording is already false but the buffer still holds the take, so
        // this still returns it.
        if (!recording && buffer == null) {
            return null;
        }
        recording = false;
        Thread t = thread;
        thread = null;
        // Stopping the line first makes the pending read return what it has, so the last block is kept.
        closeLine();
        if (t != null) {
            try {
                // Bounded wait: a read that never returns must not hang the caller. If the thread
                // outlives it, the buffer check in captureLoop drops whatever it reads afterwards.
                t.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        byte[] pcm;
        synchronized (BUFFER_LOCK) {
            pcm = buffer == null ? null : buffer.toByteArray();
            buffer = null;
        }
        level = 0f;
        // 1600 bytes is 800 samples, 50 ms at 16000 Hz.
        if (pcm == null || pcm.length < 1600) {
            // Takes under 1600 bytes of PCM are dropped as accidental taps.
            return null;
        }
        return WavCodec.wrap(pcm, CBConfig.get().voiceSampleRate);
    }

    /** Discard the current take without producing a message. */
    public static synchronized void cancel() {
        recording = false;
        Thread t = thread;
        thread = null;
        if (t != null) {
            try {
                t.join(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        closeLine();
        synchronized (BUFFER_LOCK) {
            buffer = null;
        }
        level = 0f;
    }

    private static void closeLine() {
        TargetDataLine current = line;
        line = null;
        if (current != null) {
            try {
                current.stop();
                current.close();
            } catch (Throwable ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- devices

    private static TargetDataLine openLine(AudioFormat format, String preferredMixer)
            throws LineUnavailableException {
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);

        if (preferredMixer != null && !preferredMixer.isEmpty()) {
            for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
                // Case-insensitive match; the first mixer with this name that supports the capture
                // format wins.
                if (mixerInfo.getName().equalsIgnoreCase(preferredMixer)) {
                    Mixer mixer = AudioSystem.getMixer(mixerInfo);
                    if (mixer.isLineSupported(info)) {
                        return (TargetDataLine) mixer.getLine(info);
                    }
                }
            }
            // The configured device is missing or unusable: fall back to the
            // default rather than failing outright.
            QuaneNo.LOGGER.warn("Input device '{}' is not usable; using the default", preferredMixer);
        }

        if (!AudioSystem.isLineSupported(info)) {
            return null;
        }
        return (TargetDataLine) AudioSystem.getLine(info);
    }

    /** Names of the mixers that offer a capture line. */
    public static List<String> listInputDevices() {
        List<String> names = new ArrayList<>();
        try {
            // Probes a fixed 16 kHz format rather than the configured rate.
            AudioFormat probe = new AudioFormat(16000, 16, 1, true, false);
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, probe);
            for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
                Mixer mixer = AudioSystem.getMixer(mixerInfo);
                if (mixer.isLineSupported(info)) {
                    names.add(mixerInfo.getName());
                }
            }
        } catch (Throwable t) {
            QuaneNo.LOGGER.warn("Could not enumerate input devices", t);
        }
        return names;
    }
}
