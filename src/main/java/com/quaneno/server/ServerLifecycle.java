package com.quaneno.server;

import com.quaneno.QuaneNo;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Set everything up when a server starts, and write the archive index out
 * when it stops.
 */
public final class ServerLifecycle {

    private ServerLifecycle() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Force creation of the folder and README right away, so an admin
        // opening it for the first time is greeted by explanations.
        ServerPaths.root();
        ServerPaths.writeReadmeIfMissing();
        // Re-reads the config on every server start, because the cached instance is static and
        // outlives a single server.
        ServerConfig.reload();

        ServerConfig cfg = ServerConfig.get();
        QuaneNo.LOGGER.info("Chat Better server ready. Folder: {} (attachments {}, archive {})",
                ServerPaths.root(),
                cfg.enableMedia ? "on" : "off",
                cfg.archiveUploads ? "on" : "off");
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Writes pending index entries; this does nothing if no upload was added since the last
        // flush.
        ServerArchive.flush();
    }
}
