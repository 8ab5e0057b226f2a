// Stand-in for the OS's sound devices: a speaker clip that plays silently for the clip's real length,
// with its position, isRunning and a STOP event when it reaches the end or is stopped.
package standin.sound;

import java.io.IOException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;

final class SpeakerClip extends StandinLine implements Clip {

    private long frameLength;
    private ScheduledFuture<?> end;

    SpeakerClip(StandinMixer mixer, DataLine.Info info) {
        super(mixer, info);
    }

    @Override
    public synchronized void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException {
        if (open) {
            throw new IllegalStateException("clip is already open");
        }
        if (!getLineInfo().isFormatSupported(format) || format.getFrameSize() <= 0 || format.getFrameRate() <= 0) {
            throw new IllegalArgumentException("unsupported format " + format);
        }
        // The data and offset are ignored and only bufferSize sets the clip's length, since this
        // clip plays nothing, unlike a Java Sound clip, which plays the given bytes.
        frameLength = bufferSize / format.getFrameSize();
        opened(format);
    }

    @Override
    public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
        byte[] data = stream.readAllBytes();
        open(stream.getFormat(), data, 0, data.length);
    }

    @Override
    protected synchronized long frames() {
        return Math.min(super.frames(), frameLength);
    }

    /** Plays from the current position; reaching the end stops the clip. */
    @Override
    public synchronized void start() {
        if (!open || running) {
            return;
        }
        super.start();
        long micros = (long) ((frameLength - basePos) * 1e6 / format.getFrameRate());
        end = EVENTS.schedule(this::reachEnd, Math.max(0, micros), TimeUnit.MICROSECONDS);
    }

    private synchronized void reachEnd() {
        if (running && frames() >= frameLength) {
            stop();
        } else if (running) {
            // Woken early by the clock's rounding: wait for the remaining frames.
            end = EVENTS.schedule(this::reachEnd, 1, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized void stop() {
        if (end != null) {
            end.cancel(false);
            end = null;
        }
        super.stop();
    }

    @Override
    public synchronized void setFramePosition(int frames) {
        boolean wasRunning = running;
        stop();
        basePos = Math.max(0, Math.min(frames, frameLength));
        if (wasRunning) {
            start();
        }
    }

    @Override public void setMicrosecondPosition(long micros) { setFramePosition((int) (micros * format.getFrameRate() / 1e6)); }
    @Override public int getFrameLength() { return open ? (int) frameLength : AudioSystem.NOT_SPECIFIED; }
    @Override public long getMicrosecondLength() { return open ? (long) (frameLength * 1e6 / format.getFrameRate()) : AudioSystem.NOT_SPECIFIED; }
    @Override public void open() { throw new IllegalArgumentException("a clip opens with its data"); }
    /**
     * Looping is refused here, unlike a Java Sound clip, which supports loop points and loop
     * counts.
     */
    @Override public void setLoopPoints(int start, int end) { throw new UnsupportedOperationException("stand-in clip does not loop"); }
    @Override public void loop(int count) { throw new UnsupportedOperationException("stand-in clip does not loop"); }
    @Override public void flush() { }
    @Override public int available() { return 0; }
    @Override public int getBufferSize() { return (int) frameLength * format.getFrameSize(); }
}
