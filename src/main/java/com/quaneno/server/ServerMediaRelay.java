package com.quaneno.server;

import com.quaneno.QuaneNo;
import com.quaneno.media.MediaHeader;
import com.quaneno.network.CBNetwork;
import com.quaneno.network.S2CMediaChunk;
import com.quaneno.network.S2CMediaReject;
import com.quaneno.network.S2CMediaStart;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The heart of the mod: a store-and-forward relay.
 *
 * <p>Accepting a chunk only stores it in a buffer; broadcasting pushes a
 * bounded number of packets per server tick from a queue. Writing files
 * happens once the payload has been fully reassembled, on the IO pool.
 *
 * <p>Checks, in order of application:
 * <ol>
 *   <li>mod enabled at all,</li>
 *   <li>declared total size within the per-type cap,</li>
 *   <li>declared chunk count matching the declared size,</li>
 *   <li>a send cooldown,</li>
 *   <li>one in-flight upload per player,</li>
 *   <li>the bytes actually received never exceeding the declared count,</li>
 *   <li>only then is anything stored or broadcast.</li>
 * </ol>
 * None of this needs the sender to be trusted; {@code senderName} and
 * {@code senderId} are rewritten from the authenticated connection.
 */
public final class ServerMediaRelay {

    /** Pending outbound state for one (recipient, payload) pair. */
    private static final class Outbound {
        final ServerPlayer target;
        final MediaHeader header;
        final byte[][] chunks;
        /**
         * Index of the next chunk to send. 0 also means the start packet has not gone out yet.
         */
        int next;

        Outbound(ServerPlayer target, MediaHeader header, byte[][] chunks) {
            this.target = target;
            this.header = header;
            this.chunks = chunks;
        }
    }

    /** Partially received inbound payload for one sender. */
    private static final class Inbound {
        final MediaHeader header;
        final byte[][] chunks;
        /**
         * Counts distinct chunk indices, because duplicates are rejected before counting.
         */
        int received;
        int bytes;
        long lastActivityTick;

        Inbound(MediaHeader header, long tick) {
            this.header = header;
            // Sized from chunkCount, which onUploadStart has already checked against totalBytes.
            this.chunks = new byte[header.chunkCount][];
            this.lastActivityTick = tick;
        }
    }

    /** One player may only hold one in-flight upload; a new one replaces the old. */
    private static final Map<UUID, Inbound> INBOUND = new HashMap<>();
    /**
     * Set only when an upload completes, so the cooldown runs from the last finished upload.
     */
    private static final Map<UUID, Long> LAST_SEND_TICK = new HashMap<>();

    private static final Deque<Outbound> OUTBOUND = new ArrayDeque<>();

    /**
     * Own counter advanced in onServerTick. Cooldowns and timeouts compare against it.
     */
    private static long serverTick = 0L;

    /** Abandon an upload that stalls this long - frees the player's slot. */
    private static final long INBOUND_TIMEOUT_TICKS = 30L * 20L;

    private ServerMediaRelay() {
    }

    // ---------------------------------------------------------------- upload

    public static void onUploadStart(ServerPlayer sender, MediaHeader header) {
        ServerConfig config = ServerConfig.get();

        if (!config.enableMedia) {
            reject(sender, header.mediaId, "quaneno.reject.disabled");
            return;
        }

        int limitKb = config.limitKbFor(header.type);
        // This also rejects empty uploads. The largest cap, 131,072 KB, gives 134,217,728 bytes,
        // which fits an int.
        if (header.totalBytes <= 0 || header.totalBytes > limitKb * 1024) {
            reject(sender, header.mediaId, "quaneno.reject.too_big");
            return;
        }

        // Chunks are CHUNK_SIZE bytes each; round the chunk count up.
        int expectedChunks = (header.totalBytes + CBNetwork.CHUNK_SIZE - 1) / CBNetwork.CHUNK_SIZE;
        if (header.chunkCount != expectedChunks) {
            // A header that does not add up is either a broken client or
            // someone probing the limits; neither is worth buffering for.
            reject(sender, header.mediaId, "quaneno.reject.malformed");
            return;
        }

        long cooldown = config.cooldownTicks;
        Long last = LAST_SEND_TICK.get(sender.getUUID());
        // With cooldownTicks 40 and a completion at tick 100, a start at tick 139 is rejected and
        // one at tick 140 is accepted.
        if (last != null && serverTick - last < cooldown) {
            reject(sender, header.mediaId, "quaneno.reject.cooldown");
            return;
        }

        // One slot per player. A second entry while one is open is replaced,
        // so it cannot be used to grow the map without bound.
        INBOUND.put(sender.getUUID(), new Inbound(header, serverTick));
    }

    public static void onUploadChunk(ServerPlayer sender, UUID mediaId, int index, byte[] data) {
        Inbound in = INBOUND.get(sender.getUUID());
        // Chunks for any other mediaId, such as late chunks of a replaced upload, are dropped
        // silently.
        if (in == null || !in.header.mediaId.equals(mediaId)) {
            return;
        }
        // Out-of-range indices and repeated indices are ignored without counting.
        if (index < 0 || index >= in.chunks.length || in.chunks[index] != null) {
            return;
        }
        // More bytes than the header declared is a lie about totalBytes;
        // drop the upload.
        if (in.bytes + data.length > in.header.totalBytes) {
            INBOUND.remove(sender.getUUID());
            reject(sender, mediaId, "quaneno.reject.too_big");
            return;
        }

        in.chunks[index] = data;
        in.received++;
        in.bytes += data.length;
        in.lastActivityTick = serverTick;

        if (in.received == in.chunks.length) {
            // The slot is freed and the cooldown starts at completion, before delivery begins.
            INBOUND.remove(sender.getUUID());
            LAST_SEND_TICK.put(sender.getUUID(), serverTick);
            broadcast(sender, in);
        }
    }

