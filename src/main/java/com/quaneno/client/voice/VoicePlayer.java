package com.quaneno.client.voice;

import com.quaneno.QuaneNo;
import com.quaneno.client.media.LoadedMedia;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * Plays voice clips through {@code javax.sound.sampled}, one at a time.
 *
 * <p>Starting a clip replaces anything already playing.
 * {@code synchronized} on the whole class keeps the "one clip at a time"
 * invariant across the line listener callback and the callers.
 */
public final class VoicePlayer {

    private static Clip clip;
    private static LoadedMedia current;

    private VoicePlayer() {
    }

    // ---------------------------------------------------------------- playback

    /** Play, or stop if that clip is already playing. */
    public static synchronized void toggle(LoadedMedia media) {
        // A clip that is paused or has run to its end is not running, so toggling it plays it
        // again from the start instead of stopping.
        if (isPlaying(media)) {
            stop();
        } else {
            play(media);
        }
    }

    public static synchronized void play(LoadedMedia media) {
        // Stopping first keeps the one-clip rule even when the new media turns out to be
        // unplayable.
        stop();
        if (media == null || media.data == null) {
            return;
        }
        try (AudioInputStream in = AudioSystem.getAudioInputStream(
                new ByteArrayInputStream(media.data))) {
            Clip newClip = AudioSystem.getClip();
            newClip.open(in);
            // The listener runs on another thread and blocks on the class lock until play()
            // returns, so by the time it checks, clip already points at newClip.
            newClip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP) {
                    synchronized (VoicePlayer.class) {
                        // Only reset if this is still the clip we started; a
                        // stale STOP from an aborted play must not clobber a
                        // newer one.
                        if (clip == event.getLine()) {
                            releaseClip();
                        }
                    }
                }
            });
            newClip.start();
            clip = newClip;
            current = media;
        } catch (Exception e) {
            // Unreadable or unsupported audio is logged and skipped.
            QuaneNo.LOGGER.warn("Could not play voice message {}", media.header.fileName, e);
            releaseClip();
        }
    }

    /**
     * Stopping fires a STOP event, but releaseClip() clears clip first, so the listener's identity
     * check ignores that event.
     */
    public static synchronized void stop() {
        if (clip != null) {
            try {
                clip.stop();
            } catch (Throwable ignored) {
            }
        }
        releaseClip();
    }

    private static void releaseClip() {
        if (clip != null) {
            try {
                clip.close();
            } catch (Throwable ignored) {
            }
        }
        clip = null;
        current = null;
    }

    // ---------------------------------------------------------------- state

    public static synchronized boolean isPlaying(LoadedMedia media) {
        return clip != null && current == media && clip.isRunning();
    }

    /** 0..1 playback position of the given clip, or 0 if it is not the current one. */
    public static synchronized float progress(LoadedMedia media) {
        if (clip == null || current != media) {
            return 0f;
        }
        // An unknown length is reported as a negative value, which the check below treats as no
        // progress rather than dividing by it.
        long length = clip.getMicrosecondLength();
        if (length <= 0) {
            return 0f;
        }
        // Clamped because the position can slightly overshoot the reported length at the end.
        return Math.min(1f, (float) clip.getMicrosecondPosition() / length);
    }

}
