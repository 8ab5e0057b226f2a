/*
 * Loads the mod into a temporary game folder once, then drives ServerConfig by writing
 * server-config.json by hand. Each test reads back both the loaded values and the file the loader
 * rewrites. The folder is created up front so a config can be written before anything starts. Each
 * test writes its own file first, so their order does not matter.
 */
package com.quaneno.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server start writes the folder and a clamped config; then the config's loading rules. */
class ServerStartTest {

    @TempDir
    static Path gameDir;
    static Path config;

    @BeforeAll
    static void load() throws Exception {
        ModLoader.load(gameDir, Dist.DEDICATED_SERVER);
        config = Files.createDirectories(gameDir.resolve("Chat Better")).resolve("server-config.json");
    }

    private static JsonObject written() throws Exception {
        return JsonParser.parseString(Files.readString(config)).getAsJsonObject();
    }

    @Test
    void serverStartWritesReadmeAndClampsHandEditedConfig() throws Exception {
        Files.writeString(config, "{\"maxImageKb\": 0, \"archiveUploads\": false}");

        // Starting the server loads the config, so the file written above is what it reads.
        new MinecraftServer(true).start();

        assertTrue(Files.exists(gameDir.resolve("Chat Better/README-server.txt")));
        JsonObject json = written();
        assertEquals(16, json.get("maxImageKb").getAsInt());
        assertEquals(false, json.get("archiveUploads").getAsBoolean());
        // Keys missing from the edited file are written back with their defaults.
        assertEquals(40, json.get("cooldownTicks").getAsInt());
        // The running config matches the rewritten file, so the clamp applies to what the mod
        // uses, not only to disk.
        assertEquals(16, ServerConfig.get().maxImageKb);
    }

    @Test
    void everyLimitIsClampedToItsBounds() throws Exception {
        Files.writeString(config, "{\"maxImageKb\": 100000, \"maxVideoKb\": 1, \"maxVoiceKb\": 99999,"
                + " \"cooldownTicks\": -5, \"chunksPerTick\": 0, \"radius\": -9, \"archiveMaxMb\": 999999}");
        ServerConfig cfg = ServerConfig.load();
        assertEquals(65536, cfg.maxImageKb);
        assertEquals(16, cfg.maxVideoKb);
        assertEquals(32768, cfg.maxVoiceKb);
        assertEquals(0, cfg.cooldownTicks);
        assertEquals(1, cfg.chunksPerTick);
        // A radius of -9 comes back as -1, the same value the defaults give below.
        assertEquals(-1, cfg.radius);
        assertEquals(102400, cfg.archiveMaxMb);
        // Clamped values are written back to the file too, not only held in memory.
        assertEquals(1, written().get("chunksPerTick").getAsInt());
    }

    @Test
    void brokenOrEmptyFileIsReplacedByDefaults() throws Exception {
        // A truncated object and an empty file both fall back to every default.
        for (String broken : new String[] {"{\"maxImageKb\": ", ""}) {
            Files.writeString(config, broken);
            ServerConfig cfg = ServerConfig.load();
            assertEquals(4096, cfg.maxImageKb, broken);
            assertEquals(-1, cfg.radius, broken);
            assertEquals(4096, written().get("maxImageKb").getAsInt(), broken);
        }
    }
}
