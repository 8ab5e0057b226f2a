package com.quaneno.client.media;

import com.quaneno.QuaneNo;
import com.quaneno.client.CBStatus;
import com.quaneno.client.chat.CBChatManager;
import com.quaneno.media.MediaHeader;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Reassembles incoming attachment streams back into LoadedMedia objects and hands them to the chat
 * manager. Chunks may arrive across ticks; there is no hard requirement that they arrive in order.
 */
public final class MediaReceiver {

    private MediaReceiver() {}

    /** Partial state for one inbound transfer. */
    private static final class Inbound {
        final LoadedMedia media;
        final int chunkCount;
        final Map<Integer, byte[]> chunks = new HashMap<>();
        int received;
        int bytes;

        Inbound(LoadedMedia media, int chunkCount) {
            this.media = media;
            this.chunkCount = chunkCount;
        }
    }

    private static final Map<UUID, Inbound> INBOUND = new HashMap<>();

    public static void onStart(MediaHeader header) {
        // Such a header is never tracked, which also keeps chunkCount from being zero in the
        // progress division.
        if (header.chunkCount <= 0 || header.totalBytes <= 0) {
            return;
        }
        // The server reflects our own transfers back to us; recognise the echo and keep the media we
        // already have instead of collecting our own bytes again.
        LoadedMedia mine = MediaSender.claimEcho(header.mediaId);
        if (mine != null) {
            mine.header.senderName = header.senderName;
            mine.header.senderId = header.senderId;
            mine.header.timestamp = header.timestamp;
            return;
        }

        LoadedMedia media = new LoadedMedia(header, false);
        ClientMedia.put(header.mediaId, media);
        INBOUND.put(header.mediaId, new Inbound(media, header.chunkCount));
        CBChatManager.addMediaMessage(media);
    }

    public static void onChunk(UUID mediaId, int index, byte[] data) {
        Inbound in = INBOUND.get(mediaId);
        if (in == null) {
            return; // stream we never started, or one that has already completed
        }
        // Out-of-range and repeated indices are ignored, so received counts only distinct slots. A
        // repeat would otherwise reach chunkCount while a slot is still empty.
        if (index < 0 || index >= in.chunkCount || in.chunks.containsKey(index)) {
            return;
        }
        // The long cast keeps the sum from overflowing int. Once the entry is dropped, later
        // chunks for this id stop at the lookup above.
        if ((long) in.bytes + data.length > in.media.header.totalBytes) {
            // More data than the header declared. Treat it as corrupt rather than keep filling memory.
            QuaneNo.LOGGER.warn("Attachment {} overran its declared size; dropping", mediaId);
            INBOUND.remove(mediaId);
            return;
        }
        in.chunks.put(index, data);
        in.received++;
        in.bytes += data.length;
        // For example, 3 of 8 chunks gives 0.375.
        in.media.progress = (float) in.received / in.chunkCount;

        // Every index from 0 to chunkCount-1 is now present, so get(i) cannot return null. The
        // buffer is sized by the bytes actually received, which may be below the declared total.
        if (in.received == in.chunkCount) {
            INBOUND.remove(mediaId);
            byte[] full = new byte[in.bytes];
            int offset = 0;
            for (int i = 0; i < in.chunkCount; i++) {
                byte[] chunk = in.chunks.get(i);
                System.arraycopy(chunk, 0, full, offset, chunk.length);
                offset += chunk.length;
            }
            in.media.complete(full);
        }
    }

    public static void clear() {
        INBOUND.clear();
    }

    public static boolean serverSupportsMedia() {
        return CBStatus.canShareMedia();
    }
}
