package com.quaneno.server;

import com.quaneno.QuaneNo;
import com.quaneno.media.MediaType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The admin-configurable limits, stored in {@code server-config.json}.
 *
 * <p>Authoritative on the server: uploads are checked against these numbers
 * before any chunk is accepted, so a modified client cannot push a file
 * past the configured cap.
 */
public class ServerConfig {

    // ------------------------------------------------------------------ fields

    /** Master switch for receiving and relaying attachments at all. */
    public boolean enableMedia = true;

    /** Per-type upload caps, in kilobytes. */
    public int maxImageKb = 4096;
    /**
     * Caps are in kilobytes: 8192 KB is 8 MB.
     */
    public int maxVideoKb = 8192;
    public int maxVoiceKb = 1024;

    /** Ticks between two uploads by the same player (20 = one second). */
    public int cooldownTicks = 40;

    /** Chunks relayed per server tick. Lower = smoother on slow links, slower delivery. */
    public int chunksPerTick = 4;

    /**
     * Deliver only to players within this many blocks of the sender.
     * {@code -1} means every player on the server.
     */
    public int radius = -1;

    /**
     * Clients without this mod never see attachments (there is nothing to show
     * them). With this enabled they get a one-line text notice instead.
     */
    public boolean textFallback = true;

    /** Store a copy of every upload on disk. See {@link ServerArchive}. */
    public boolean archiveUploads = true;

    /** Stop archiving once the folder passes this many MB. 0 = unlimited. */
    public int archiveMaxMb = 2048;

    // ---------------------------------------------------------------- loading

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ServerConfig instance;

    /**
     * Loads the file on first use. The lock makes concurrent first callers share one load.
     */
    public static synchronized ServerConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    /** Reads {@code server-config.json}, creating it with defaults if absent or unreadable. */
    public static synchronized ServerConfig load() {
        Path file = ServerPaths.configFile();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // Keys missing from the file keep the field defaults declared above.
                ServerConfig loaded = GSON.fromJson(reader, ServerConfig.class);
                // An empty file reads as null and falls through to the defaults below.
                if (loaded != null) {
                    loaded.clamp();
                    instance = loaded;
                    // Rewrite so clamped values and missing keys show up for admins.
                    loaded.save();
                    return loaded;
                }
            } catch (IOException | JsonSyntaxException e) {
                // An unreadable file is replaced by a defaults file below, so its contents are
                // overwritten.
                QuaneNo.LOGGER.error("server-config.json is unreadable, using defaults", e);
            }
        }
        ServerConfig fresh = new ServerConfig();
        instance = fresh;
        fresh.save();
        // The README is written only on the defaults path, not when a valid file was read.
        ServerPaths.writeReadmeIfMissing();
        return fresh;
    }

    public void save() {
        try (Writer writer = Files.newBufferedWriter(ServerPaths.configFile(), StandardCharsets.UTF_8)) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            QuaneNo.LOGGER.error("Could not save server-config.json", e);
        }
    }

    /** A typo must never be able to set a negative limit or wedge the queue. */
    private void clamp() {
        // Out-of-range values move to the nearest bound; for example, maxImageKb 0 becomes 16 and
        // 100000 becomes 65536.
        maxImageKb = clamp(maxImageKb, 16, 64 * 1024);
        maxVideoKb = clamp(maxVideoKb, 16, 128 * 1024);
        maxVoiceKb = clamp(maxVoiceKb, 16, 32 * 1024);
        // 12,000 ticks is ten minutes at 20 ticks per second.
        cooldownTicks = clamp(cooldownTicks, 0, 12_000);
        // A minimum of 1 ensures the outbound queue always drains.
        chunksPerTick = clamp(chunksPerTick, 1, 64);
        // -1 stays as "everyone", and anything lower also becomes -1.
        radius = clamp(radius, -1, 100_000);
        archiveMaxMb = clamp(archiveMaxMb, 0, 100 * 1024);
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : Math.min(v, max);
    }

    public int limitKbFor(MediaType type) {
        return switch (type) {
            case VIDEO -> maxVideoKb;
            case VOICE -> maxVoiceKb;
            // IMAGE, GIF and every other type share the image cap.
            default -> maxImageKb;
        };
    }

    /** Drops the cached instance and reads the file again. */
    public static synchronized void reload() {
        instance = null;
        get();
    }
}
