package net.minecraft.world.level;

/** Stand-in for Minecraft's Level: only a world's identity (no blocks or entities here). */
public class Level {
    private final String name;

    public Level(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
