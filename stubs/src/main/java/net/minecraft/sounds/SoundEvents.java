package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's SoundEvents: the game's sounds the mod plays. */
public final class SoundEvents {
    public static final SoundEvent EXPERIENCE_ORB_PICKUP =
            new SoundEvent(ResourceLocation.withDefaultNamespace("entity.experience_orb.pickup"));

    private SoundEvents() {}
}
