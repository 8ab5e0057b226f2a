package net.minecraft.server.level;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ServerLevel: a dimension on the server, known by its name (no blocks or entities). */
public class ServerLevel extends Level {

    public ServerLevel(String name) {
        super(name);
    }
}
