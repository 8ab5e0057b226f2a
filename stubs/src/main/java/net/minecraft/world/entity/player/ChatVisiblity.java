package net.minecraft.world.entity.player;

/** Stand-in for Minecraft's ChatVisiblity option values (the game's own spelling). */
public enum ChatVisiblity { FULL, SYSTEM, HIDDEN }
