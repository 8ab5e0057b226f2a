// Stand-in for the OS's sound devices: lists a microphone (file-fed, see MicLine) and a speaker
// (see SpeakerClip) to Java Sound, through META-INF/services/javax.sound.sampled.spi.MixerProvider.
package standin.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class StandinMixerProvider extends MixerProvider {

    private static final int ANY = AudioSystem.NOT_SPECIFIED;
    private static final AudioFormat.Encoding SIGNED = AudioFormat.Encoding.PCM_SIGNED;

    /** The same two devices for every provider instance Java Sound makes. */
    static final StandinMixer MICROPHONE = new StandinMixer("Stand-in Microphone", "streams the file named by standin.mic",
            new DataLine.Info(TargetDataLine.class, new AudioFormat[] {
                    new AudioFormat(SIGNED, ANY, 16, 1, 2, ANY, false), new AudioFormat(SIGNED, ANY, 16, 1, 2, ANY, true),
                    new AudioFormat(SIGNED, ANY, 16, 2, 4, ANY, false), new AudioFormat(SIGNED, ANY, 16, 2, 4, ANY, true)},
                    ANY, ANY),
            MicLine::new);
    static final StandinMixer SPEAKER = new StandinMixer("Stand-in Speaker", "plays clips silently for their length",
            new DataLine.Info(Clip.class, new AudioFormat[] {
                    new AudioFormat(SIGNED, ANY, 16, ANY, ANY, ANY, false), new AudioFormat(SIGNED, ANY, 16, ANY, ANY, ANY, true),
                    new AudioFormat(SIGNED, ANY, 8, ANY, ANY, ANY, false), new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, 8, ANY, ANY, ANY, false)},
                    ANY, ANY),
            SpeakerClip::new);

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {MICROPHONE.getMixerInfo(), SPEAKER.getMixerInfo()};
    }

    /** A null info asks for this provider's default device, the speaker. */
    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(SPEAKER.getMixerInfo())) {
            return SPEAKER;
        }
        if (info.equals(MICROPHONE.getMixerInfo())) {
            return MICROPHONE;
        }
        throw new IllegalArgumentException("no such stand-in device: " + info);
    }
}
