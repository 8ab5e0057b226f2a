/*
 * Drives a whole client session through text commands sent to a Main host and checks emoji support
 * end to end. A config file written before start excludes one code. The test then ticks until the
 * host prints that emoji is ready, inspects the cache folder, opens the picker with a key,
 * switches tabs, clicks an emoji, closes the picker two ways and finally sends chat text. Every
 * check reads the string returned by a frame command, matching screen names, quoted labels and
 * dynamic texture names in it.
 */
package com.quaneno.client.emoji;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the start: the picker key, tabs, a click that types the code, closing; built-in artwork, aliases and exclusions in chat. */
class EmojiJobTest {

    @TempDir
    Path dir;

    @Test
    void pickerTypesCodesAndChatDrawsAliasesButNotExcludedCodes() throws Exception {
        // The config must exist before the host starts, so the exclusion of grin is in force when
        // the cache and picker are built.
        Path folder = Files.createDirectories(dir.resolve("Chat Better"));
        Files.writeString(folder.resolve("config.json"), "{\"emojiExcludedCodes\": [\"grin\"]}");
        Main host = new Main(dir);
        host.run("join modded");
        // Ticks at most 200 times; if readiness never arrives the loop simply ends and the cache
        // assertions below fail instead of hanging.
        for (int i = 0; i < 200 && !host.output().contains("Emoji ready"); i++) {
            host.run("tick");
        }
        // No COLR font here: the cache holds the built-in artwork.
        assertEquals("Built-in artwork", Files.readString(folder.resolve("emoji/source.txt")).trim());
        assertTrue(Files.exists(folder.resolve("emoji/joy.png")));

        host.run("key b");
        host.run("release b");
        String frame = host.run("frame");
        assertTrue(frame.contains("screen ChatScreen") && frame.contains("\"Smileys\"") && frame.contains("\"Nature\""), frame);
        assertTrue(frame.contains("texture 10,122 10x10 minecraft:dynamic/quaneno_emoji_smile_"), frame);
        assertFalse(frame.contains("quaneno_emoji_grin_"), "excluded codes are not offered");

        // Switches the picker to another tab, whose first cell is then the heart artwork.
        host.run("click 100 107");
        frame = host.run("frame");
        assertTrue(frame.contains("texture 10,122 10x10 minecraft:dynamic/quaneno_emoji_heart_"), frame);
        // Clicking that first cell types its code into the input line rather than sending it.
        host.run("click 20 125");
        assertTrue(host.run("frame").contains("text 4,228 #FFE0E0E0 \":heart:\""));

        host.run("key escape");
        frame = host.run("frame");
        assertTrue(frame.contains("screen ChatScreen") && !frame.contains("\"Hearts\""), frame);
        host.run("key b");
        assertTrue(host.run("frame").contains("\"Hearts\""));
        host.run("click 400 20");
        assertFalse(host.run("frame").contains("\"Hearts\""), "a click outside closes the picker");

        // This is appended to the :heart: already typed. The sent line therefore holds heart, lol
        // drawn with joy's artwork because it is an alias, and grin left as plain text because it
        // is excluded.
        host.run("type and :lol: :grin:");
        host.run("key enter");
        // Advances two ticks after Enter before the chat frame is read.
        host.run("tick 2");
        frame = host.run("frame");
        assertTrue(frame.contains("quaneno_emoji_heart_") && frame.contains("quaneno_emoji_joy_"), frame);
        assertTrue(frame.contains(":grin:"), frame);
        host.run("quit");
    }
}
