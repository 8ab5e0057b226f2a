package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's ClientTickEvent: posted each client tick (20 a second); Post after the tick's work. */
public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {}
}
