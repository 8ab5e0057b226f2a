/*
 * Opens chat in a running client and checks the toolbar: icon order and positions, each button's
 * tooltip, and what each of the seven buttons does when clicked. For the file and clipboard
 * buttons it waits on the import queue. It then sets CBConfig's placement fields directly and
 * reopens or ticks chat to see the row move to the top, disappear, or drop the buttons that media
 * being off disables. icons() parses frame lines, and buttonAt() turns a button index and row top
 * into a point inside that button.
 */
package com.quaneno.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneno.client.config.CBConfig;
import com.quaneno.client.config.ToolbarPosition;
import com.quaneno.client.media.MediaFiles;
import com.quaneno.client.media.MediaImporter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the start: the chat toolbar's seven buttons, their tooltips and actions, its placements. */
class ToolbarJobTest {

    /**
     * Icon names in the left-to-right order of the buttons, compared with the textures drawn.
     */
    static final List<String> ICONS = List.of("smile", "clip", "clipboard", "mic", "camera", "folder", "gear");

    @TempDir
    Path dir;
    Main host;

    /** The icons the last frame drew, left to right, and their top edge. */
    List<String> icons(String frame) {
        // The second token of each matching line is its x,y origin, and the regex pulls the icon
        // name out of the texture name, giving for example "6,214 smile".
        return frame.lines().filter(l -> l.contains("quaneno_emoji_")).map(l -> l.trim().split(" ")[1] + " "
                + l.replaceAll(".*quaneno_emoji_(\\w+)_\\d+ .*", "$1")).toList();
    }

    String buttonAt(int i, int y) {
        // Buttons are 16 px apart starting at x 4, and 7 is added to both coordinates to aim
        // inside one; button 2 on row 212 gives 43 219.
        return (4 + i * 16 + 7) + " " + (y + 7);
    }

    @Test
    void buttonsShowTipsDoTheirActionsAndFollowThePlacementSettings() throws Exception {
        host = new Main(dir);
        host.run("join singleplayer");
        host.run("chat");
        List<String> drawn = icons(host.run("frame"));
        for (int i = 0; i < 7; i++) {
            // Icons are drawn at x 6, 22, 38 and so on, on row 214.
            assertEquals((6 + i * 16) + ",214 " + ICONS.get(i), drawn.get(i));
        }
        List<String> tips = List.of("Emoji picker", "Attach a file", "Paste image from clipboard", "Hold the voice key to record",
                "Media gallery", "Open the Chat Better folder", "Chat Better settings");
        for (int i = 0; i < 7; i++) {
            // Hovering each button must show its tooltip anchored at that same point.
            host.run("move " + buttonAt(i, 212));
            assertTrue(host.run("frame").contains("tooltip " + buttonAt(i, 212).replace(' ', ',') + " \"" + tips.get(i) + "\""));
        }

        host.run("click " + buttonAt(0, 212));
        assertTrue(EmojiPickerOverlay.isVisible());
        host.run("click " + buttonAt(0, 212));
        assertFalse(EmojiPickerOverlay.isVisible());

        // The file dialog takes its reply from the file this environment variable names. Writing
        // the wav path there makes the attach button pick that file; the reply is deleted
        // afterwards so no later dialog reuses it.
        Path answer = Path.of(System.getenv("STANDIN_DIALOG_ANSWER"));
        Files.writeString(answer, MediaFiles.wav(dir.resolve("memo.wav"), 1200) + "\n");
        try {
            host.run("click " + buttonAt(1, 212));
            MediaFiles.tickUntil(host, () -> MediaImporter.staged().size() == 1);
        } finally {
            Files.delete(answer);
        }
        // A copied image is staged under a fixed name, not the name of the file it came from.
        host.run("copy image " + MediaFiles.png(dir.resolve("c.png"), 6, 6, false));
        host.run("click " + buttonAt(2, 212));
        MediaFiles.tickUntil(host, () -> MediaImporter.staged().size() == 2);
        assertEquals("pasted-image.png", MediaImporter.staged().get(1).fileName);
        host.run("click " + buttonAt(3, 212));
        assertTrue(host.run("frame").contains("screen ChatScreen"), "the mic button is only a hint");
        assertTrue(host.run("click " + buttonAt(5, 212)).contains("opener] opening " + dir.resolve("Chat Better")));
        host.run("click " + buttonAt(4, 212));
        assertTrue(host.run("frame").contains("screen GalleryScreen"));
        host.run("key escape");
        // Chat is reopened after leaving the gallery so the gear can be clicked.
        host.run("chat");
        host.run("click " + buttonAt(6, 212));
        assertTrue(host.run("frame").contains("screen CBSettingsScreen"));
        host.run("key escape");

        // The placement and visibility settings, as the settings screen sets them.
        CBConfig config = CBConfig.get();
        // Set on the shared config instance; the next chat opening reads it.
        config.toolbarPosition = ToolbarPosition.TOP_LEFT;
        host.run("chat");
        String frame = host.run("frame");
        assertEquals("6,6 smile", icons(frame).get(0));
        // With the row at the top, the tray holding the staged voice message is drawn below it.
        assertTrue(frame.contains("text 18,23 #FFE6E9EF \"Voice message  1s\""), "the tray sits under the row");
        // Row top 4 targets the gallery button in the top row.
        host.run("click " + buttonAt(4, 4));
        assertTrue(host.run("frame").contains("screen GalleryScreen"));
        host.run("key escape");

        config.toolbarPosition = ToolbarPosition.HIDDEN;
        host.run("chat");
        assertEquals(List.of(), icons(host.run("frame")));
        // A tick is enough for the open chat screen to pick up the changed fields. With media off,
        // only three buttons remain while disabled buttons are hidden, and all seven return once
        // hiding is turned off.
        config.toolbarPosition = ToolbarPosition.ABOVE_INPUT;
        config.mediaEnabled = false;
        host.run("tick");
        assertEquals(List.of("6,214 smile", "22,214 folder", "38,214 gear"), icons(host.run("frame")));
        config.hideDisabledButtons = false;
        host.run("tick");
        assertEquals(7, icons(host.run("frame")).size());
        host.run("quit");
    }
}
