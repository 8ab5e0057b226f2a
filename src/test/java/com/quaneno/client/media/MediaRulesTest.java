/*
 * Starts one client in a modded world and shares it, through the static host and temp folder,
 * across all tests, along with process-wide state such as ClientMedia, MediaImporter's staged
 * list, CBConfig and HistoryLog. Each test calls a piece of the attachment pipeline directly
 * (MediaReceiver callbacks, MediaImporter staging, MediaStore.archive) and waits for background
 * work by ticking the host through tickUntil. Results are read back from the chat list through
 * chat(), from the host's console output, or from files and history entries. Because that state is
 * shared, the staging tests clear the staged list first, and the archive test turns its config
 * flag back on at the end.
 */
package com.quaneno.client.media;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneno.client.chat.CBChatManager;
import com.quaneno.client.config.CBConfig;
import com.quaneno.client.storage.HistoryLog;
import com.quaneno.client.storage.MediaStore;
import com.quaneno.media.MediaHeader;
import com.quaneno.media.MediaType;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of the attachment pipeline on a client in a world: reassembly, refusals, staging, the local archive. */
class MediaRulesTest {

    /**
     * Static, so every test in the class sees the same folder, which is also the game folder the
     * host starts in; files written by one test stay there for the next.
     */
    @TempDir
    static Path dir;
    static Main host;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("Chat Better"));
        // Written before the host is created so the world it joins reads a 16 KB image cap; the
        // refusal test depends on that limit.
        Files.writeString(dir.resolve("Chat Better/server-config.json"), "{\"maxImageKb\": 16}");
        host = new Main(dir);
        host.run("join modded");
    }

    @AfterAll
    static void stop() {
        host.run("quit");
    }

    static void tickUntil(BooleanSupplier done) {
        // Passes the shared host along, so a timeout fails with the host's whole output as the
        // message.
        MediaFiles.tickUntil(host, done);
    }

    static List<String> chat() {
        // Messages without text become "" so the contains and containsAll checks never touch a
        // null.
        return CBChatManager.messages().stream().map(m -> m.text == null ? "" : m.text.getString()).toList();
    }

    static byte[] bytes(String s) {
        // US-ASCII gives one byte per character, so each chunk's length equals its string's
        // length.
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void chunksReassembleInAnyOrderWhileRepeatsStrayIndicesAndOverrunsAreDropped() {
        // Declares 10 bytes in 3 chunks; the chunks sent below are 4, 4 and 2 bytes long, which
        // add up to exactly 10.
        MediaHeader header = new MediaHeader(UUID.randomUUID(), MediaType.FILE, "n.txt", 10, 3, "", 0, 0, 0);
        header.senderName = "Alex";
        MediaReceiver.onStart(header);
        LoadedMedia media = ClientMedia.get(header.mediaId);
        // Chunk 2 arrives first; the repeat of index 2, index 3 (past the last chunk) and index -1
        // are all ignored, so 1 of 3 chunks counts and progress is 1/3.
        MediaReceiver.onChunk(header.mediaId, 2, bytes("89"));
        MediaReceiver.onChunk(header.mediaId, 2, bytes("xx"));
        MediaReceiver.onChunk(header.mediaId, 3, bytes("yy"));
        MediaReceiver.onChunk(header.mediaId, -1, bytes("zz"));
        assertEquals(1 / 3f, media.progress, 1e-6);
        assertEquals(LoadedMedia.State.TRANSFERRING, media.state);
        MediaReceiver.onChunk(header.mediaId, 0, bytes("0123"));
        MediaReceiver.onChunk(header.mediaId, 1, bytes("4567"));
        // Chunks are placed by index rather than arrival order: "0123" + "4567" + "89".
        assertArrayEquals(bytes("0123456789"), media.data);
        // The READY state is set on a later tick, not inside onChunk, so the test has to tick
        // before the late chunk.
        tickUntil(() -> media.state == LoadedMedia.State.READY);
        MediaReceiver.onChunk(header.mediaId, 1, bytes("late"));
        assertArrayEquals(bytes("0123456789"), media.data, "a finished transfer takes no more chunks");

        // Declares 5 bytes in 2 chunks, but the chunks sent add up to 4 + 2 = 6.
        MediaHeader liar = new MediaHeader(UUID.randomUUID(), MediaType.FILE, "l.txt", 5, 2, "", 0, 0, 0);
        MediaReceiver.onStart(liar);
        LoadedMedia lied = ClientMedia.get(liar.mediaId);
        MediaReceiver.onChunk(liar.mediaId, 0, bytes("1234"));
        MediaReceiver.onChunk(liar.mediaId, 1, bytes("56"));
        // After the 2-byte chunk overran the size, even this 1-byte retry, which would fit
        // exactly, does not finish the transfer; progress stays at chunk 0's 1 of 2.
        MediaReceiver.onChunk(liar.mediaId, 1, bytes("5"));
        assertEquals(LoadedMedia.State.TRANSFERRING, lied.state, "past its declared size the transfer is dropped");
        assertEquals(0.5f, lied.progress);

        UUID empty = UUID.randomUUID();
        // A header with 0 bytes and 0 chunks registers no media at all.
        MediaReceiver.onStart(new MediaHeader(empty, MediaType.FILE, "e.txt", 0, 0, "", 0, 0, 0));
        assertFalse(ClientMedia.has(empty));
    }

    @Test
    void refusalsRemoveTheirBubbleWithTheReasonAndTheSizeOnlyWhenTooBig() throws Exception {
        MediaImporter.clearStaged();
        for (String name : List.of("noise.png", "ok.png", "ok2.png")) {
            int staged = MediaImporter.staged().size();
            // The first file, staged when the list is empty, is a 100x100 noisy PNG over the 16 KB
            // cap; the next two are plain 5x5 and 6x6 images (4 plus the staged count).
            int side = staged == 0 ? 100 : 4 + staged;
            MediaImporter.stageFile(MediaFiles.png(dir.resolve(name), side, side, staged == 0));
            // Waits for each background import before staging the next, so list order matches name
            // order and index 0 below is the noisy image.
            tickUntil(() -> MediaImporter.staged().size() == staged + 1);
        }
        int noiseBytes = MediaImporter.staged().get(0).data.length;
        // Sends all three staged attachments with one chat line; the local bubbles appear before
        // any server reply.
        host.run("chat three");
        assertTrue(chat().containsAll(List.of("<Steve> three", "<Steve> sent an image")), chat().toString());
        // Two of the three sends are refused, each with its own notice, one for size and one for
        // the cooldown.
        tickUntil(() -> chat().stream().filter(s -> s.startsWith("Attachment not sent")).count() == 2);
        // noise.png is over the server's 16 KB; ok.png goes; ok2.png starts within the server's cooldown.
        assertTrue(chat().contains("Attachment not sent: the file is larger than this server allows (noise.png is "
                + MediaStore.humanSize(noiseBytes) + ")"), chat().toString());
        assertTrue(chat().contains("Attachment not sent: you are sending too fast, wait a moment"), chat().toString());
        // A refused attachment loses its outgoing bubble, so only the accepted image keeps one.
        assertEquals(List.of("ok.png"), CBChatManager.messages().stream().filter(m -> m.media != null && m.media.outgoing)
                .map(m -> m.media.header.fileName).toList());
        // The -1 limit keeps trailing empty pieces, so pieces minus one counts each occurrence:
        // exactly one media start came back to the local player.
        assertEquals(1, host.output().split("server -> Steve\\] quaneno:media_start_s2c", -1).length - 1);
    }

    @Test
    void stagingShrinksAndReencodesImagesKeepsGifBytesAndLabelsChips() throws Exception {
        MediaImporter.clearStaged();
        BufferedImage wide = new BufferedImage(3000, 1000, BufferedImage.TYPE_INT_RGB);
        MediaImporter.stageImage(wide, "photo.JPG");
        MediaImporter.Pending photo = MediaImporter.staged().get(0);
        assertEquals("photo.png", photo.fileName);
        // The 3000x1000 image is scaled so its width equals the configured upload maximum; 427 is
        // a third of that width, keeping the 3:1 shape, rounded.
        assertEquals(CBConfig.get().uploadMaxDimension, photo.width);
        assertEquals(427, photo.height);
        // Bytes 1 to 3 of a PNG signature spell "PNG", showing the image was re-encoded, which is
        // also why the name's extension became .png.
        assertEquals("PNG", new String(photo.data, 1, 3, StandardCharsets.US_ASCII));

        Path gif = MediaFiles.gif(dir.resolve("anim.gif"), 24, 16, false);
        MediaImporter.stageFile(gif);
        tickUntil(() -> MediaImporter.staged().size() == 2);
        MediaImporter.Pending anim = MediaImporter.staged().get(1);
        // The GIF's bytes are staged unchanged, with no re-encoding of its frames.
        assertArrayEquals(Files.readAllBytes(gif), anim.data);
        assertEquals("anim.gif  " + MediaStore.humanSize(anim.data.length), anim.label());

        // 2999 ms is shown as 2s, so the duration is cut down to whole seconds.
        assertEquals("Voice message  2s", new MediaImporter.Pending(new byte[1], MediaType.VOICE, "v.wav", 0, 0, 2999).label());
        String longName = "a-very-long-holiday-picture-name.png";
        // The name keeps its first 10 characters and its last 9 ("-name.png") around "..."; 1536
        // bytes is 1536 / 1024 = 1.5 KB.
        assertEquals("a-very-lon...-name.png  1.5 KB",
                new MediaImporter.Pending(new byte[1536], MediaType.IMAGE, longName, 0, 0, 0).label());

        MediaImporter.stageVoice(new byte[10], 1000);
        MediaImporter.stageVoice(new byte[10], 1000);
        MediaImporter.stageVoice(new byte[10], 1000);
        // Two items were already staged, so only two of the three voice clips fit; the third is
        // refused and the list stops at 4.
        assertEquals(4, MediaImporter.staged().size());
        host.run("tick");
        // The notice about the refused clip only reaches chat after a tick.
        assertEquals("[Chat Better] You can attach at most 4 files at once.", chat().get(chat().size() - 1));
        // Cleared so later tests, which share the importer, start with nothing staged.
        MediaImporter.clearStaged();
    }

    @Test
    void archivedFilesGetUniqueNamesAndOneHistoryEntryEach() throws Exception {
        MediaHeader header = new MediaHeader(UUID.randomUUID(), MediaType.VOICE, "memo.wav", 3, 1, "hi", 0, 0, 1500);
        header.senderName = "Alex";
        Path first = MediaStore.archive(header, new byte[] {1, 2, 3}, false);
        Path second = MediaStore.archive(header, new byte[] {4, 5, 6}, false);
        // The same header archived twice still gets two distinct paths, and the first file keeps
        // its own bytes.
        assertNotEquals(first, second);
        // A timestamp down to the second, then the file name; the "1_" prefix appears when the
        // same name was already taken in that second, so it is optional for the case where the
        // second call falls in a new second.
        assertTrue(second.getFileName().toString().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_(1_)?memo\\.wav"), second.toString());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(first));

        // Newest first, so entry 0 belongs to the second archive call.
        HistoryLog.Entry e = HistoryLog.entriesNewestFirst().get(0);
        // The logged path is relative and sorted by type into the voice folder.
        assertEquals("media/voice/" + second.getFileName(), e.path);
        assertEquals("Alex hi VOICE 3 1500 localhost false",
                String.join(" ", e.senderName, e.caption, e.type, "" + e.bytes, "" + e.durationMs, e.server, "" + e.outgoing));
        assertTrue(e.timestamp > 0, "a header without a time is logged at the time of archiving");

        CBConfig.get().archiveIncoming = false;
        int before = HistoryLog.entries().size();
        // With saving of incoming media switched off, archive writes nothing, returns null and
        // adds no history entry.
        assertNull(MediaStore.archive(header, new byte[] {7}, false));
        assertEquals(before, HistoryLog.entries().size());
        // Turned back on because CBConfig is shared with the other tests in this run.
        CBConfig.get().archiveIncoming = true;
    }
}
