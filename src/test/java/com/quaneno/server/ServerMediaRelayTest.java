/*
 * Starts one dedicated server for the whole class over a temporary game folder, joins players
 * whose clients record every payload and chat line they receive, and sends uploads through the
 * same payload path a client uses. A test reaches the server's state only by ticking it: tickUntil
 * and ticks drive delivery, and archived polls the history file on disk. The server and its folder
 * are shared, so configuration is reloaded before each test and every player is removed after it.
 * Archived files stay on disk from one test to the next.
 */
package com.quaneno.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaneno.media.MediaHeader;
import com.quaneno.media.MediaType;
import com.quaneno.network.C2SMediaChunk;
import com.quaneno.network.C2SMediaStart;
import com.quaneno.network.S2CMediaChunk;
import com.quaneno.network.S2CMediaReject;
import com.quaneno.network.S2CMediaStart;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The relay and the archive through the payloads as the host carries them, then the relay's rules. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerMediaRelayTest {

    /**
     * Static and shared by every test, so archive files and the history index pile up across the
     * class.
     */
    @TempDir
    static Path gameDir;
    static MinecraftServer server;

    /** What each player's client received: decoded payloads and chat lines. */
    record Client(ServerPlayer player, List<CustomPacketPayload> payloads, List<String> chat) {
        <T> List<T> got(Class<T> type) {
            // Arrival order is kept, so index 0 of a filtered list is the earliest payload of that
            // type.
            return payloads.stream().filter(type::isInstance).map(type::cast).toList();
        }
    }

    @BeforeAll
    static void start() throws Exception {
        ModLoader.load(gameDir, Dist.DEDICATED_SERVER);
        server = new MinecraftServer(true);
        server.start();
    }

    /**
     * Tests change fields of ServerConfig.get() directly; reloading undoes them so one test's
     * radius, cooldown or limits do not leak into the next.
     */
    @BeforeEach
    void defaults() {
        ServerConfig.reload();
    }

    @AfterEach
    void everyoneLeaves() {
        // The player list is copied first because removePlayer changes the list that would
        // otherwise be iterated.
        List.copyOf(server.getPlayerList().getPlayers()).forEach(server::removePlayer);
    }

    static Client join(String name, boolean modded) {
        Client client = new Client(server.addPlayer(name, modded), new ArrayList<>(), new ArrayList<>());
        // Both sinks append to the record's lists, so clearing payloads lets a test wait only for
        // what arrives afterwards.
        client.player.connection.clientSink = client.payloads::add;
        client.player.chatSink = (line, sender) -> client.chat.add(line.getString());
        return client;
    }

    /** Sends as that player's client, through PacketDistributor and the payload codecs. */
    static void send(Client from, CustomPacketPayload payload) {
        // The connection is set before each send so the payload is handled as coming from this
        // player.
        PacketDistributor.setClientConnection(from.player.connection);
        PacketDistributor.sendToServer(payload);
    }

    static MediaHeader header(MediaType type, String name, int totalBytes, int chunkCount) {
        // Each call gets a fresh random media id, so separate calls do not share an upload slot.
        return new MediaHeader(UUID.randomUUID(), type, name, totalBytes, chunkCount, "look", 4, 4, 0);
    }

    static UUID upload(Client from, MediaType type, String name, byte[] data) {
        // The chunk count is the ceiling of length over 16,000: 40,000 bytes gives (40,000 +
        // 15,999) / 16,000 = 3, and a 10-byte upload gives 1.
        MediaHeader header = header(type, name, data.length, (data.length + 15999) / 16000);
        send(from, new C2SMediaStart(header));
        for (int i = 0; i < header.chunkCount; i++) {
            // Chunk i covers bytes 16,000 i up to 16,000 (i + 1), cut short at the end: for 40,000
            // bytes the last chunk is bytes 32,000 to 40,000, 8,000 bytes.
            send(from, new C2SMediaChunk(header.mediaId, i, Arrays.copyOfRange(data, i * 16000, Math.min(data.length, (i + 1) * 16000))));
        }
        return header.mediaId;
    }

    static void tickUntil(BooleanSupplier done) {
        // The condition is checked before every tick, so one already true costs no tick; at most
        // 200 ticks run before the assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            server.tick();
        }
        assertTrue(done.getAsBoolean(), "not reached within 200 ticks");
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
        }
    }

    static String rejection(Client client) {
        // Only the first rejection is read, so callers clear payloads before provoking the next
        // one.
        tickUntil(() -> !client.got(S2CMediaReject.class).isEmpty());
        return client.got(S2CMediaReject.class).get(0).reasonKey();
    }

    static byte[] bytes(int n) {
        byte[] data = new byte[n];
        // Seeding with the length makes the data repeatable: two calls with the same n return
        // equal bytes.
        new Random(n).nextBytes(data);
        return data;
    }

    static byte[] joined(Client client) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Concatenates in arrival order, so this equals the upload only if chunks arrive in index
        // order, which the first test also asserts.
        client.got(S2CMediaChunk.class).forEach(c -> out.writeBytes(c.data()));
        return out.toByteArray();
    }

    @Test
    void uploadReachesModdedPlayersAsStartAndChunksAndVanillaPlayersAsOneLine() {
        Client steve = join("Steve", true);
        Client alex = join("Alex", true);
        Client bob = join("Bob", false);
        byte[] data = bytes(40_000);

        UUID id = upload(steve, MediaType.IMAGE, "cat.png", data);
        tickUntil(() -> alex.got(S2CMediaChunk.class).size() == 3);

        // The start must be the first payload Alex sees, ahead of every chunk.
        S2CMediaStart start = assertInstanceOf(S2CMediaStart.class, alex.payloads.get(0));
        assertEquals(id, start.header().mediaId);
        // header() passes no sender, so the name and id checked here come from the server.
        assertEquals("Steve", start.header().senderName);
        assertEquals(steve.player.getUUID(), start.header().senderId);
        assertEquals("cat.png", start.header().fileName);
        assertArrayEquals(data, joined(alex));
        assertEquals(List.of(0, 1, 2), alex.got(S2CMediaChunk.class).stream().map(S2CMediaChunk::index).toList());
        // The sender gets its own echo; the vanilla player only the text line.
        tickUntil(() -> steve.got(S2CMediaChunk.class).size() == 3);
        assertEquals(List.of(), bob.payloads);
        assertEquals(List.of("<Steve> sent an image (cat.png) \u00ablook\u00bb"), bob.chat);
    }

    /** The server index's entry for that upload, once the IO pool has written it. */
    static JsonObject archived(UUID id) throws Exception {
        // One tick lets the server finish handling the upload before the file is polled.
        ticks(1);
        Path history = gameDir.resolve("Chat Better/server-history.json");
        // Polls every 20 ms for up to 10 seconds of wall-clock time; a read that fails to parse is
        // retried rather than failing the test.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            try {
                JsonArray all = JsonParser.parseString(Files.readString(history)).getAsJsonArray();
                for (JsonElement e : all) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(id.toString())) {
                        return e.getAsJsonObject();
                    }
                }
            } catch (Exception notYetWritten) {
                // Not there yet, or caught while being rewritten.
            }
        }
        throw new AssertionError("server-history.json has no entry for " + id);
    }

    @Test
    void completedUploadIsArchivedUnderThePlayerAndInHistory() throws Exception {
        Client dana = join("Dana", true);
        byte[] data = bytes(20_000);
        JsonObject entry = archived(upload(dana, MediaType.VOICE, "hi there.wav", data));
        String path = entry.get("path").getAsString();
        // The stored name is the upload time, an underscore, then the file name as sent with its
        // space kept, under the sender's name and the media type's folder.
        assertTrue(path.matches("players/Dana/voice/\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_hi there\\.wav"), path);
        assertEquals("Dana", entry.get("senderName").getAsString());
        assertEquals(20_000, entry.get("bytes").getAsInt());
        assertArrayEquals(data, Files.readAllBytes(gameDir.resolve("Chat Better").resolve(path)));
    }

    /** Runs first, so the archive's size is first measured by its own uploads. */
    @Test
    @Order(1)
    void archiveStoresNothingWhenOffOrPastItsLimitAndCountsEachFileOnce() throws Exception {
        Client olga = join("Olga", true);
        ServerConfig cfg = ServerConfig.get();
        // Zero cooldown lets the five uploads here follow each other without a cooldown rejection.
        cfg.cooldownTicks = 0;
        Path files = gameDir.resolve("Chat Better/players/Olga/files");

        cfg.archiveUploads = false;
        upload(olga, MediaType.FILE, "off.bin", bytes(100));
        // Waiting for Olga's own echo shows the server handled the upload before the folder is
        // checked.
        tickUntil(() -> !olga.got(S2CMediaChunk.class).isEmpty());
        assertFalse(Files.exists(files));
        cfg.archiveUploads = true;

        // Stored with no limit, then measured against 1 MB: 600,000 + 11 bytes fit.
        cfg.archiveMaxMb = 0;
        archived(upload(olga, MediaType.FILE, "big.bin", bytes(600_000)));
        cfg.archiveMaxMb = 1;
        // Each upload here waits for its history entry before the next is sent, so the next limit
        // check comes after the previous file is stored.
        archived(upload(olga, MediaType.FILE, "small.bin", bytes(11)));
        // Under the limit before it, so stored; past the limit after it, so the next is not, yet still delivered.
        archived(upload(olga, MediaType.FILE, "fill.bin", bytes(500_000)));
        // Cleared so the wait below sees late.bin's echo rather than an earlier one.
        olga.payloads.clear();
        upload(olga, MediaType.FILE, "late.bin", bytes(10));
        tickUntil(() -> !olga.got(S2CMediaChunk.class).isEmpty());
        try (Stream<Path> stored = Files.list(files)) {
            // big.bin, small.bin and fill.bin; off.bin and late.bin left no file.
            assertEquals(3, stored.count());
        }
    }

    @Test
    void uploadChecksApplyInTheDocumentedOrder() {
        Client eve = join("Eve", true);
        ServerConfig cfg = ServerConfig.get();

        // Media off comes first, before the size and count checks.
        cfg.enableMedia = false;
        // A total of 0 bytes in 9 chunks would fail the count check, so getting "disabled" shows
        // the media switch is checked first.
        send(eve, new C2SMediaStart(header(MediaType.IMAGE, "a.png", 0, 9)));
        assertEquals("quaneno.reject.disabled", rejection(eve));
        cfg.enableMedia = true;

        // Over the per-type cap is checked before the chunk count; the voice cap is 1024 KB.
        eve.payloads.clear();
        // 1,048,577 bytes needs 66 chunks of 16,000, not 1, so "too_big" here shows the size check
        // runs before the count check.
        send(eve, new C2SMediaStart(header(MediaType.VOICE, "a.wav", 1024 * 1024 + 1, 1)));
        assertEquals("quaneno.reject.too_big", rejection(eve));

        // A completed upload starts Eve's cooldown; the echo wait confirms it was handled.
        upload(eve, MediaType.FILE, "a.bin", bytes(100));
        tickUntil(() -> !eve.got(S2CMediaChunk.class).isEmpty());

        // During the cooldown a wrong chunk count still answers "malformed": the count comes first.
        eve.payloads.clear();
        // 100 bytes needs one chunk, so two is a wrong count.
        send(eve, new C2SMediaStart(header(MediaType.FILE, "b.bin", 100, 2)));
        assertEquals("quaneno.reject.malformed", rejection(eve));

        // The completion was handled at tick t: a start handled at t + 39 is refused, at t + 40 accepted.
        ticks(37);
        eve.payloads.clear();
        send(eve, new C2SMediaStart(header(MediaType.FILE, "b.bin", 100, 1)));
        assertEquals("quaneno.reject.cooldown", rejection(eve));
        eve.payloads.clear();
        upload(eve, MediaType.FILE, "c.bin", bytes(100));
        tickUntil(() -> !eve.got(S2CMediaChunk.class).isEmpty());
        // c.bin went through: no rejection arrived for it.
        assertEquals(List.of(), eve.got(S2CMediaReject.class));
    }

    @Test
    void chunksBeyondTheDeclaredSizeDropTheUploadAndRepeatsAreIgnored() {
        Client finn = join("Finn", true);
        Client gus = join("Gus", true);
        MediaHeader header = header(MediaType.FILE, "a.bin", 100, 1);
        send(finn, new C2SMediaStart(header));
        // 101 bytes already exceed the declared 100 on the first chunk.
        send(finn, new C2SMediaChunk(header.mediaId, 0, bytes(101)));
        assertEquals("quaneno.reject.too_big", rejection(finn));
        // The slot is gone: a fitting chunk for that upload is dropped.
        send(finn, new C2SMediaChunk(header.mediaId, 0, bytes(100)));
        ticks(3);
        // An empty list for Gus shows nothing of the dropped upload was relayed, not even its
        // start.
        assertEquals(List.of(), gus.payloads);

        header = header(MediaType.FILE, "b.bin", 20_000, 2);
        send(gus, new C2SMediaStart(header));
        send(gus, new C2SMediaChunk(header.mediaId, 0, bytes(16_000)));
        // A repeat of index 0; had it been added, Finn would receive 36,000 bytes instead of
        // 20,000.
        send(gus, new C2SMediaChunk(header.mediaId, 0, bytes(16_000)));
        // Index 2 is past the two declared chunks; it is ignored without dropping the upload,
        // since index 1 still completes it.
        send(gus, new C2SMediaChunk(header.mediaId, 2, bytes(10)));
        send(gus, new C2SMediaChunk(header.mediaId, 1, bytes(4_000)));
        tickUntil(() -> finn.got(S2CMediaChunk.class).size() == 2);
        // 16,000 from the first index 0 plus 4,000 from index 1: neither the repeat nor the
        // out-of-range chunk was counted.
        assertEquals(20_000, joined(finn).length);
    }

    @Test
    void deliveryHonoursRadiusFallbackAndChunksPerTick() {
        ServerConfig cfg = ServerConfig.get();
        cfg.radius = 10;
        cfg.chunksPerTick = 2;
        // With the fallback off, Lu, who has no mod, gets no chat line either.
        cfg.textFallback = false;
        Client hal = join("Hal", true);
        Client near = join("Ivy", true);
        Client far = join("Jo", true);
        Client elsewhere = join("Kim", true);
        Client plain = join("Lu", false);
        // sqrt(6 * 6 + 8 * 8) = sqrt(100) = 10, so Ivy's being served shows the radius check
        // includes its boundary.
        near.player.moveTo(server.overworld(), 6, 0, 8);
        far.player.moveTo(server.overworld(), 0, 0, 11);
        // A separate level, so Kim is left out however close the coordinates.
        elsewhere.player.moveTo(new ServerLevel("minecraft:the_nether"), 0, 0, 0);

        // Hal stays at the origin: Ivy is exactly 10 blocks away, Jo 11.
        upload(hal, MediaType.FILE, "a.bin", bytes(40_000));
        ticks(1);
        // Hal's job is served first: start plus two chunks this tick, the last one next tick.
        assertEquals(2, hal.got(S2CMediaChunk.class).size());
        // 40,000 bytes is three chunks, so with two per tick the third goes out a tick later.
        tickUntil(() -> near.got(S2CMediaChunk.class).size() == 3);
        assertEquals(3, hal.got(S2CMediaChunk.class).size());
        assertEquals(List.of(), far.payloads);
        assertEquals(List.of(), elsewhere.payloads);
        assertEquals(List.of(), plain.chat);
    }

    @Test
    void stalledUploadsAreDroppedAndLoggingOutClearsThePlayersState() {
        Client max = join("Max", true);
        Client ned = join("Ned", true);
        MediaHeader header = header(MediaType.FILE, "a.bin", 20_000, 2);
        send(max, new C2SMediaStart(header));
        send(max, new C2SMediaChunk(header.mediaId, 0, bytes(16_000)));
        // 600 ticks is 30 seconds at the game's 20 ticks a second; the extra 64 give the server
        // time to notice the stall.
        ticks(30 * 20 + 64);
        send(max, new C2SMediaChunk(header.mediaId, 1, bytes(4_000)));
        ticks(3);
        // Chunk 1 would have completed the upload, so Ned getting nothing shows it was already
        // gone.
        assertEquals(List.of(), ned.payloads);

        // Logging out drops the upload in flight...
        header = header(MediaType.FILE, "d.bin", 20_000, 2);
        send(max, new C2SMediaStart(header));
        send(max, new C2SMediaChunk(header.mediaId, 0, bytes(16_000)));
        ticks(1);
        server.removePlayer(max.player);
        // A fresh join under the same name; its chunk for d.bin is dropped, so the old upload did
        // not survive the logout.
        max = join("Max", true);
        send(max, new C2SMediaChunk(header.mediaId, 1, bytes(4_000)));
        ticks(3);
        assertEquals(List.of(), ned.payloads);
        // ...and the cooldown.
        upload(max, MediaType.FILE, "b.bin", bytes(10));
        tickUntil(() -> !ned.got(S2CMediaChunk.class).isEmpty());
        server.removePlayer(max.player);
        max = join("Max", true);
        // Sent right after b.bin while the default cooldown would still apply, so delivery shows
        // the rejoin reset it; Ned reaches 2 because each 10-byte upload is one chunk.
        upload(max, MediaType.FILE, "c.bin", bytes(10));
        tickUntil(() -> ned.got(S2CMediaChunk.class).size() == 2);
    }
}
