/*
 * Lists the media kinds that can be transferred, each with a folder name, a fallback extension and
 * a display glyph. It maps wire ids and file extensions to a kind, and unknown ids and unknown
 * extensions both resolve to FILE.
 */
package com.quaneno.media;

import java.util.Locale;

/**
 * The kinds of media QuaneNo can transfer.
 */
public enum MediaType {
    IMAGE("images", "png", "■"),
    GIF("gifs", "gif", "▶"),
    VIDEO("videos", "mp4", "▶"),
    VOICE("voice", "wav", "♪"),
    FILE("files", "bin", "▬");

    private final String folder;
    private final String defaultExtension;
    private final String badge;

    MediaType(String folder, String defaultExtension, String badge) {
        this.folder = folder;
        this.defaultExtension = defaultExtension;
        this.badge = badge;
    }

    public String folder() {
        return folder;
    }

    public String defaultExtension() {
        return defaultExtension;
    }

    public String badge() {
        return badge;
    }

    public boolean isPicture() {
        return this == IMAGE || this == GIF;
    }

    /**
     * Inverse of the ordinal that MediaHeader writes. Any id outside 0..4, including a negative
     * byte, yields FILE.
     */
    public static MediaType byId(int id) {
        MediaType[] v = values();
        return id >= 0 && id < v.length ? v[id] : FILE;
    }

    public static MediaType fromExtension(String rawExtension) {
        // Lower-casing uses Locale.ROOT, so "JPG" maps to IMAGE whatever the system locale.
        String ext = rawExtension.toLowerCase(Locale.ROOT);
        return switch (ext) {
            case "png", "jpg", "jpeg", "bmp", "webp" -> IMAGE;
            case "gif" -> GIF;
            case "mp4", "webm", "mov", "mkv", "avi", "m4v" -> VIDEO;
            case "wav", "ogg", "mp3", "flac" -> VOICE;
            default -> FILE;
        };
    }

    public static MediaType fromFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // No dot ("README") or a trailing dot ("clip.") gives FILE. For "a.b.MP4" only the text
        // after the last dot counts, giving VIDEO.
        if (dot < 0 || dot == fileName.length() - 1) {
            return FILE;
        }
        return fromExtension(fileName.substring(dot + 1));
    }
}
