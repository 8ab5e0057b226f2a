package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for Minecraft's SoundManager: playing a sound prints it (there is no audio engine). */
public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundManager");

    public void play(SimpleSoundInstance sound) {
        LOGGER.info("Playing sound {} (volume {}, pitch {})", sound.getLocation(), sound.getVolume(), sound.getPitch());
    }
}
