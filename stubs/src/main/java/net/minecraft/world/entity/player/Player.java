package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Player: a profile (id and name) in a level; the client's local player too. */
public class Player {
    private final GameProfile profile;
    private final Level level;

    public Player(Level level, GameProfile profile) {
        this.level = level;
        this.profile = profile;
    }

    public UUID getUUID() { return profile.getId(); }

    public GameProfile getGameProfile() { return profile; }

    public Level level() { return level; }
}