    // ------------------------------------------------------------- broadcast

    private static void broadcast(ServerPlayer sender, Inbound in) {
        // Rewrite identity from the authenticated sender. Trusting a client
        // to name itself would let anyone show a message as anyone else.
        MediaHeader out = in.header;
        // The header is changed in place. The same object goes to the archive and to every
        // recipient's job.
        out.senderName = sender.getGameProfile().getName();
        out.senderId = sender.getUUID();
        out.timestamp = System.currentTimeMillis();

        ServerConfig config = ServerConfig.get();

        // The upload is archived before anything is queued. store() returns quickly because the
        // write runs on the IO pool.
        archive(out, in);

        int radius = config.radius;
        boolean fallback = config.textFallback;

        // Every modded recipient gets its own queue job; the header and chunk
        // arrays are shared between them and only read.
        List<ServerPlayer> plain = new ArrayList<>();
        for (ServerPlayer target : sender.server.getPlayerList().getPlayers()) {
            // Squared distances avoid a square root. The double cast matters because 100,000
            // squared exceeds the int range. Other dimensions are excluded, and the sender is in
            // the list too.
            if (radius >= 0 && (target.level() != sender.level()
                    || target.distanceToSqr(sender) > (double) radius * radius)) {
                continue;
            }
            if (hasMod(target)) {
                OUTBOUND.add(new Outbound(target, out, in.chunks));
            } else if (fallback) {
                plain.add(target);
            }
        }

        if (!plain.isEmpty()) {
            Component line = describe(out);
            for (ServerPlayer target : plain) {
                target.sendSystemMessage(line);
            }
        }
    }

    /** A one-line stand-in for players whose client cannot show attachments. */
    private static Component describe(MediaHeader header) {
        String kind = switch (header.type) {
            case IMAGE -> "an image";
            case GIF -> "a GIF";
            case VIDEO -> "a video";
            case VOICE -> "a voice message";
            default -> "a file";
        };
        String caption = header.caption == null ? "" : header.caption.trim();
        String tail = caption.isEmpty() ? "" : " \u00ab" + caption + "\u00bb";
        return Component.literal("<" + header.senderName + "> ")
                .append(Component.literal("sent " + kind + " (" + header.fileName + ")" + tail)
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

    private static void archive(MediaHeader header, Inbound in) {
        if (!ServerConfig.get().archiveUploads) {
            return;
        }
        // Join the chunks into one contiguous array, once, at the end of the
        // upload.
        byte[] full = new byte[in.bytes];
        int offset = 0;
        for (byte[] chunk : in.chunks) {
            System.arraycopy(chunk, 0, full, offset, chunk.length);
            offset += chunk.length;
        }
        ServerArchive.store(header, full);
    }

    private static boolean hasMod(ServerPlayer player) {
        try {
            // Any exception from the channel check counts as "no mod".
            return player.connection.hasChannel(S2CMediaStart.TYPE);
        } catch (Throwable t) {
            return false;
        }
    }

    private static void reject(ServerPlayer player, UUID mediaId, String messageKey) {
        CBNetwork.toPlayer(player, new S2CMediaReject(mediaId, messageKey));
    }

    // --------------------------------------------------------------- ticking

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        serverTick++;

        // Drain the outbound queue with a packet budget, not a time budget:
        // time budgets make throughput depend on how fast the server happens
        // to be that second. Jobs are served first in, first out.
        int budget = ServerConfig.get().chunksPerTick;
        int sent = 0;
        while (!OUTBOUND.isEmpty() && sent < budget) {
            Outbound job = OUTBOUND.peek();
            // Jobs for players who left are discarded without using budget.
            if (job.target.hasDisconnected()) {
                OUTBOUND.poll();
                continue;
            }
            if (job.next == 0) {
                CBNetwork.toPlayer(job.target, new S2CMediaStart(job.header));
            }
            byte[] chunk = job.chunks[job.next];
            CBNetwork.toPlayer(job.target, new S2CMediaChunk(job.header.mediaId, job.next, chunk));
            job.next++;
            sent++;
            if (job.next >= job.chunks.length) {
                OUTBOUND.poll();
            }
        }

        // Every 64 ticks, reap abandoned uploads (client crash, alt-F4) so
        // their reserved slot and buffered bytes do not linger.
        if ((serverTick & 63) == 0) {
            Iterator<Map.Entry<UUID, Inbound>> it = INBOUND.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Inbound> e = it.next();
                if (serverTick - e.getValue().lastActivityTick > INBOUND_TIMEOUT_TICKS) {
                    QuaneNo.LOGGER.debug("Dropping stale Chat Better upload from {}", e.getKey());
                    it.remove();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        // Also resets the player's cooldown, so a relog may send again at once. Queued deliveries
        // to this player are dropped; deliveries of their uploads to others remain.
        INBOUND.remove(id);
        LAST_SEND_TICK.remove(id);
        OUTBOUND.removeIf(job -> job.target.getUUID().equals(id));
    }
}
