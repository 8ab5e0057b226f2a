package com.quaneno.client.config;

import com.quaneno.QuaneNo;
import com.quaneno.client.anim.AnimStyle;
import com.quaneno.client.storage.CBPaths;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The single config object QuaneNo reads and writes.
 *
 * <p>Every field name here is part of the user-facing JSON file. If you rename or remove a field,
 * older configs holding the old name will silently lose that value back to the default. Add new
 * fields freely with sensible defaults so existing installs upgrade without errors.
 *
 * <p>Loading is deliberately forgiving: a missing file, broken JSON, or a field of the wrong type
 * all degrade to defaults rather than crashing the client. Values are range-clamped after every load
 * so a hand-edited config can never wedge the animation math (see {@link #clampToSaneValues()}).
 */
public class CBConfig {

    /**
     * serializeNulls writes null fields as well, so every field name appears in the file.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .serializeNulls()
            .create();

    /** The live instance. Access through {@link #get()}; reassigned only by {@link #load()}. */
    private static CBConfig instance;

    // ---------------------------------------------------------------- Animation
    /** Master switch for message animations. */
    public boolean animationsEnabled = true;
    /** Which entry/exit motion newly settled messages use. */
    public AnimStyle animationStyle = AnimStyle.SLIDE_LEFT;
    /** Duration of the entry and exit transitions, in milliseconds (0 = instant). */
    public int animationDurationMs = 320;
    /** Half-life, in milliseconds, of the spring that eases messages between their old and new
     *  position. 0 snaps instantly; larger values glide more. */
    public int repositionHalfLifeMs = 70;
    /** Animate media as it is revealed instead of popping in at full size. */
    public boolean animateMediaReveal = true;

    // ---------------------------------------------------------------- Appearance
    /** Draw a semi-transparent background box behind each message. */
    public boolean drawMessageBackground = true;
    /** Background opacity, 0 (invisible) to 255 (solid). */
    public int backgroundOpacity = 130;
    /** Background colour as a hex string, e.g. {@code "#0E0E12"}. */
    public String backgroundColor = "#0E0E12";
    /** Render the background with rounded corners instead of a flat rectangle. */
    public boolean roundedCorners = true;
    /** Draw a drop shadow under the message text. */
    public boolean textShadow = true;
    /** Prefix each message with a small sent-time. */
    public boolean showTimestamps = true;
    /** Format of the timestamp, passed to {@link java.time.format.DateTimeFormatter}. */
    public String timestampFormat = "HH:mm";
    /** Timestamp colour as a hex string, e.g. {@code "#8A8A99"}. */
    public String timestampColor = "#8A8A99";
    /** A tighter message stack (less vertical padding/spacing). Turn off for a roomier layout. */
    public boolean compactMode = false;
    /** Show the sender's Minecraft head at the start of messages (AUTO = only when no other mod
     *  draws its own). */
    public TriState showPlayerHeads = TriState.AUTO;
    /** Padding inside each message bubble, in pixels. */
    public int messagePadding = 2;
    /** Vertical spacing between messages, in pixels. */
    public int messageSpacing = 1;
    /** Draw an accent stripe on each bubble's leading edge. */
    public boolean accentBar = true;

    // ------------------------------------------------------------------ History
    /** Maximum number of messages kept in this session. */
    public int maxStoredMessages = 512;
    /** Collapse consecutive identical incoming lines into a single "(xN)" entry instead of stacking
     *  duplicates. */
    public boolean collapseRepeats = true;

    /** Text-hide keyword filters: messages containing any of these are hidden from the chat list. */
    public List<String> hiddenMessages = new ArrayList<>();

    // ------------------------------------------------------------------ Behaviour
    /** Scroll the chat smoothly. */
    public boolean smoothScrolling = true;
    /** Fade out older messages. */
    public boolean fadeOldMessages = true;
    /** Seconds before fading begins. */
    public int fadeStartSeconds = 10;
    /** Seconds over which fading completes. */
    public int fadeDurationSeconds = 3;

    // ------------------------------------------------- Notifications & mentions
    /** Tint messages that mention the local player so they stand out. */
    public boolean highlightMentions = true;
    /** Highlight colour as a hex string. */
    public String mentionColor = "#FFD166";
    /** Play a short notification sound when the local player is mentioned. */
    public boolean playSoundOnMention = true;
    /** Extra words to treat as mentions, in addition to the player's own name. */
    public String extraMentionKeywords = "";

    // ------------------------------------------------- Media
    /** Master switch for all media (images, GIFs, video). */
    public boolean mediaEnabled = true;
    /** Ctrl+V pastes a clipboard image into the chat input. */
    public boolean clipboardPasteEnabled = true;
    /** Dropping a file onto the Minecraft window attaches it as media. */
    public boolean dragAndDropEnabled = true;
    /** Show the media/file action toolbar. */
    public boolean toolbarEnabled = true;
    /** Where the action toolbar sits. */
    public ToolbarPosition toolbarPosition = ToolbarPosition.ABOVE_INPUT;
    /** Hide a toolbar button outright when its feature is disabled, instead of greying it out. */
    public boolean hideDisabledButtons = true;
    /** Largest in-chat render of an opened image (px). */
    public int mediaMaxWidthPx = 176;
    public int mediaMaxHeightPx = 104;
    /** Small in-chat preview size before the user opens the image. */
    public int mediaPreviewWidthPx = 96;
    public int mediaPreviewHeightPx = 58;
    /** Uploads larger than this (width or height, px) are downscaled before going out. */
    public int uploadMaxDimension = 1280;
    /** Shrink an oversized image before upload. */
    public boolean downscaleBeforeSend = true;
    /** Animate GIFs in place. */
    public boolean autoplayGifs = true;
    /** Safety cap on decoded GIF frames so a pathological upload cannot exhaust memory. */
    public int gifMaxFrames = 120;
    /** Archive incoming chat media. */
    public boolean archiveIncoming = true;
    /** Archive outgoing chat media. */
    public boolean archiveOutgoing = true;
    /** Announce server status changes in chat. */
    public boolean announceServerStatus = true;
    /** Allow video to be played in an external viewer. */
    public boolean allowExternalVideoPlayback = true;

    /** Enable voice notes. */
    public boolean voiceEnabled = true;
    /** Sample rate for new recordings (Hz). */
    public int voiceSampleRate = 16000;
    /** Hard cap on a single recording's length (seconds). */
    public int voiceMaxSeconds = 30;
    /** Input device name ("" = system default). */
    public String voiceInputDevice = "";
    /** Start playing voice notes automatically. */
    public boolean voicePlaybackAutostart = false;
    /** Number of bars in a recording's waveform. */
    public int voiceWaveformBars = 48;

    // ------------------------------------------------- Emojis
    /** Master switch for emoji support. */
    public boolean emojiEnabled = true;
    /** Draw {@code :codes:} inline as emoji. */
    public boolean emojiInlineRendering = true;
    /** Canonical emoji codes excluded from inline rendering. */
    public List<String> emojiExcludedCodes = new ArrayList<>();
    /** Automatically replace typed text with emoji. */
    public boolean emojiAutoReplaceAscii = true;
    /** Emoji size in pixels. */
    public int emojiSizePx = 10;
    /** Custom emoji font file ("" = default). */
    public String emojiFontFile = "";

    // ---------------------------------------------------------------- Accessors

    /** Background colour as {@code 0xRRGGBB}. */
    public int backgroundRgb() {
        // Each fallback is the same colour as the field's default string.
        return parseColor(backgroundColor, 0x0E0E12);
    }

    /** Timestamp colour as {@code 0xRRGGBB}. */
    public int timestampRgb() {
        return parseColor(timestampColor, 0x8A8A99);
    }

    /** Mention-highlight colour as {@code 0xRRGGBB}. */
    public int mentionRgb() {
        return parseColor(mentionColor, 0xFFD166);
    }

    /** Parses a {@code #RRGGBB} (or bare) hex string, returning the fallback on any malformed input. */
    public static int parseColor(String value, int fallback) {
        if (value == null) return fallback;
        String hex = value.trim();
        // Three-digit shorthand is not expanded: "#FFF" parses to 0x000FFF.
        if (hex.startsWith("#")) hex = hex.substring(1);
        else if (hex.startsWith("0x") || hex.startsWith("0X")) hex = hex.substring(2);
        try {
            // Masking keeps the low 24 bits. "7F112233" gives 0x112233 and "-1" gives 0xFFFFFF.
            // "FF112233" overflows int and returns the fallback, as does an empty string.
            return Integer.parseInt(hex, 16) & 0xFFFFFF;
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- Persistence

    /** Returns the live config, loading it from disk on first access. */
    public static CBConfig get() {
        // Loaded lazily on the first call; later calls return the same object until load() runs
        // again.
        if (instance == null) instance = load();
        return instance;
    }

    /** Loads {@code config.json}, writing defaults on first run and migrating in any added fields. */
    public static CBConfig load() {
        Path file = CBPaths.configFile();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file, which falls through to defaults. Fields
                // missing from the JSON keep the initialisers set by the no-arg constructor.
                CBConfig loaded = GSON.fromJson(reader, CBConfig.class);
                if (loaded != null) {
                    // Clamping runs before the object is published or saved, so the file on disk
                    // holds the clamped values.
                    loaded.clampToSaneValues();
                    // Write back so any newly-added defaulted fields appear in the file on disk.
                    instance = loaded;
                    loaded.save();
                    return loaded;
                }
            } catch (IOException | JsonSyntaxException ex) {
                // A field of the wrong type fails the whole file. The defaults below then
                // overwrite it on disk.
                QuaneNo.LOGGER.error("config.json is unreadable, falling back to defaults", ex);
            }
        }
        CBConfig fresh = new CBConfig();
        instance = fresh;
        fresh.save();
        // The readme is written only when defaults are created, not after a successful load.
        CBPaths.writeReadmeIfMissing();
        return fresh;
    }

    /** Saves the config to disk. */
    public void save() {
        // A failed save is only logged; the in-memory config stays as it is.
        try (Writer writer = Files.newBufferedWriter(CBPaths.configFile(), StandardCharsets.UTF_8)) {
            GSON.toJson(this, writer);
        } catch (IOException ex) {
            QuaneNo.LOGGER.error("Could not save config.json", ex);
        }
    }

    /**
     * Clamps every numeric field into a range the renderer can safely consume, fills in missing
     * values, and normalises the colour strings.
     */
    public void clampToSaneValues() {
        if (animationStyle == null) animationStyle = AnimStyle.SLIDE_LEFT;
        // For example, 5000 becomes 3000 and -20 becomes 0.
        animationDurationMs = clamp(animationDurationMs, 0, 3_000);
        repositionHalfLifeMs = clamp(repositionHalfLifeMs, 0, 1_000);
        backgroundOpacity = clamp(backgroundOpacity, 0, 255);
        messagePadding = clamp(messagePadding, 0, 16);
        messageSpacing = clamp(messageSpacing, 0, 16);
        // The floor of 32 keeps some history even if the file says 0.
        maxStoredMessages = clamp(maxStoredMessages, 32, 4_096);
        fadeStartSeconds = clamp(fadeStartSeconds, 1, 600);
        fadeDurationSeconds = clamp(fadeDurationSeconds, 1, 60);
        mediaMaxWidthPx = clamp(mediaMaxWidthPx, 32, 640);
        mediaMaxHeightPx = clamp(mediaMaxHeightPx, 32, 480);
        mediaPreviewWidthPx = clamp(mediaPreviewWidthPx, 24, 640);
        mediaPreviewHeightPx = clamp(mediaPreviewHeightPx, 16, 480);
        uploadMaxDimension = clamp(uploadMaxDimension, 64, 4_096);
        gifMaxFrames = clamp(gifMaxFrames, 1, 600);
        voiceSampleRate = clamp(voiceSampleRate, 8_000, 48_000);
        voiceMaxSeconds = clamp(voiceMaxSeconds, 1, 300);
        voiceWaveformBars = clamp(voiceWaveformBars, 8, 128);
        emojiSizePx = clamp(emojiSizePx, 6, 32);

        // An empty pattern is replaced as well as a null one.
        if (timestampFormat == null || timestampFormat.isEmpty()) timestampFormat = "HH:mm";
        if (extraMentionKeywords == null) extraMentionKeywords = "";
        if (showPlayerHeads == null) showPlayerHeads = TriState.AUTO;
        if (toolbarPosition == null) toolbarPosition = ToolbarPosition.ABOVE_INPUT;
        if (hiddenMessages == null) hiddenMessages = new ArrayList<>();
        if (emojiExcludedCodes == null) emojiExcludedCodes = new ArrayList<>();
        if (voiceInputDevice == null) voiceInputDevice = "";
        if (emojiFontFile == null) emojiFontFile = "";

        // Normalise colour strings to the canonical uppercase #RRGGBB form.
        backgroundColor = toHex(backgroundRgb());
        timestampColor = toHex(timestampRgb());
        mentionColor = toHex(mentionRgb());
    }

    public static String toHex(int rgb) {
        // Always six uppercase digits, e.g. 0xFF0 becomes "#000FF0".
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    private static int clamp(int value, int min, int max) {
        // Assumes min <= max.
        return value < min ? min : (value > max ? max : value);
    }
}
