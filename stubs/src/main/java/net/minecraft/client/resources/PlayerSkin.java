package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's PlayerSkin: the skin texture (a 64x64 sheet in the game). */
public record PlayerSkin(ResourceLocation texture) {}
