/*
 * Runs a client host, opens the gallery while it is empty, then has five other players send one
 * file each. It checks the rows the gallery draws as it is scrolled, filtered by its type tabs,
 * clicked to open and shift-clicked to delete. rows() ticks once and parses the next frame,
 * keeping text drawn at x 42 in either of two colours and extracting the quoted file name.
 * HistoryLog is read directly, both to wait for each transfer and to find the entries the clicks
 * act on.
 */
package com.quaneno.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneno.client.media.MediaFiles;
import com.quaneno.client.storage.HistoryLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the start: the gallery lists what was exchanged, filters, opens, deletes, marks and scrolls. */
class GalleryJobTest {

    @TempDir
    Path dir;
    /**
     * Shared with rows(), which runs commands on it; assigned at the start of the test.
     */
    Main host;

    /** The file names of the rows drawn in the next frame, top to bottom. */
    List<String> rows() {
        host.run("tick");
        // Only lines indented by two spaces with text at x 42 in one of the two colours count as
        // rows; the replacement keeps the last quoted string.
        return host.run("frame").lines().filter(l -> l.matches("  text 42,\\d+ #FF(E6E9EF|6C7A89) .*"))
                .map(l -> l.replaceAll(".*\"(.*)\"", "$1")).toList();
    }

    @Test
    void galleryListsFiltersOpensDeletesAndScrolls() throws Exception {
        host = new Main(dir);
        host.run("join singleplayer");
        host.run("key g");
        host.run("release g");
        assertTrue(host.run("frame").contains("\"Nothing here yet. Paste an image into chat, or drop a file on the window.\""));
        host.run("key escape");

        // Pairs of sender and file name. The type is taken from the characters after the first
        // two: a.png gives png, while notes.txt gives tes.txt and falls to the default branch,
        // which writes plain text.
        String[][] sent = {{"Alex", "a.png"}, {"Bob", "d.gif"}, {"Cara", "b.wav"}, {"Dan", "notes.txt"}, {"Eve", "e.png"}};
        for (String[] s : sent) {
            Path file = dir.resolve(s[1]);
            switch (s[1].substring(2)) {
                case "png" -> MediaFiles.png(file, 30, 20, false);
                case "gif" -> MediaFiles.gif(file, 24, 16, false);
                case "wav" -> MediaFiles.wav(file, 800);
                default -> Files.writeString(file, "hello");
            }
            // Each send must add exactly one history entry, so the target count is taken before
            // sending and the wait compares against it.
            int count = HistoryLog.entries().size() + 1;
            host.run("other " + s[0]);
            host.run("other " + s[0] + " send " + file);
            MediaFiles.tickUntil(host, () -> HistoryLog.entries().size() == count);
        }
        host.run("key g");
        host.run("release g");
        host.run("move 100 60");
        host.run("tick 5");
        String frame = host.run("frame");
        // Rows are newest first and only four are drawn, so a.png, sent first, is out of view
        // while the footer still counts all five items.
        assertEquals(List.of("e.png", "notes.txt", "b.wav", "d.gif"), rows());
        assertTrue(frame.contains("\"5 items  -  stored in Chat Better\"") && frame.contains("quaneno_thumb_")
                && frame.contains("\"click: open   -   shift+click: delete\""), frame);
        // The top row's detail line carries the sender, a date and time, the size in bytes and the
        // joined world's name.
        assertTrue(frame.matches("(?s).*\"Eve  -  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d  -  \\d+ B  -  singleplayer\".*"), frame);

        // One scroll step down shifts the list by one row, bringing a.png into view.
        host.run("scroll 200 100 -1");
        assertEquals(List.of("notes.txt", "b.wav", "d.gif", "a.png"), rows());
        // Scrolls back up past the top before the type tabs are tried.
        host.run("scroll 200 100 5");
        // Clicks on the tab row at y 28 filter by type: the gif, image and audio tabs in turn. The
        // click at x 17 must restore the full list, since the next step relies on notes.txt being
        // the second row.
        host.run("click 112 28");
        assertEquals(List.of("d.gif"), rows());
        host.run("click 54 28");
        assertEquals(List.of("e.png", "a.png"), rows());
        host.run("click 213 28");
        assertEquals(List.of("b.wav"), rows());
        host.run("click 17 28");

        // The second newest entry is notes.txt, drawn in the row the click at y 88 hits.
        HistoryLog.Entry notes = HistoryLog.entriesNewestFirst().get(1);
        assertTrue(host.run("click 100 88").contains("opener] opening " + notes.resolve()));
        // Deleting e.png on disk leaves its history entry, so its row stays and is labelled as
        // deleted.
        Files.delete(HistoryLog.entriesNewestFirst().get(0).resolve());
        assertEquals("e.png  (file deleted)", rows().get(0));

        // Shift+click below the drawn rows (above Done) touches nothing; on a row it deletes file and entry.
        host.run("key left_shift");
        host.run("click 100 200");
        // Still five entries, so the shift+click below the rows removed nothing.
        assertEquals(5, HistoryLog.entries().size());
        host.run("click 100 88");
        host.run("release left_shift");
        assertFalse(Files.exists(notes.resolve()));
        assertEquals(List.of("e.png  (file deleted)", "b.wav", "d.gif", "a.png"), rows());
        // The removal is also written to history.json in the Chat Better folder.
        assertFalse(Files.readString(dir.resolve("Chat Better/history.json")).contains("notes.txt"));
        host.run("quit");
    }
}
