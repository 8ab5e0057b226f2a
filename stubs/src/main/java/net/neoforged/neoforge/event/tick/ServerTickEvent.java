package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's ServerTickEvent; the host posts {@link Post} after each server tick. */
public abstract class ServerTickEvent extends Event {

    public static class Post extends ServerTickEvent {
    }
}
