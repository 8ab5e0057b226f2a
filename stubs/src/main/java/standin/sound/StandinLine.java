// Stand-in for the OS's sound devices: the common part of the stand-in microphone line and speaker
// clip. Its position runs on the wall clock while started, as a real device's does.
package standin.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

abstract class StandinLine implements DataLine {

    /** Delivers line events and end-of-clip stops off the caller's thread, as the JDK's dispatcher does. */
    static final ScheduledExecutorService EVENTS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-sound-events");
        t.setDaemon(true);
        return t;
    });

    private final StandinMixer mixer;
    private final DataLine.Info info;
    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
    protected AudioFormat format;
    protected boolean open;
    protected boolean running;
    /** Frames passed before the current start; the clock adds to it while running. */
    protected long basePos;
    private long startNanos;

    StandinLine(StandinMixer mixer, DataLine.Info info) {
        this.mixer = mixer;
        this.info = info;
    }

    /** Frames passed: stored while stopped, counted by the clock while running. */
    protected synchronized long frames() {
        if (!running) {
            return basePos;
        }
        return basePos + (long) ((System.nanoTime() - startNanos) / 1e9 * format.getFrameRate());
    }

    protected synchronized void opened(AudioFormat format) {
        this.format = format;
        open = true;
        basePos = 0;
        mixer.lines.add(this);
        fire(LineEvent.Type.OPEN);
    }

    @Override
    public synchronized void start() {
        if (open && !running) {
            startNanos = System.nanoTime();
            running = true;
            fire(LineEvent.Type.START);
        }
    }

    @Override
    public synchronized void stop() {
        if (running) {
            basePos = frames();
            running = false;
            notifyAll();
            fire(LineEvent.Type.STOP);
        }
    }

    @Override
    public synchronized void close() {
        if (open) {
            stop();
            open = false;
            mixer.lines.remove(this);
            notifyAll();
            fire(LineEvent.Type.CLOSE);
        }
    }

    protected void fire(LineEvent.Type type) {
        LineEvent event = new LineEvent(this, type, frames());
        List<LineListener> to = List.copyOf(listeners);
        EVENTS.execute(() -> to.forEach(l -> l.update(event)));
    }

    @Override public synchronized boolean isOpen() { return open; }
    @Override public synchronized boolean isRunning() { return running; }
    @Override public boolean isActive() { return isRunning(); }
    @Override public AudioFormat getFormat() { return format; }
    @Override public int getFramePosition() { return (int) frames(); }
    @Override public long getLongFramePosition() { return frames(); }
    @Override public long getMicrosecondPosition() { return format == null ? 0 : (long) (frames() * 1e6 / format.getFrameRate()); }
    @Override public float getLevel() { return javax.sound.sampled.AudioSystem.NOT_SPECIFIED; }
    /**
     * drain returns at once here, whereas a Java Sound data line blocks until its buffered data
     * has been drained.
     */
    @Override public void drain() { }
    @Override public DataLine.Info getLineInfo() { return info; }
    @Override public void addLineListener(LineListener l) { listeners.add(l); }
    @Override public void removeLineListener(LineListener l) { listeners.remove(l); }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type type) { return false; }
    @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls: " + type); }
}
