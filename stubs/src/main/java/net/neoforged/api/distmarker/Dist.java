package net.neoforged.api.distmarker;

/** Stand-in for NeoForge's Dist: which kind of game this is. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
