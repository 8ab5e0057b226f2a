package com.quaneno.client.emoji;

import com.quaneno.QuaneNo;
import com.quaneno.client.config.CBConfig;
import com.quaneno.client.media.ImageUtil;
import com.quaneno.client.storage.CBPaths;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * All emoji knowledge: the keys, the friendly-name aliases that map to them,
 * common ASCII emoticons, and the rendered textures.
 *
 * <p>The keys and characters come from the {@link EmojiCatalogue}: each key's
 * character is drawn with the system emoji font, and when that yields nothing
 * a built-in artwork painter draws the key instead.</p>
 */
public final class EmojiRegistry {

    /** Every image is baked at this resolution before being scaled down. */
    private static final int RASTER_SIZE = 72;

    /** Friendly alias to canonical key. */
    private static final Map<String, String> ALIASES = new HashMap<>();
    /** ASCII emoticon to key, replaced in insertion order. */
    private static final Map<String, String> ASCII = new LinkedHashMap<>();

    /**
     * Both are keyed by canonical key. A key in BROKEN is not rebuilt until invalidateTextures
     * clears it, so a failed drawing costs one attempt rather than one per lookup.
     */
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();
    private static final Set<String> BROKEN = new HashSet<>();

    /**
     * Built lazily on first call and then shared, guarded by the class lock in allKeys.
     */
    private static List<String> allKeys;
    /** True once the source marker file has been checked this session. */
    private static boolean cacheChecked;

    static {
        // friendly names a person might type, mapped onto a real key
        alias("smiley", "smile");
        alias("happy", "smile");
        alias("grinning", "grin");
        alias("lol", "joy");
        alias("lmao", "rofl");
        alias("love", "heart_eyes");
        alias("sad", "cry");
        alias("mad", "angry");
        alias("shades", "sunglasses");
        alias("cool", "sunglasses");
        alias("thumbs_up", "thumbsup");
        alias("+1", "thumbsup");
        alias("yes", "thumbsup");
        alias("thumbs_down", "thumbsdown");
        alias("-1", "thumbsdown");
        alias("hi", "wave");
        alias("hello", "wave");
        alias("gg", "clap");
        alias("flex", "muscle");
        alias("lightning", "zap");
        alias("100", "hundred");
        alias("dead", "skull");
        alias("note", "music");
        alias("celebrate", "tada");
        alias("star2", "glowing_star");
        alias("smile_cat", "cat");
        alias("creeper", "ghost");

        // ASCII emoticons and the emoji key each one becomes
        ascii(":)", "smile");
        ascii(":-)", "smile");
        ascii(":D", "grin");
        ascii(":-D", "grin");
        ascii("xD", "laughing");
        ascii("XD", "laughing");
        ascii(";)", "wink");
        ascii(";-)", "wink");
        ascii(":(", "cry");
        ascii(":-(", "cry");
        ascii(":'(", "sob");
        ascii(":o", "scream");
        ascii(":O", "scream");
        ascii(":|", "neutral");
        ascii(":/", "confused");
        ascii(":P", "tongue");
        ascii(":p", "tongue");
        ascii("B)", "sunglasses");
        ascii("<3", "heart");
        ascii("</3", "broken_heart");
        ascii("o7", "wave");
    }

    private EmojiRegistry() {
    }

    /**
     * Alias names are stored lower-case to match lower-cased input. Targets resolve one level
     * only, so each target must itself be a catalogue code.
     */
    private static void alias(String from, String to) {
        ALIASES.put(from.toLowerCase(Locale.ROOT), to);
    }

    /**
     * Insertion order is replacement order, and each pattern runs on text left by earlier ones,
     * including the ':key:' text they inserted. An emoticon that contains a shorter one must be
     * registered before it.
     */
    private static void ascii(String symbol, String key) {
        ASCII.put(symbol, key);
    }

    /** Every canonical key, in category order. */
    public static synchronized List<String> allKeys() {
        if (allKeys == null) {
            List<String> keys = new ArrayList<>();
            for (Map<String, String> group : EmojiCatalogue.groups().values()) {
                keys.addAll(group.keySet());
            }
            allKeys = Collections.unmodifiableList(keys);
        }
        return allKeys;
    }

