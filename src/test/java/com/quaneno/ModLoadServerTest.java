/*
 * Loads the mod as a dedicated server and checks that only the common entry class is built. It
 * then gathers every registered payload into a map from id to whether it travels toward the
 * server, and compares that map with the exact expected set. Each payload must also be marked
 * optional.
 */
package com.quaneno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On a dedicated server: the host builds the common entry class only and the mod registers its payloads. */
class ModLoadServerTest {

    @TempDir
    Path gameDir;

    @Test
    void dedicatedServerLoadsCommonEntryAndRegistersPayloads() throws Exception {
        ModLoader.load(gameDir, Dist.DEDICATED_SERVER);

        ModContainer mod = ModList.get().getModContainerById(QuaneNo.MOD_ID).orElseThrow();
        // QuaneNoClient is dist = CLIENT, so only QuaneNo is built here.
        assertEquals(1, mod.entrypoints.size());
        assertInstanceOf(QuaneNo.class, mod.entrypoints.get(0));

        // A TreeMap keeps the ids sorted, so a failure message lists them in a stable order; Map
        // equality ignores order, so only readability depends on this.
        Map<String, Boolean> toServer = new TreeMap<>();
        NetworkRegistry.registrations().forEach(r -> {
            toServer.put(r.type().id().toString(), r.toServer());
            assertTrue(r.optional(), "payloads are optional so vanilla peers can connect");
        });
        // Two ids go client to server (media start and chunk) and three go server to client; an
        // extra, missing or reversed payload breaks the equality.
        assertEquals(Map.of("quaneno:media_start", true, "quaneno:media_chunk", true,
                "quaneno:media_start_s2c", false, "quaneno:media_chunk_s2c", false, "quaneno:media_reject", false), toServer);
    }
}
