/*
 * Describes one media transfer and serializes it to and from a FriendlyByteBuf. The plain
 * write/read pair carries id, type, name, sizes, caption and dimensions.
 * writeWithSender/readWithSender add sender name, sender id and timestamp after that same block,
 * so the two forms cannot read each other's bytes. Each reader must consume fields in exactly the
 * order its writer emits them. Incoming file names go through sanitizeFileName, which reduces them
 * to a bare name in a narrow character set.
 */
package com.quaneno.media;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Metadata that precedes the binary chunks of a media transfer. Sender identity and timestamp are
 * only written by the server-to-client form.
 */
public class MediaHeader {

    /**
     * The buffer enforces these character limits in both writeUtf and readUtf, and
     * sanitizeFileName also truncates to MAX_FILE_NAME.
     */
    public static final int MAX_FILE_NAME = 96;
    public static final int MAX_CAPTION = 256;

    public UUID mediaId;
    public MediaType type;
    public String fileName;
    public int totalBytes;
    public int chunkCount;
    public String caption;

    public int width;
    public int height;
    public int durationMs;

    // Only carried by writeWithSender/readWithSender.
    public String senderName = "";
    public UUID senderId = new UUID(0L, 0L);
    public long timestamp = 0L;

    public MediaHeader() {
    }

    /**
     * The no-argument constructor leaves these fields unset until read fills them in.
     */
    public MediaHeader(UUID mediaId, MediaType type, String fileName, int totalBytes, int chunkCount, String caption, int width, int height, int durationMs) {
        this.mediaId = mediaId;
        this.type = type;
        this.fileName = fileName;
        this.totalBytes = totalBytes;
        this.chunkCount = chunkCount;
        this.caption = caption;
        this.width = width;
        this.height = height;
        this.durationMs = durationMs;
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeUUID(mediaId);
        // The type travels as its ordinal in a single byte, so the order of the MediaType
        // constants is part of the wire format. On read, an out-of-range value decodes as FILE.
        buf.writeByte(type.ordinal());
        buf.writeUtf(fileName, MAX_FILE_NAME);
        buf.writeVarInt(totalBytes);
        buf.writeVarInt(chunkCount);
        // A null caption is sent as an empty string, so a decoded header never has a null caption.
        buf.writeUtf(caption == null ? "" : caption, MAX_CAPTION);
        buf.writeVarInt(width);
        buf.writeVarInt(height);
        buf.writeVarInt(durationMs);
    }

    public static MediaHeader read(FriendlyByteBuf buf) {
        MediaHeader h = new MediaHeader();
        h.mediaId = buf.readUUID();
        h.type = MediaType.byId(buf.readByte());
        // The name is cleaned on arrival, so code reading fileName sees a bare name whatever the
        // peer sent.
        h.fileName = sanitizeFileName(buf.readUtf(MAX_FILE_NAME));
        h.totalBytes = buf.readVarInt();
        h.chunkCount = buf.readVarInt();
        h.caption = buf.readUtf(MAX_CAPTION);
        h.width = buf.readVarInt();
        h.height = buf.readVarInt();
        h.durationMs = buf.readVarInt();
        return h;
    }

    /**
     * Writes the header followed by the sender name, sender id and timestamp. The client-to-server
     * upload start uses plain {@link #write} and carries no sender info.
     */
    public void writeWithSender(FriendlyByteBuf buf) {
        write(buf);
        // The 64-character limit must match readWithSender below, or decoding fails.
        buf.writeUtf(senderName, 64);
        buf.writeUUID(senderId);
        buf.writeLong(timestamp);
    }

    public static MediaHeader readWithSender(FriendlyByteBuf buf) {
        MediaHeader h = read(buf);
        h.senderName = buf.readUtf(64);
        h.senderId = buf.readUUID();
        h.timestamp = buf.readLong();
        return h;
    }

    /** Strips any leading directory components and keeps only a safe filename charset. */
    public static String sanitizeFileName(String raw) {
        // Backslashes become slashes first, so both separator styles are cut at the last one.
        // Example: ..\dir/..bad name?.png becomes ..bad name?.png, then ? turns into _ and the
        // leading dots are stripped, giving "bad name_.png".
        String name = raw.replace('\\', '/');
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == '_' || c == ' ';
            sb.append(ok ? c : '_');
        }
        String cleaned = sb.toString().trim();
        // Dots are removed one at a time, with a trim after each, so ". .hidden" loses every
        // leading dot and space and becomes "hidden".
        while (cleaned.startsWith(".")) {
            cleaned = cleaned.substring(1).trim();
        }
        // Input that is only dots and spaces, or that ends in a separator such as "a/", ends up
        // empty and falls back to a fixed name.
        if (cleaned.isEmpty()) {
            cleaned = "attachment";
        }
        if (cleaned.length() > MAX_FILE_NAME) {
            cleaned = cleaned.substring(0, MAX_FILE_NAME);
        }
        return cleaned;
    }
}