    /** Category name to its keys, in catalogue order. */
    public static Map<String, List<String>> categories() {
        // Fresh lists on every call, so callers may change them without affecting the catalogue.
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Map.Entry<String, LinkedHashMap<String, String>> e
                : EmojiCatalogue.groups().entrySet()) {
            out.put(e.getKey(), new ArrayList<>(e.getValue().keySet()));
        }
        return out;
    }

    public static boolean has(String rawKey) {
        // Null, empty and over-32-character input is rejected before any lookup. The rest is
        // lower-cased, so 'SMILE' and 'Lol' are accepted.
        if (rawKey == null || rawKey.isEmpty() || rawKey.length() > 32) {
            return false;
        }
        String key = rawKey.toLowerCase(Locale.ROOT);
        if (isExcluded(key)) {
            return false;
        }
        return EmojiCatalogue.contains(key) || ALIASES.containsKey(key);
    }

    /** The user's personal exclusions from the config. */
    public static boolean isExcluded(String key) {
        // Entries are trimmed and compared ignoring case, so ' Smile ' excludes 'smile'. Null
        // entries are skipped. Aliases are not resolved, so excluding 'smile' leaves 'happy'
        // allowed.
        List<String> excluded = CBConfig.get().emojiExcludedCodes;
        if (excluded == null || excluded.isEmpty()) {
            return false;
        }
        for (String entry : excluded) {
            if (entry != null && entry.trim().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /** The keys from the input that can be drawn, in their input order. */
    public static synchronized List<String> availableKeys(List<String> from) {
        List<String> out = new ArrayList<>(from.size());
        for (String key : from) {
            // The broken check uses the canonical key, and the exclusion check uses the key as
            // given. Kept keys are returned unchanged, not canonicalised.
            if (!BROKEN.contains(canonical(key)) && !isExcluded(key)) {
                out.add(key);
            }
        }
        return out;
    }

    public static String canonical(String rawKey) {
        // Anything that is not an alias comes back lower-cased, e.g. 'LOL' gives 'joy' and 'Foo'
        // gives 'foo'. A null key throws.
        String key = rawKey.toLowerCase(Locale.ROOT);
        String resolved = ALIASES.get(key);
        return resolved != null ? resolved : key;
    }

    /** Keys matching a query: matching keys first, then the targets of matching aliases. */
    public static List<String> search(String query) {
        // A blank query returns every key. Alias matches follow in unspecified HashMap order and
        // are skipped when already listed. For example, 'lo' lists keys such as 'clown' and
        // 'yellow_heart', then 'joy' via 'lol' and 'heart_eyes' via 'love'.
        String q = query.toLowerCase(Locale.ROOT).trim();
        if (q.isEmpty()) {
            return allKeys();
        }
        List<String> out = new ArrayList<>();
        for (String key : allKeys()) {
            if (key.contains(q)) {
                out.add(key);
            }
        }
        for (Map.Entry<String, String> e : ALIASES.entrySet()) {
            if (e.getKey().contains(q) && !out.contains(e.getValue())) {
                out.add(e.getValue());
            }
        }
        return out;
    }

    /** The loaded texture for an emoji key (or alias), or null when it cannot be built. */
    public static ResourceLocation texture(String rawKey) {
        String key = canonical(rawKey);
        ResourceLocation existing = TEXTURES.get(key);
        if (existing != null) {
            return existing;
        }
        if (BROKEN.contains(key)) {
            return null;
        }
        try {
            BufferedImage img = loadOrCreate(key);
            if (img == null) {
                BROKEN.add(key);
                return null;
            }
            // Downscale to four times the configured display size, kept between 16 and the raster size.
            int target = Math.max(16, Math.min(RASTER_SIZE, CBConfig.get().emojiSizePx * 4));
            if (img.getWidth() > target) {
                img = ImageUtil.resize(img, target, target);
            }
            NativeImage nativeImage = ImageUtil.toNativeImage(img);
            DynamicTexture tex = new DynamicTexture(nativeImage);
            tex.setFilter(true, false); // smooth the (possibly downscaled) artwork
            ResourceLocation loc = Minecraft.getInstance().getTextureManager()
                    .register("quaneno_emoji_" + key.replaceAll("[^a-z0-9_]", "_"), tex);
            TEXTURES.put(key, loc);
            return loc;
        } catch (Throwable t) {
            QuaneNo.LOGGER.error("Could not build emoji '{}'", key, t);
            BROKEN.add(key);
            return null;
        }
    }

    /**
     * Drops the on-disk image cache if it was built from a different source
     * than the one active now, so stale pictures are redrawn rather than
     * reused. Runs once per session.
     */
    private static synchronized void ensureCacheMatchesSource() {
        if (cacheChecked) {
            return;
        }
        // Set before the file work, so a failed check is not retried this session; rebuildCache
        // resets it.
        cacheChecked = true;
        Path marker = CBPaths.emojiCache()
                .resolve("source.txt");
        String current = sourceLabel();
        try {
            // A missing marker reads as empty, which never equals a label. A first run therefore
            // clears the folder and writes the marker without logging a change.
            String previous = Files.exists(marker)
                    ? new String(Files.readAllBytes(marker),
                            StandardCharsets.UTF_8).trim() : "";
            if (!current.equals(previous)) {
                if (!previous.isEmpty()) {
                    QuaneNo.LOGGER.info("Emoji source changed ({} -> {}); rebuilding cache",
                            previous, current);
                }
                // clearCacheFiles handles its own errors, so the marker is written even when
                // deletion fails.
                clearCacheFiles();
                Files.write(marker, current.getBytes(
                        StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            QuaneNo.LOGGER.debug("Could not verify the emoji cache source", e);
        }
    }

    /**
     * Loads a key's cached image, or draws it (system font first, artwork as a
     * fallback) at {@link #RASTER_SIZE} and caches the drawing.
     */
    private static BufferedImage loadOrCreate(String key) throws IOException {
        // Must run before any cached file is read, so pictures drawn from a previous source are
        // not returned.
        ensureCacheMatchesSource();
        // Keys become file names, so callers pass canonical lower-case keys.
        Path cached = CBPaths.emojiCache().resolve(key + ".png");
        if (Files.exists(cached)) {
            try {
                BufferedImage img = ImageIO.read(cached.toFile());
                // ImageIO returns null for an unreadable file. Both that case and a read error
                // fall through to redrawing, which overwrites the entry.
                if (img != null) {
                    return img;
                }
            } catch (IOException e) {
                QuaneNo.LOGGER.warn("Rebuilding corrupt emoji cache entry {}", key);
            }
        }

        BufferedImage created = null;
        String character = EmojiCatalogue.character(key);
        if (character != null) {
            created = SystemEmojiFont.render(character, RASTER_SIZE);
        }
        // The painter runs both for codes with no catalogue character and when the system font
        // draws nothing.
        if (created == null) {
            created = EmojiPainter.render(key, RASTER_SIZE);
        }
        if (created == null) {
            return null;
        }
        try {
            ImageIO.write(created, "png", cached.toFile());
        } catch (IOException e) {
            QuaneNo.LOGGER.debug("Could not cache emoji {}", key, e);
        }
        return created;
    }

    /**
     * Replaces ASCII emoticons in a message with their emoji keys. Only an emoticon that is a word
     * of its own is replaced, so {@code :codes:} and links stay as typed.
     */
    public static String replaceAscii(String message) {
        String out = message;
        for (Map.Entry<String, String> e : ASCII.entrySet()) {
            if (out.contains(e.getKey())) {
                // Each emoticon becomes ':key:', e.g. 'hi :) <3' turns into 'hi :smile: :heart:'.
                out = out.replaceAll("(?<!\\S)" + Pattern.quote(e.getKey()) + "(?!\\S)",
                        Matcher.quoteReplacement(":" + e.getValue() + ":"));
            }
        }
        return out;
    }

    /** Drops every texture so the next render redraws at the current size. */
    public static void invalidateTextures() {
        // Release failures are ignored so every texture is still dropped. Clearing BROKEN as well
        // gives failed keys another attempt.
        for (ResourceLocation loc : TEXTURES.values()) {
            try {
                Minecraft.getInstance().getTextureManager().release(loc);
            } catch (Throwable ignored) {
            }
        }
        TEXTURES.clear();
        BROKEN.clear();
    }

    /** Clears the GPU textures and the on-disk image cache, reloading on demand. */
    public static void rebuildCache() {
        // The flag is reset last so the next load rechecks the source and rewrites the marker.
        // Only .png files are deleted, so the marker survives until then.
        invalidateTextures();
        clearCacheFiles();
        cacheChecked = false;
    }

    /** Deletes the cached image files without touching the cache directory. */
    private static void clearCacheFiles() {
        try (Stream<Path> files =
                     Files.list(CBPaths.emojiCache())) {
            files.filter(p -> p.toString().endsWith(".png"))
                    .forEach(p -> {
                        try {
                            Files.deleteIfExists(p);
                        } catch (IOException ignored) {
                        }
                    });
        } catch (IOException e) {
            QuaneNo.LOGGER.warn("Could not clear the emoji cache", e);
        }
    }

    /** Builds the image cache for every key, marking the ones that cannot be drawn. */
    public static void warmCache() {
        // Draws to disk only and creates no textures. Keys that cannot be drawn are marked broken,
        // which hides them from availableKeys.
        int built = 0;
        int failed = 0;
        for (String key : allKeys()) {
            try {
                if (loadOrCreate(key) != null) {
                    built++;
                } else {
                    BROKEN.add(canonical(key));
                    failed++;
                }
            } catch (Throwable t) {
                // a single bad key must not block the rest
                BROKEN.add(canonical(key));
                failed++;
            }
        }
        QuaneNo.LOGGER.info("Emoji ready: {} from {}{}", built, sourceLabel(),
                failed > 0 ? " (" + failed + " unavailable)" : "");
    }

    /** The emoji source actually in use. */
    public static String sourceLabel() {
        // The cache marker stores this label, so any change in it, including the font name, forces
        // a rebuild.
        return SystemEmojiFont.isAvailable()
                ? "System (" + SystemEmojiFont.sourceName() + ")"
                : "Built-in artwork";
    }
}
