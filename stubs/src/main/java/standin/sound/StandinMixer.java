// Stand-in for the OS's sound devices: a device (mixer) offering one kind of line, the microphone's
// capture line or the speaker's clip, listed by name through AudioSystem.getMixerInfo().
package standin.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

final class StandinMixer implements Mixer {

    private final Mixer.Info info;
    private final DataLine.Info lineInfo;
    private final BiFunction<StandinMixer, DataLine.Info, StandinLine> factory;
    /** Open lines of this device. */
    final List<Line> lines = new CopyOnWriteArrayList<>();

    StandinMixer(String name, String description, DataLine.Info lineInfo,
            BiFunction<StandinMixer, DataLine.Info, StandinLine> factory) {
        this.info = new Mixer.Info(name, "Chat Better stand-in", description, "1.0") { };
        this.lineInfo = lineInfo;
        this.factory = factory;
    }

    private boolean capture() {
        return TargetDataLine.class.isAssignableFrom(lineInfo.getLineClass());
    }

    @Override public Mixer.Info getMixerInfo() { return info; }
    @Override public Line.Info[] getSourceLineInfo() { return capture() ? new Line.Info[0] : new Line.Info[] {lineInfo}; }
    @Override public Line.Info[] getTargetLineInfo() { return capture() ? new Line.Info[] {lineInfo} : new Line.Info[0]; }
    @Override public Line.Info[] getSourceLineInfo(Line.Info want) { return capture() || !want.matches(lineInfo) ? new Line.Info[0] : new Line.Info[] {lineInfo}; }
    @Override public Line.Info[] getTargetLineInfo(Line.Info want) { return !capture() || !want.matches(lineInfo) ? new Line.Info[0] : new Line.Info[] {lineInfo}; }
    @Override public boolean isLineSupported(Line.Info want) { return want.matches(lineInfo); }
    @Override public int getMaxLines(Line.Info want) { return isLineSupported(want) ? AudioSystem.NOT_SPECIFIED : 0; }
    @Override public Line[] getSourceLines() { return capture() ? new Line[0] : lines.toArray(new Line[0]); }
    @Override public Line[] getTargetLines() { return capture() ? lines.toArray(new Line[0]) : new Line[0]; }

    @Override
    public Line getLine(Line.Info want) {
        if (!isLineSupported(want)) {
            throw new IllegalArgumentException(info.getName() + " has no line matching " + want);
        }
        return factory.apply(this, lineInfo);
    }

    // The device itself is always open and has no controls or synchronisation.
    @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronisation"); }
    @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("no synchronisation"); }
    @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    /**
     * The mixer reports open from the start and open and close do nothing, whereas a Java Sound
     * mixer reports closed until it is opened.
     */
    @Override public void open() { }
    @Override public void close() { }
    @Override public boolean isOpen() { return true; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type type) { return false; }
    @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls: " + type); }
    /**
     * Listeners added to the mixer are ignored and never receive events, unlike a Java Sound line,
     * which passes its events to its registered listeners.
     */
    @Override public void addLineListener(LineListener l) { }
    @Override public void removeLineListener(LineListener l) { }
}
