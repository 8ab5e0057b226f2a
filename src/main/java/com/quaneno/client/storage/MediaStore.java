package com.quaneno.client.storage;

import com.quaneno.QuaneNo;
import com.quaneno.client.config.CBConfig;
import com.quaneno.media.MediaHeader;
import com.quaneno.media.MediaType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

/**
 * Writes attachments to disk and records them in the history index.
 */
public final class MediaStore {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private MediaStore() {}

    /**
     * Save a completed attachment and log it. Returns the file written, or null if archiving is off or
     * the write failed.
     */
    public static Path archive(MediaHeader header, byte[] data, boolean outgoing) {
        CBConfig cfg = CBConfig.get();
        // Incoming and outgoing archiving are switched on and off separately.
        if (outgoing ? !cfg.archiveOutgoing : !cfg.archiveIncoming) {
            return null;
        }

        Path folder = CBPaths.mediaFolder(header.type);
        Path target = uniqueTarget(folder, header.fileName);
        try {
            Files.write(target, data);
        } catch (IOException e) {
            QuaneNo.LOGGER.error("Could not archive attachment {}", header.fileName, e);
            return null;
        }

        HistoryLog.Entry entry = new HistoryLog.Entry();
        entry.id = header.mediaId == null ? UUID.randomUUID().toString() : header.mediaId.toString();
        entry.type = header.type.name();
        entry.fileName = header.fileName;
        // The path is relative to the root and uses forward slashes, so it resolves the same on
        // any operating system.
        entry.path = CBPaths.root().relativize(target).toString().replace('\\', '/');
        entry.senderName = header.senderName;
        entry.senderId = header.senderId == null ? "" : header.senderId.toString();
        entry.caption = header.caption == null ? "" : header.caption;
        // A timestamp of zero or less is replaced with the current time.
        entry.timestamp = header.timestamp > 0 ? header.timestamp : System.currentTimeMillis();
        entry.bytes = data.length;
        entry.width = header.width;
        entry.height = header.height;
        entry.durationMs = header.durationMs;
        entry.outgoing = outgoing;
        entry.server = currentServerLabel();
        // The entry is logged only after the file has been written.
        HistoryLog.add(entry);

        return target;
    }

    /** Place a file in the folder without clobbering anything, suffixing a counter when needed. */
    private static Path uniqueTarget(Path folder, String fileName) {
        String safe = MediaHeader.sanitizeFileName(fileName);
        // The stamp is the local time of archiving, not the sender's timestamp in the header.
        String prefix = LocalDateTime.now().format(STAMP);
        Path candidate = folder.resolve(prefix + "_" + safe);
        int n = 1;
        // The counter goes between the stamp and the name: prefix_1_name, prefix_2_name and so on.
        while (Files.exists(candidate)) {
            candidate = folder.resolve(prefix + "_" + n++ + "_" + safe);
        }
        return candidate;
    }

    /** Read an archived attachment back; null if it cannot be read. */
    public static byte[] read(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            QuaneNo.LOGGER.error("Could not read {}", path, e);
            return null;
        }
    }

    public static String currentServerLabel() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return "";
        }
        ServerData data = mc.getCurrentServer();
        if (data != null && data.ip != null) {
            return data.ip;
        }
        // An integrated world with no server entry is labelled singleplayer; anything else gets an
        // empty label.
        return mc.hasSingleplayerServer() ? "singleplayer" : "";
    }

    /** A byte count a person can read rather than a raw long. */
    public static String humanSize(long bytes) {
        // Units are 1024: 1536 bytes gives "1.5 KB" and 16000 gives "15.6 KB". The decimal
        // separator follows the default locale.
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format("%.1f KB", bytes / 1024.0);
        }
        return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /** The media type a file name suggests. */
    public static MediaType typeOf(String name) {
        return MediaType.fromFileName(name);
    }
}
