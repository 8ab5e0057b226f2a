/*
 * Opens the settings screen from each of its entries in a running client: the mods list, a key
 * bound during the run and the chat toolbar's gear. Settings are changed by clicking fixed screen
 * points, and both the drawn labels and the config.json written when Done is pressed are checked.
 * config() rereads the file on every call, so each assertion sees what was last saved. The last
 * part rejoins a server without the mod and checks the status that the first tab then reports.
 */
package com.quaneno.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the start: the mods list's Config button, the bound settings key and the toolbar gear open the settings screen. */
class SettingsJobTest {

    @TempDir
    Path dir;

    /**
     * Parses the saved file on every call instead of reading CBConfig, so only values actually
     * written to disk pass.
     */
    private JsonObject config() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("Chat Better/config.json"))).getAsJsonObject();
    }

    @Test
    void settingsChangeAndSaveTheConfigFromEveryEntry() throws Exception {
        Main host = new Main(dir);
        host.run("join modded");
        host.run("mods");
        String frame = host.run("frame");
        assertTrue(frame.contains("screen CBSettingsScreen") && frame.contains("\"Server with Chat Better\""), frame);
        assertTrue(frame.contains("\"Background: 50%\"") && frame.contains("\"History: 512 msgs\""), frame);
        // Nothing paints the background again over the header.
        assertTrue(frame.lastIndexOf("fill 0,0 427x240") < frame.indexOf("text 8,10"), frame);
        // Done untouched: opacity 130 stays 130, not its percent round trip.
        host.run("click 360 220");
        assertTrue(host.run("frame").contains("screen none"));
        // 130 of 255 is about 51%, shown as 50%. Converting that back would give 127.5, not 130,
        // so an untouched slider must leave the stored value alone.
        assertEquals(130, config().get("backgroundOpacity").getAsInt());
        assertEquals(512, config().get("maxStoredMessages").getAsInt());

        host.run("mods");
        // Between them these clicks turn animations off, change the style, change the speed
        // preset, move the opacity slider and turn player heads on, as the labels checked next
        // confirm.
        host.run("click 50 70");
        host.run("click 250 70");
        host.run("click 50 92");
        host.run("click 119 115");
        host.run("click 250 180");
        frame = host.run("frame");
        assertTrue(frame.contains("\"Animations: OFF\"") && frame.contains("\"Style: Slide right\"")
                && frame.contains("\"Speed: Slow\"") && frame.contains("\"Background: 70%\"")
                && frame.contains("\"Player heads: On\""), frame);
        // A tab switch before Done keeps the moved slider.
        host.run("click 60 45");
        host.run("click 360 220");
        JsonObject cfg = config();
        // The Slow preset writes both the duration and the half-life; 70% is stored as 178, since
        // 0.70 × 255 is 178.5.
        assertEquals(false, cfg.get("animationsEnabled").getAsBoolean());
        assertEquals("SLIDE_RIGHT", cfg.get("animationStyle").getAsString());
        assertEquals(520, cfg.get("animationDurationMs").getAsInt());
        assertEquals(120, cfg.get("repositionHalfLifeMs").getAsInt());
        assertEquals(178, cfg.get("backgroundOpacity").getAsInt());
        assertEquals("ON", cfg.get("showPlayerHeads").getAsString());

        // The settings key once bound; the Voice tab lists the stand-in's microphone.
        host.run("bind open_settings k");
        host.run("key k");
        host.run("release k");
        host.run("click 150 45");
        host.run("click 50 92");
        frame = host.run("frame");
        // The device name is cut short with dots on its button, while the full name is what gets
        // saved.
        assertTrue(frame.contains("\"Microphone: Stand-in M...\"") && frame.contains("\"Max length: 30 s\""), frame);
        host.run("click 360 220");
        assertEquals("Stand-in Microphone", config().get("voiceInputDevice").getAsString());

        // The toolbar gear; Rebuild emoji images, Open folder, and Done back to chat with the new emoji size.
        host.run("key t");
        // The gear is the seventh toolbar button. The next clicks pick a tab and press its two
        // action buttons, whose printed output is joined so both messages can be searched at once.
        host.run("click 107 219");
        host.run("click 200 45");
        host.run("click 50 92");
        String printed = host.run("click 250 92") + host.run("click 20 220");
        assertTrue(printed.contains("Emoji ready") && printed.contains("opening " + dir.resolve("Chat Better")), printed);
        assertTrue(host.run("frame").contains("\"Artwork source: Built-in artwork\""));
        host.run("click 360 220");
        assertTrue(host.run("frame").contains("screen ChatScreen"));
        // The emoji size changed on that tab is saved as 9.
        assertEquals(9, config().get("emojiSizePx").getAsInt());

        host.run("key escape");
        host.run("leave");
        // After leaving and joining a server without the mod, the first tab reports that
        // attachments stay local.
        host.run("join vanilla");
        host.run("mods");
        host.run("click 60 45");
        frame = host.run("frame");
        assertTrue(frame.contains("\"Server without Chat Better\"")
                && frame.contains("This server has no Chat Better - attachments stay on your machine."), frame);
        host.run("quit");
    }
}
