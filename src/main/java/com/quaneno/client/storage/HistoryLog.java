/*
 * Keeps an in-memory list of attachment records that is read from the history JSON file on first
 * use and written back only when flush runs after a change. Every public method is synchronized on
 * the class and calls ensureLoaded first, so the file is read at most once per run. add appends
 * and trims the oldest records past the cap, add and a successful remove set the dirty flag, and
 * flush writes the whole list as pretty-printed JSON.
 */
package com.quaneno.client.storage;

import com.quaneno.QuaneNo;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps a log of every attachment that passed through your chat, so you can find a file later and so
 * the history browser has something to show. The index is a single JSON file; the files themselves are
 * separate.
 */
public final class HistoryLog {

    /** One logged attachment. Paths are recorded relative to {@link CBPaths#root()}. */
    public static class Entry {
        /**
         * Fields absent from the JSON keep these defaults, since Gson fills objects made by the
         * no-argument constructor.
         */
        public String id = "";
        public String type = "FILE";
        public String fileName = "";
        public String path = "";
        public String senderName = "";
        public String senderId = "";
        public String caption = "";
        public long timestamp;
        public int bytes;
        public int width;
        public int height;
        public int durationMs;
        public boolean outgoing;
        public String server = "";

        public Path resolve() {
            return CBPaths.root().resolve(path);
        }

        public boolean fileStillExists() {
            // An empty path would resolve to the root folder itself, so it is counted as missing
            // before any disk check.
            return !path.isEmpty() && Files.exists(resolve());
        }
    }

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting().create();
    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds Entry
     * objects rather than maps.
     */
    private static final Type LIST_TYPE = new TypeToken<ArrayList<Entry>>() {}.getType();

    /** A hard ceiling so the index can never grow without bound on a long-lived account. */
    private static final int MAX_ENTRIES = 5000;

    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static boolean loaded;
    private static boolean dirty;

    private HistoryLog() {}

    public static synchronized List<Entry> entries() {
        ensureLoaded();
        return Collections.unmodifiableList(ENTRIES);
    }

    public static synchronized List<Entry> entriesNewestFirst() {
        ensureLoaded();
        List<Entry> copy = new ArrayList<>(ENTRIES);
        Collections.reverse(copy);
        return copy;
    }

    public static synchronized void add(Entry entry) {
        ensureLoaded();
        ENTRIES.add(entry);
        // New records go at the end, so index 0 is the oldest; at 5001 records one removal brings
        // the list back to 5000.
        while (ENTRIES.size() > MAX_ENTRIES) {
            ENTRIES.remove(0);
        }
        dirty = true;
    }

    public static synchronized void remove(Entry entry) {
        ensureLoaded();
        // Entry does not override equals, so only the very same instance is removed.
        if (ENTRIES.remove(entry)) {
            dirty = true;
        }
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }
        // Set before reading, so a missing or unreadable file is never retried and the list simply
        // starts empty.
        loaded = true;
        Path file = CBPaths.historyFile();
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            List<Entry> read = GSON.fromJson(reader, LIST_TYPE);
            if (read != null) {
                ENTRIES.addAll(read);
            }
        } catch (IOException | RuntimeException e) {
            QuaneNo.LOGGER.error("history.json is unreadable; starting a fresh index", e);
        }
    }

    public static synchronized void flush() {
        if (!dirty) {
            return;
        }
        // Cleared before writing, so a failed write is not retried until another change marks the
        // list dirty.
        dirty = false;
        try (Writer writer = Files.newBufferedWriter(CBPaths.historyFile(), StandardCharsets.UTF_8)) {
            GSON.toJson(ENTRIES, LIST_TYPE, writer);
        } catch (IOException e) {
            QuaneNo.LOGGER.error("Could not save history.json", e);
        }
    }
}
