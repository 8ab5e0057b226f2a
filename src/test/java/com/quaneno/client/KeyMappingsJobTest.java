/*
 * Reads the controls listing printed at startup, from the mod's category header on, and checks
 * each of the 11 mappings under its translated name with its default key, plus the count so no
 * extra mapping passes unnoticed. It then binds three unbound actions, presses them in a world,
 * and checks the on-screen notices, the folder opener's log and that the toggled settings were
 * already saved to config.json.
 */
package com.quaneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the start: the 11 mappings under their translated names; the animation and folder keys once bound. */
class KeyMappingsJobTest {

    @TempDir
    Path dir;

    @Test
    void mappingsAreListedTranslatedAndTheBoundKeysActAndSave() throws Exception {
        Main host = new Main(dir);
        // Slicing from the category header keeps vanilla mappings out of the count; the mod's
        // entries are indented two spaces further than the header.
        String controls = host.output().substring(host.output().indexOf("[controls]   Chat Better"));
        List<String> expected = List.of("Record voice message (hold): V", "Emoji picker: B", "Attach file: N",
                "Paste image or files: (not bound)", "Open gallery: G", "Open Chat Better settings: (not bound)",
                "Open Chat Better folder: (not bound)", "Toggle chat animations: (not bound)", "Cycle animation style: (not bound)",
                "Scroll chat up: (not bound)", "Scroll chat down: (not bound)");
        for (String line : expected) assertTrue(controls.contains("[controls]     " + line + "\n"), line + " in\n" + controls);
        assertEquals(11, controls.lines().filter(l -> l.startsWith("[controls]     ")).count());

        host.run("join singleplayer");
        host.run("bind toggle_animations k");
        // The bind command accepts either an internal id, as on the lines around it, or the
        // translated name, as here.
        host.run("bind Cycle animation style l");
        host.run("bind open_folder o");
        host.run("key k");
        host.run("key l");
        String opened = host.run("key o");
        host.run("tick");
        String frame = host.run("frame");
        // One press of the cycle key moves from the default SLIDE_LEFT to SLIDE_RIGHT, the next
        // AnimStyle constant.
        assertTrue(frame.contains("\"[Chat Better] Chat animations off\"") && frame.contains("\"[Chat Better] Animation style: Slide right\""), frame);
        Path root = dir.resolve("Chat Better");
        assertTrue(opened.contains("opener] opening " + root), opened);
        JsonObject config = JsonParser.parseString(Files.readString(root.resolve("config.json"))).getAsJsonObject();
        // Both key actions have written the config file already, before any quit.
        assertEquals(false, config.get("animationsEnabled").getAsBoolean());
        assertEquals("SLIDE_RIGHT", config.get("animationStyle").getAsString());
        for (int i = 0; i < 400 && !host.output().contains("Emoji ready"); i++) host.run("tick");
        host.run("quit");
    }
}
