package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Locale;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's PlayerInfo: a player-list entry with its skin (named after the player here). */
public class PlayerInfo {
    private final GameProfile profile;
    private final PlayerSkin skin;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
        this.skin = new PlayerSkin(ResourceLocation.withDefaultNamespace("skins/" + profile.getName().toLowerCase(Locale.ROOT)));
    }

    public GameProfile getProfile() { return profile; }

    public PlayerSkin getSkin() { return skin; }
}
