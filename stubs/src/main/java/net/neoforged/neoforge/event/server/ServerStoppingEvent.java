package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's ServerStoppingEvent: the server is about to stop. */
public class ServerStoppingEvent extends Event {
}
