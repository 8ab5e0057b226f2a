/*
 * Starts a headless host over a folder holding an out-of-range config, then checks the startup
 * log, the created subfolders and README, and that the config was rewritten clamped and completed
 * with defaults. It ticks until both background jobs, the clipboard probe and the emoji warm-up,
 * have logged, and checks that more than 50 emoji PNGs were cached. After quitting it writes
 * truncated JSON and loads CBConfig directly to see the defaults returned and saved back.
 */
package com.quaneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaneno.client.config.CBConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the start: the folder layout, the clamped config, the drop handler, the clipboard state and the emoji cache. */
class ClientSetupJobTest {

    @TempDir
    Path dir;

    @Test
    void clientSetupLaysOutTheFolderClampsTheConfigAndWarmsTheEmojiCache() throws Exception {
        Path root = dir.resolve("Chat Better");
        Files.createDirectories(root);
        // 99 lies outside the emoji size range and is saved as 32; the three-digit colour is
        // zero-padded on the left into #000ABC, not doubled digit by digit.
        Files.writeString(root.resolve("config.json"), "{\"emojiSizePx\": 99, \"mentionColor\": \"abc\"}");

        Main host = new Main(dir);
        String log = host.output();
        assertTrue(log.contains("Chat Better client ready. Folder: " + root), log);
        assertTrue(log.contains("a drop callback is set on the game window"), log);
        assertFalse(log.contains("Could not install the drag and drop handler"), log);
        for (String part : List.of("media/images", "media/gifs", "media/videos", "media/voice", "media/files", "emoji", "outgoing")) {
            assertTrue(Files.isDirectory(root.resolve(part)), part);
        }
        assertTrue(Files.isRegularFile(root.resolve("README.txt")));

        JsonObject config = JsonParser.parseString(Files.readString(root.resolve("config.json"))).getAsJsonObject();
        assertEquals(32, config.get("emojiSizePx").getAsInt());
        assertEquals("#000ABC", config.get("mentionColor").getAsString());
        assertEquals("SLIDE_LEFT", config.get("animationStyle").getAsString(), "missing fields are written with their defaults");

        // The clipboard probe and the emoji warm-up run in the background; the game keeps ticking.
        for (int i = 0; i < 400 && !(host.output().contains("Clipboard paste: ") && host.output().contains("Emoji ready")); i++) {
            host.run("tick");
        }
        // AWT must not be in headless mode here, because headless AWT has no system clipboard.
        assertTrue(host.output().contains("Clipboard paste: available (awt headless=false)"), host.output());
        try (Stream<Path> files = Files.list(root.resolve("emoji"))) {
            assertTrue(files.filter(f -> f.toString().endsWith(".png")).count() > 50);
        }
        host.run("quit");

        // A broken file is replaced by the defaults.
        Files.writeString(root.resolve("config.json"), "{ \"emojiSizePx\": ");
        // The load falls back to the defaults on the broken file (emoji size 10) and also writes
        // them to disk, as the next line checks.
        assertEquals(10, CBConfig.load().emojiSizePx);
        assertEquals(10, JsonParser.parseString(Files.readString(root.resolve("config.json"))).getAsJsonObject().get("emojiSizePx").getAsInt());
    }
}
