package com.quaneno.client.media;

import com.quaneno.client.chat.CBChatManager;
import com.quaneno.client.storage.MediaStore;
import com.quaneno.media.MediaHeader;
import com.quaneno.media.MediaType;
import com.quaneno.network.C2SMediaChunk;
import com.quaneno.network.C2SMediaStart;
import com.quaneno.network.CBNetwork;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Streams a single attachment to the server as a sequence of fixed-size chunks, spread over ticks.
 */
public final class MediaSender {

    /** Chunks handed to the network layer per client tick. */
    private static final int CHUNKS_PER_TICK = 4;

    private MediaSender() {}

    private static final class Outbound {
        final MediaHeader header;
        final UUID mediaId;
        final byte[] data;
        final int chunkCount;
        int next;

        Outbound(MediaHeader header, byte[] data, int chunkCount) {
            this.header = header;
            this.mediaId = header.mediaId;
            this.data = data;
            this.chunkCount = chunkCount;
        }
    }

    private static final Deque<Outbound> QUEUE = new ArrayDeque<>();

    /** Media ids we sent that the server has not yet echoed back to us. */
    private static final Map<UUID, LoadedMedia> AWAITING_ECHO = new HashMap<>();

    public static void send(byte[] data, MediaType type, String fileName, String caption,
                            int width, int height, int durationMs) {
        Minecraft mc = Minecraft.getInstance();
        if (data == null || data.length == 0 || mc.player == null) {
            return;
        }
        // Ceiling division: 40000 bytes gives (40000 + 15999) / 16000 = 3 chunks of 16000, 16000
        // and 8000.
        int chunkCount = (data.length + CBNetwork.CHUNK_SIZE - 1) / CBNetwork.CHUNK_SIZE;

        MediaHeader header = new MediaHeader(UUID.randomUUID(), type,
                MediaHeader.sanitizeFileName(fileName), data.length, chunkCount,
                caption == null ? "" : caption, width, height, durationMs);
        header.senderName = mc.player.getGameProfile().getName();
        header.senderId = mc.player.getUUID();
        header.timestamp = System.currentTimeMillis();

        // Show it on our own chat line immediately, straight from the bytes we already hold.
        LoadedMedia media = new LoadedMedia(header, true);
        ClientMedia.put(header.mediaId, media);
        CBChatManager.addMediaMessage(media);
        // Completed from local bytes before the support check, so the bubble appears even when
        // nothing is sent.
        media.complete(data);

        if (!MediaReceiver.serverSupportsMedia()) {
            CBChatManager.addSystemLine(Component
                    .literal("This server does not have Chat Better, so that attachment stayed on your"
                            + " machine. It is saved in your Chat Better folder.")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            return;
        }

        // Registered before the start packet goes out, so claimEcho can match the server's echo.
        AWAITING_ECHO.put(header.mediaId, media);
        QUEUE.add(new Outbound(header, data, chunkCount));
    }

    /** Called once per client tick to drain the outbound queue. */
    public static void tick() {
        int sent = 0;
        // All jobs share the budget of four. Jobs run in order, and one that finishes mid-tick
        // hands the rest of the budget to the next.
        while (!QUEUE.isEmpty() && sent < CHUNKS_PER_TICK) {
            Outbound job = QUEUE.peek();
            // The start goes out with the job's first chunk: the server holds one upload per
            // player, and an earlier start for the next job would replace this one.
            if (job.next == 0) {
                CBNetwork.toServer(new C2SMediaStart(job.header));
            }
            int start = job.next * CBNetwork.CHUNK_SIZE;
            // Only the last chunk is shorter. For 40000 bytes, chunk 2 starts at 32000 and carries
            // 8000.
            int length = Math.min(CBNetwork.CHUNK_SIZE, job.data.length - start);
            byte[] chunk = new byte[length];
            System.arraycopy(job.data, start, chunk, 0, length);
            CBNetwork.toServer(new C2SMediaChunk(job.mediaId, job.next, chunk));

            job.next++;
            sent++;
            if (job.next >= job.chunkCount) {
                QUEUE.poll();
            }
        }
    }

    /**
     * The server echoed our own attachment back. Consume the echo and reuse the local media so we do
     * not display it a second time.
     */
    public static LoadedMedia claimEcho(UUID mediaId) {
        return AWAITING_ECHO.remove(mediaId);
    }

    /** Our outbound attachment was refused upstream. Drop the optimistic bubble and tell the player why. */
    public static void onRejected(UUID mediaId, String reasonKey) {
        // Only the chunks for this id that have not been sent yet are dropped. Other queued
        // attachments keep going.
        QUEUE.removeIf(job -> job.mediaId.equals(mediaId));
        LoadedMedia rejected = AWAITING_ECHO.remove(mediaId);
        CBChatManager.removeMedia(mediaId);
        ClientMedia.remove(mediaId);

        MutableComponent line = Component
                .translatable("quaneno.reject.prefix")
                .append(Component.translatable(reasonKey));
        // rejected is null once the echo has been claimed, so the size detail appears only for
        // refusals that arrive before it.
        if (rejected != null && "quaneno.reject.too_big".equals(reasonKey)) {
            line.append(Component.literal(
                    " (" + rejected.header.fileName + " is "
                            + MediaStore.humanSize(
                                    rejected.header.totalBytes) + ")"));
        }
        CBChatManager.addSystemLine(line.withStyle(ChatFormatting.RED));
    }

    /**
     * Chunks already handed to the network are not recalled.
     */
    public static void clear() {
        QUEUE.clear();
        AWAITING_ECHO.clear();
    }
}
