// Stand-in for the OS's sound devices: a microphone that streams the 16-bit PCM or WAV file named by
// the system property standin.mic (or env STANDIN_MIC), read when the line opens, at real-time pace,
// with silence after the file's end. No setting or no such file means no microphone: open fails.
package standin.sound;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

final class MicLine extends StandinLine implements TargetDataLine {

    private InputStream source;
    private int bufferBytes;
    /** Frames handed to the reader (or lost to a full buffer) so far. */
    private long readFrames;

    MicLine(StandinMixer mixer, DataLine.Info info) {
        super(mixer, info);
    }

    @Override
    public synchronized void open(AudioFormat want, int bufferSize) throws LineUnavailableException {
        if (open) {
            return;
        }
        if (!getLineInfo().isFormatSupported(want)) {
            throw new IllegalArgumentException("unsupported format " + want);
        }
        String path = System.getProperty("standin.mic", System.getenv("STANDIN_MIC"));
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            throw new LineUnavailableException("no microphone: standin.mic " + (path == null ? "is not set" : "names no file: " + path));
        }
        try {
            source = stream(new File(path), want);
        } catch (IOException | IllegalArgumentException e) {
            throw (LineUnavailableException) new LineUnavailableException("microphone file " + path + ": " + e.getMessage()).initCause(e);
        }
        bufferBytes = Math.max(want.getFrameSize(), bufferSize - bufferSize % want.getFrameSize());
        readFrames = 0;
        opened(want);
    }

    /** The file's samples in the wanted format: a WAV converted by Java Sound, a headerless file taken as is. */
    private static InputStream stream(File file, AudioFormat want) throws IOException {
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(file);
            return in.getFormat().matches(want) ? in : AudioSystem.getAudioInputStream(want, in);
        } catch (UnsupportedAudioFileException e) {
            return new BufferedInputStream(Files.newInputStream(file.toPath()));
        }
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, (int) format.getFrameRate() / 2 * format.getFrameSize());
    }

    @Override
    public void open() throws LineUnavailableException {
        open(new AudioFormat(16000, 16, 1, true, false));
    }

    /** Blocks until len bytes have been captured, or the line is stopped or closed. */
    @Override
    public synchronized int read(byte[] b, int off, int len) {
        if (!open) {
            return 0;
        }
        int frame = format.getFrameSize();
        if (len % frame != 0) {
            throw new IllegalArgumentException("not a whole number of frames: " + len);
        }
        int done = 0;
        // A line closed while this waited gives back what was read; its file is gone.
        while (open && done < len) {
            int ready = (int) Math.min(readyFrames() * frame, len - done);
            if (ready > 0) {
                pull(b, off + done, ready);
                done += ready;
            } else if (!running) {
                break;
            } else {
                long missing = (len - done) / frame;
                try {
                    // At most 10 ms at a time, so a read cut short has what was captured until then, as a device delivers it.
                    wait(Math.max(1, Math.min(10, (long) (missing * 1000 / format.getFrameRate()))));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return done;
    }

    /** Captured frames waiting to be read; what overflowed the line's buffer is skipped, as a device drops it. */
    private long readyFrames() {
        int frame = format.getFrameSize();
        long waiting = frames() - readFrames;
        long overflow = waiting - bufferBytes / frame;
        if (overflow > 0) {
            byte[] scratch = new byte[(int) Math.min(overflow * frame, 1 << 20)];
            for (long left = overflow * frame; left > 0; left -= scratch.length) {
                pull(scratch, 0, (int) Math.min(left, scratch.length));
            }
            return waiting - overflow;
        }
        return waiting;
    }

    /** Next n bytes of the file, zeros past its end. */
    private void pull(byte[] b, int off, int n) {
        int got = 0;
        try {
            got = source.readNBytes(b, off, n);
        } catch (IOException e) {
            // An unreadable rest of the file records as silence.
        }
        Arrays.fill(b, off + got, off + n, (byte) 0);
        readFrames += n / format.getFrameSize();
    }

    @Override
    public synchronized void close() {
        super.close();
        try {
            if (source != null) {
                source.close();
            }
        } catch (IOException ignored) {
        }
        source = null;
    }

    @Override public synchronized int available() { return open ? (int) Math.min(frames() - readFrames, bufferBytes / format.getFrameSize()) * format.getFrameSize() : 0; }
    @Override public synchronized void flush() { if (open) { int n = (int) readyFrames() * format.getFrameSize(); pull(new byte[n], 0, n); } }
    @Override public int getBufferSize() { return bufferBytes; }
}
