package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's ServerStartedEvent: the server finished starting. */
public class ServerStartedEvent extends Event {
}
