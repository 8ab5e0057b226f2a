/*
 * Plays a session on a modded world with one modded and one vanilla player, sends an image with a
 * caption, receives a large GIF, then joins a vanilla world and sends again. It checks that the
 * sender's bubble is reused when the server echoes it, that vanilla players get a text line
 * instead, that received media shows progress, renders and is saved by type, and that without the
 * mod's server nothing leaves the machine. After quitting, it reads the client's history file and
 * the server's separate index from the same game folder.
 */
package com.quaneno.client.media;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneno.client.chat.CBChatManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the start: staged files go out with the caption, others receive them, received media is shown and saved. */
class SendReceiveJobTest {

    @TempDir
    Path dir;
    Main host;

    static List<LoadedMedia> media() {
        // Media of every chat message, in chat order.
        return CBChatManager.messages().stream().filter(m -> m.media != null).map(m -> m.media).toList();
    }

    @Test
    void attachmentsTravelThroughTheServerAndStayLocalWithoutIt() throws Exception {
        host = new Main(dir);
        host.run("join modded");
        host.run("other Alex modded");
        host.run("other Bob vanilla");
        host.run("drop " + MediaFiles.png(dir.resolve("a.png"), 8, 6, false));
        // Dropping a file stages it in the background, so the test ticks until something is staged
        // before sending.
        MediaFiles.tickUntil(host, MediaImporter::hasStaged);
        host.run("chat look");
        assertEquals(1, media().size(), "the own bubble shows at once");
        LoadedMedia mine = media().get(0);
        assertEquals("look", mine.header.caption);
        // The vanilla player gets a plain text line with the file name and the caption instead of
        // the media.
        MediaFiles.tickUntil(host, () -> host.output().contains("[chat -> Bob] <Steve> sent an image (a.png) «look»"));
        MediaFiles.tickUntil(host, () -> host.output().contains("[server -> Alex] quaneno:media_chunk_s2c"));
        assertTrue(host.output().contains("[server -> Steve] quaneno:media_start_s2c"));
        host.run("tick 5");
        // The echoed start from the server is matched to the existing bubble, so the list still
        // holds only the local one.
        assertEquals(List.of(mine), media(), "the server's echo reuses the bubble");
        assertTrue(Files.exists(mine.file) && mine.file.startsWith(dir.resolve("Chat Better/media/images")));

        // The noisy 400x300 frames make the GIF large, so it travels in many chunks and a frame
        // can be caught while it is still arriving.
        Path gif = MediaFiles.gif(dir.resolve("e.gif"), 400, 300, true);
        host.run("other Alex send " + gif + " \"from alex\"");
        MediaFiles.tickUntil(host, () -> host.run("frame").contains("\"receiving "));
        LoadedMedia got = media().get(1);
        assertEquals("Alex", got.header.senderName);
        // Caught mid-transfer, progress lies strictly between 0 and 1.
        assertTrue(got.progress > 0 && got.progress < 1);
        MediaFiles.tickUntil(host, () -> got.state == LoadedMedia.State.READY && host.run("frame").contains("\"GIF\""));
        assertEquals(3, got.frameCount());
        assertTrue(host.run("frame").contains("\"<Alex> from alex\""));
        // The saved copy has exactly the bytes that were sent.
        assertArrayEquals(Files.readAllBytes(gif), Files.readAllBytes(got.file));
        assertTrue(got.file.startsWith(dir.resolve("Chat Better/media/gifs")));

        host.run("join vanilla");
        host.run("drop " + MediaFiles.png(dir.resolve("v.png"), 4, 4, false));
        MediaFiles.tickUntil(host, MediaImporter::hasStaged);
        host.run("chat here");
        // On the vanilla server the new bubble is the only media in chat.
        assertEquals(1, media().size());
        MediaFiles.tickUntil(host, () -> CBChatManager.messages().stream().anyMatch(m -> m.text != null && m.text.getString().equals(
                "This server does not have Chat Better, so that attachment stayed on your machine. It is saved in your Chat Better folder.")));
        host.run("quit");
        String history = Files.readString(dir.resolve("Chat Better/history.json"));
        // The client's history records file names only; "players/" paths belong to the server's
        // own index.
        assertTrue(history.contains("\"fileName\": \"a.png\"") && history.contains("\"fileName\": \"e.gif\"")
                && history.contains("\"fileName\": \"v.png\"") && !history.contains("players/"), history);
        // The server, in the same game folder, keeps its own index.
        String archive = Files.readString(dir.resolve("Chat Better/server-history.json"));
        // The server files each attachment under the sending player's name and a folder for its
        // type.
        assertTrue(archive.contains("\"path\": \"players/Steve/images/") && archive.contains("\"path\": \"players/Alex/gifs/"), archive);
    }
}
