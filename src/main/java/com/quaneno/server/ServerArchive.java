package com.quaneno.server;

import com.quaneno.QuaneNo;
import com.quaneno.media.MediaHeader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.Util;

/**
 * Writes completed uploads to disk on the server and keeps an index of them
 * in {@code server-history.json}.
 *
 * <p>The file writes run on Minecraft's {@linkplain Util#ioPool() IO pool}.
 */
public final class ServerArchive {

    private ServerArchive() {
    }

    /**
     * One line of {@code server-history.json}. Public fields with defaults, written
     * and read back by Gson.
     */
    public static class Entry {
        public String id = "";
        public String type = "FILE";
        public String fileName = "";
        /** Relative to the Chat Better root folder. */
        public String path = "";
        public String senderName = "";
        public String senderId = "";
        public String caption = "";
        /**
         * Milliseconds since the epoch, taken from the header's timestamp.
         */
        public long timestamp;
        public int bytes;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken keeps the Entry element type, so Gson builds Entry objects when reading
     * instead of generic maps.
     */
    private static final Type LIST_TYPE = new TypeToken<ArrayList<Entry>>() {
    }.getType();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    /** Hard cap on the number of index entries; the oldest are dropped first. */
    private static final int MAX_ENTRIES = 20_000;

    /**
     * ENTRIES, loaded and dirty are accessed from the synchronized add and flush, which both hold
     * the class lock.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static boolean loaded;
    private static boolean dirty;
    /** Running total in bytes. Negative = not measured yet. */
    private static long archiveBytes = -1L;

    /**
     * Stores one completed upload. Called once all chunks have arrived.
     *
     * @param header the upload's header, with sender details already set
     * @param data   the reassembled payload
     */
    public static void store(MediaHeader header, byte[] data) {
        ServerConfig cfg = ServerConfig.get();
        if (!cfg.archiveUploads) {
            return;
        }
        // The megabyte limit is widened to long before multiplying, because 2048 MB is
        // 2,147,483,648 bytes and would overflow an int. This check runs on the calling thread
        // against the cached total, so only the first call walks the folder.
        if (cfg.archiveMaxMb > 0 && currentSizeBytes() > cfg.archiveMaxMb * 1024L * 1024L) {
            QuaneNo.LOGGER.warn("Chat Better archive is over {} MB; not storing further uploads", cfg.archiveMaxMb);
            return;
        }

        // Everything below runs on the IO pool, so store() returns before the file or the index is
        // written.
        Util.ioPool().execute(() -> {
            try {
                Path folder = ServerPaths.playerFolder(header.senderName, header.type);
                Path target = unique(folder, header.fileName);
                // Measured before the write, so a first walk of the folder does not count this
                // file as well.
                long before = currentSizeBytes();
                Files.write(target, data);
                // Adds this file to the running total, so later size checks in store() use the
                // cached number instead of walking the folder.
                archiveBytes = before + data.length;

                Entry entry = new Entry();
                entry.id = header.mediaId.toString();
                entry.type = header.type.name();
                entry.fileName = header.fileName;
                // Stored relative to the root and with forward slashes, so the index reads the
                // same on Windows and other systems.
                entry.path = ServerPaths.root().relativize(target).toString().replace('\\', '/');
                entry.senderName = header.senderName;
                entry.senderId = header.senderId.toString();
                // A null caption is stored as an empty string.
                entry.caption = header.caption == null ? "" : header.caption;
                entry.timestamp = header.timestamp;
                entry.bytes = data.length;
                add(entry);
                // The whole index is rewritten after every stored upload.
                flush();
            } catch (Throwable t) {
                QuaneNo.LOGGER.error("Could not archive {} from {}", header.fileName, header.senderName, t);
            }
        });
    }

    /** {@code <stamp>_<name>}, then {@code <stamp>_1_<name>}, {@code <stamp>_2_<name>}, ... until free. */
    private static synchronized Path unique(Path folder, String fileName) throws IOException {
        String safe = MediaHeader.sanitizeFileName(fileName);
        // The prefix has one-second resolution. A second "cat.png" in the same second becomes
        // "<stamp>_1_cat.png".
        String prefix = LocalDateTime.now().format(STAMP);
        Path candidate = folder.resolve(prefix + "_" + safe);
        int n = 1;
        while (Files.exists(candidate)) {
            candidate = folder.resolve(prefix + "_" + (n++) + "_" + safe);
        }
        // Created under the lock, so a parallel store of the same name picks the next one.
        Files.createFile(candidate);
        return candidate;
    }

    /**
     * Loads the existing index before the first add, so the next flush keeps old entries. At
     * 20,000 entries, adding one removes index 0, the oldest.
     */
    private static synchronized void add(Entry entry) {
        ensureLoaded();
        ENTRIES.add(entry);
        while (ENTRIES.size() > MAX_ENTRIES) {
            ENTRIES.remove(0);
        }
        dirty = true;
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }
        // Set before reading, so a failed read is never retried. The next flush then overwrites
        // the unreadable file with only the new entries.
        loaded = true;
        Path file = ServerPaths.historyFile();
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, which is treated as an empty index.
            List<Entry> read = GSON.fromJson(reader, LIST_TYPE);
            if (read != null) {
                ENTRIES.addAll(read);
            }
        } catch (IOException | RuntimeException e) {
            // A broken index should not lose new uploads: start fresh rather
            // than refusing to write.
            QuaneNo.LOGGER.error("server-history.json is unreadable; starting a fresh index", e);
        }
    }

    /** Writes the index now. Also called when the server stops. */
    public static synchronized void flush() {
        // Nothing is written when no entry was added, so a stop without uploads leaves
        // server-history.json untouched.
        if (!dirty) {
            return;
        }
        // Cleared before writing. A failed write is not retried until another add sets the flag
        // again.
        dirty = false;
        try (Writer writer = Files.newBufferedWriter(ServerPaths.historyFile(), StandardCharsets.UTF_8)) {
            GSON.toJson(ENTRIES, LIST_TYPE, writer);
        } catch (IOException e) {
            QuaneNo.LOGGER.error("Could not save the server history index", e);
        }
    }

    /**
     * The first call walks the players folder and caches the result. Files that cannot be sized
     * count as 0, and a failed walk caches 0.
     */
    private static synchronized long currentSizeBytes() {
        if (archiveBytes >= 0L) {
            return archiveBytes;
        }
        long total = 0L;
        try (Stream<Path> files = Files.walk(ServerPaths.playersRoot())) {
            total = files.filter(Files::isRegularFile)
                    .mapToLong(path -> {
                        try {
                            return Files.size(path);
                        } catch (IOException e) {
                            return 0L;
                        }
                    })
                    .sum();
        } catch (IOException e) {
            QuaneNo.LOGGER.debug("Could not measure the archive folder", e);
        }
        archiveBytes = total;
        return total;
    }
}
