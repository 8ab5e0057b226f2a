/*
 * Stages attachments through each entry point of a running client: a window drop, Ctrl+V with a
 * copied image, a bound paste key with copied files, and the attach key's file dialog. After each,
 * it checks the tray and MediaImporter's staged list. One chip's remove button is clicked to drop
 * an entry. An oversized image is scaled down and converted, and a final drop past the limit
 * yields chat notices for the extra, the too-large and the unreadable files while the count stays
 * four.
 */
package com.quaneno.client.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneno.client.chat.CBChatManager;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the start: drop, Ctrl+V, the paste key and the attach key's file dialog stage files in the tray. */
class AttachJobTest {

    @TempDir
    Path dir;
    Main host;

    /**
     * Holds the staged list's lock while copying its labels, so the copy is not taken while the
     * list is being changed.
     */
    List<String> staged() {
        synchronized (MediaImporter.staged()) {
            return MediaImporter.staged().stream().map(MediaImporter.Pending::label).toList();
        }
    }

    @Test
    void filesAreStagedFromEveryEntryWithNoticesForWhatCannotBe() throws Exception {
        host = new Main(dir);
        host.run("join modded");
        Path a = MediaFiles.png(dir.resolve("a.png"), 8, 6, false);
        // Both paths go in one drop, and the png and the wav become two staged entries.
        host.run("drop " + a + " " + MediaFiles.wav(dir.resolve("b.wav"), 1500));
        MediaFiles.tickUntil(host, () -> staged().size() == 2);
        String frame = host.run("frame");
        assertTrue(frame.contains("screen ChatScreen") && frame.contains("\"Voice message  1s\"")
                && frame.contains("\"a.png  " + Files.size(a) + " B\"") && frame.contains("\"Press Enter to send\""), frame);

        // The first chip's X (its right-most 14 px); chips start at x 4 in the tray at y 196.
        String first = staged().get(0);
        // The chip's right edge is its start at x 4 plus the label width plus 24; aiming 7 px left
        // of it at y 203 lands in the middle of the close area.
        int right = 4 + net.minecraft.client.Minecraft.getInstance().font.width(first) + 24;
        host.run("click " + (right - 7) + " 203");
        assertEquals(1, staged().size());
        assertTrue(!staged().contains(first));

        host.run("copy image " + MediaFiles.png(dir.resolve("c.png"), 5, 5, false));
        host.run("key ctrl+v");
        MediaFiles.tickUntil(host, () -> staged().size() == 2);
        // Pasted image data has no file name, so it is labelled pasted-image.png followed by its
        // size.
        assertTrue(staged().get(1).startsWith("pasted-image.png  "));

        host.run("copy files " + MediaFiles.gif(dir.resolve("d.gif"), 24, 16, false));
        // The paste key is bound during the run; with files copied, it stages the file itself.
        host.run("bind paste_media p");
        host.run("key p");
        host.run("release p");
        MediaFiles.tickUntil(host, () -> staged().size() == 3);
        assertTrue(staged().get(2).startsWith("d.gif  "));

        // The attach key opens the OS dialog; the stand-in dialog program answers from the file the build names.
        Path big = dir.resolve("big.jpg");
        // A 3000 x 2000 image is staged scaled to 1280 wide and as a png: 2000 × 1280 / 3000 is
        // 853.3, kept as 853.
        ImageIO.write(new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "jpg", big.toFile());
        Path answer = Path.of(System.getenv("STANDIN_DIALOG_ANSWER"));
        // The dialog answers with the path written here; the file is deleted afterwards so later
        // dialogs get no answer.
        Files.writeString(answer, big + "\n");
        try {
            host.run("key n");
            host.run("release n");
            MediaFiles.tickUntil(host, () -> staged().size() == 4);
        } finally {
            Files.delete(answer);
        }
        MediaImporter.Pending shrunk = MediaImporter.staged().get(3);
        assertEquals("big.png", shrunk.fileName);
        assertEquals(1280, shrunk.width);
        assertEquals(853, shrunk.height);

        // Three more files on top of the four staged: one too many for the limit, huge.bin at 70
        // MB, and fake.png holding only text, each with its own notice.
        host.run("drop " + MediaFiles.png(dir.resolve("e.png"), 3, 3, false) + " "
                + MediaFiles.huge(dir.resolve("huge.bin"), 70) + " " + Files.writeString(dir.resolve("fake.png"), "not an image"));
        List<String> notices = List.of("[Chat Better] You can attach at most 4 files at once.",
                "[Chat Better] \"huge.bin\" is too large to attach (70.0 MB).",
                "[Chat Better] Could not read \"fake.png\" as an image.");
        // Waits until all three notices are among the chat messages, in any order.
        MediaFiles.tickUntil(host, () -> CBChatManager.messages().stream().map(m -> m.text.getString()).toList().containsAll(notices));
        assertEquals(4, staged().size());
        host.run("quit");
    }
}
