/*
 * Holds a fixed, ordered table of emoji codes grouped by category, each code paired with the
 * character drawn for it. The static initializer fills the table once, when the class loads, by
 * calling group() for each category in turn. After that the table is only read: groups() exposes
 * it, character() looks a code up across all categories, and contains() reports whether that
 * lookup succeeds. Iteration follows insertion order at both levels, so category order and the
 * order of codes within a category stay exactly as written here.
 */
package com.quaneno.client.emoji;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The emoji catalogue: every known code, grouped by category, with the
 * character drawn for it. The registry derives its key list, categories and
 * rendered images from these groups.
 */
public final class EmojiCatalogue {

    /**
     * Outer keys are category names and inner maps go from code to character. Both levels are
     * LinkedHashMaps so anything that iterates them sees codes in the order written below. That
     * order is what the registry flattens into its key list.
     */
    private static final LinkedHashMap<String, LinkedHashMap<String, String>> GROUPS = new LinkedHashMap<>();

    static {
        group("Smileys",
                "smile", "\uD83D\uDE00", "grin", "\uD83D\uDE04", "joy", "\uD83D\uDE02",
                "rofl", "\uD83E\uDD23", "laughing", "\uD83D\uDE06", "wink", "\uD83D\uDE09",
                "blush", "\uD83D\uDE0A", "innocent", "\uD83D\uDE07", "heart_eyes", "\uD83D\uDE0D",
                "kissing_heart", "\uD83D\uDE18", "yum", "\uD83D\uDE0B", "tongue", "\uD83D\uDE1C",
                "zany", "\uD83E\uDD2A", "nerd", "\uD83E\uDD13", "sunglasses", "\uD83D\uDE0E",
                "party", "\uD83E\uDD73", "smirk", "\uD83D\uDE0F", "unamused", "\uD83D\uDE12",
                "pensive", "\uD83D\uDE14", "confused", "\uD83D\uDE15", "cry", "\uD83D\uDE22",
                "sob", "\uD83D\uDE2D", "angry", "\uD83D\uDE20", "rage", "\uD83D\uDE21",
                "exploding_head", "\uD83E\uDD2F", "flushed", "\uD83D\uDE33", "hot", "\uD83E\uDD75",
                "cold", "\uD83E\uDD76", "scream", "\uD83D\uDE31", "fearful", "\uD83D\uDE28",
                "sweat", "\uD83D\uDE13", "hugging", "\uD83E\uDD17", "thinking", "\uD83E\uDD14",
                "shush", "\uD83E\uDD2B", "neutral", "\uD83D\uDE10", "expressionless", "\uD83D\uDE11",
                "rolling_eyes", "\uD83D\uDE44", "yawn", "\uD83E\uDD71", "sleeping", "\uD83D\uDE34",
                "drool", "\uD83E\uDD24", "dizzy_face", "\uD83D\uDE35", "nauseated", "\uD83E\uDD22",
                "sneeze", "\uD83E\uDD27", "mask", "\uD83D\uDE37", "clown", "\uD83E\uDD21",
                "poop", "\uD83D\uDCA9", "ghost", "\uD83D\uDC7B", "alien", "\uD83D\uDC7D",
                "robot", "\uD83E\uDD16", "skull", "\uD83D\uDC80", "devil", "\uD83D\uDE08");

        // Each group() call appends a category after the previous ones, so reordering these calls
        // reorders categories everywhere they are listed.
        group("Hands",
                "thumbsup", "\uD83D\uDC4D", "thumbsdown", "\uD83D\uDC4E", "ok_hand", "\uD83D\uDC4C",
                "victory", "\u270C", "crossed_fingers", "\uD83E\uDD1E", "love_you", "\uD83E\uDD1F",
                "horns", "\uD83E\uDD18", "punch", "\uD83D\uDC4A", "fist", "\u270A",
                "clap", "\uD83D\uDC4F", "raised_hands", "\uD83D\uDE4C", "open_hands", "\uD83D\uDC50",
                "pray", "\uD83D\uDE4F", "muscle", "\uD83D\uDCAA", "wave", "\uD83D\uDC4B",
                "point_right", "\uD83D\uDC49", "point_left", "\uD83D\uDC48", "point_up", "\uD83D\uDC46",
                "point_down", "\uD83D\uDC47", "eyes", "\uD83D\uDC40", "brain", "\uD83E\uDDE0");

        group("Hearts",
                "heart", "\u2764", "orange_heart", "\uD83E\uDDE1", "yellow_heart", "\uD83D\uDC9B",
                "green_heart", "\uD83D\uDC9A", "blue_heart", "\uD83D\uDC99", "purple_heart", "\uD83D\uDC9C",
                "black_heart", "\uD83D\uDDA4", "white_heart", "\uD83E\uDD0D", "broken_heart", "\uD83D\uDC94",
                "two_hearts", "\uD83D\uDC95", "sparkling_heart", "\uD83D\uDC96", "heartbeat", "\uD83D\uDC93",
                "gift_heart", "\uD83D\uDC9D", "kiss", "\uD83D\uDC8B");

        group("Symbols",
                "star", "\u2B50", "glowing_star", "\uD83C\uDF1F", "sparkles", "\u2728",
                "zap", "\u26A1", "fire", "\uD83D\uDD25", "boom", "\uD83D\uDCA5",
                "dizzy", "\uD83D\uDCAB", "droplet", "\uD83D\uDCA6", "zzz", "\uD83D\uDCA4",
                "check", "\u2705", "cross", "\u274C", "warning", "\u26A0",
                "question", "\u2753", "exclamation", "\u2757", "hundred", "\uD83D\uDCAF",
                "tada", "\uD83C\uDF89", "confetti", "\uD83C\uDF8A", "trophy", "\uD83C\uDFC6",
                "medal", "\uD83E\uDD47", "crown", "\uD83D\uDC51", "gem", "\uD83D\uDC8E",
                "bell", "\uD83D\uDD14", "music", "\uD83C\uDFB5", "notes", "\uD83C\uDFB6",
                "speech", "\uD83D\uDCAC", "thought", "\uD83D\uDCAD", "no_entry", "\u26D4",
                "recycle", "\u267B");

        group("Objects",
                "pizza", "\uD83C\uDF55", "burger", "\uD83C\uDF54", "fries", "\uD83C\uDF5F",
                "popcorn", "\uD83C\uDF7F", "cake", "\uD83C\uDF82", "cookie", "\uD83C\uDF6A",
                "coffee", "\u2615", "beer", "\uD83C\uDF7A", "gift", "\uD83C\uDF81",
                "balloon", "\uD83C\uDF88", "game", "\uD83C\uDFAE", "camera", "\uD83D\uDCF7",
                "movie", "\uD83C\uDFAC", "mic", "\uD83C\uDFA4", "headphones", "\uD83C\uDFA7",
                "phone", "\uD83D\uDCF1", "computer", "\uD83D\uDCBB", "money", "\uD83D\uDCB0",
                "clock", "\uD83D\uDD50", "rocket", "\uD83D\uDE80", "bomb", "\uD83D\uDCA3",
                "wrench", "\uD83D\uDD27", "hammer", "\uD83D\uDD28", "sword", "\uD83D\uDDE1",
                "shield", "\uD83D\uDEE1", "bow", "\uD83C\uDFF9", "compass", "\uD83E\uDDED",
                "map", "\uD83D\uDDFA", "key", "\uD83D\uDD11", "lock", "\uD83D\uDD12",
                "bulb", "\uD83D\uDCA1", "book", "\uD83D\uDCD6", "pencil", "\u270F",
                "mailbox", "\uD83D\uDCEC", "package", "\uD83D\uDCE6");

        group("Nature",
                "sun", "\u2600", "moon", "\uD83C\uDF19", "cloud", "\u2601",
                "rain", "\uD83C\uDF27", "snowflake", "\u2744", "snowman", "\u26C4",
                "rainbow", "\uD83C\uDF08", "ocean", "\uD83C\uDF0A", "tornado", "\uD83C\uDF2A",
                "seedling", "\uD83C\uDF31", "tree", "\uD83C\uDF32", "palm", "\uD83C\uDF34",
                "cactus", "\uD83C\uDF35", "leaves", "\uD83C\uDF43", "clover", "\uD83C\uDF40",
                "rose", "\uD83C\uDF39", "sunflower", "\uD83C\uDF3B", "blossom", "\uD83C\uDF38",
                "dog", "\uD83D\uDC36", "cat", "\uD83D\uDC31", "fox", "\uD83E\uDD8A",
                "bear", "\uD83D\uDC3B", "panda", "\uD83D\uDC3C", "frog", "\uD83D\uDC38",
                "monkey", "\uD83D\uDC35", "penguin", "\uD83D\uDC27", "unicorn", "\uD83E\uDD84",
                "dragon", "\uD83D\uDC32", "bug", "\uD83D\uDC1B", "fish", "\uD83D\uDC1F",
                "whale", "\uD83D\uDC33", "earth", "\uD83C\uDF0D");
    }

    /**
     * Static-only holder; never instantiated.
     */
    private EmojiCatalogue() {}

    /**
     * Turns a flat code, character list into one ordered category. The list must have even length.
     * An odd count makes the i + 1 read go out of bounds, which inside the static initializer
     * fails class loading.
     */
    private static void group(String name, String... codeCharPairs) {
        LinkedHashMap<String, String> entries = new LinkedHashMap<>();
        // Steps two at a time: six arguments give i = 0, 2, 4 and so three entries. A code
        // repeated within one call keeps its first position but takes the later character.
        for (int i = 0; i < codeCharPairs.length; i += 2) {
            entries.put(codeCharPairs[i], codeCharPairs[i + 1]);
        }
        // Reusing a category name would replace its entries while keeping that category's original
        // position.
        GROUPS.put(name, entries);
    }

    /** Category name to an ordered map of code to character. */
    public static Map<String, LinkedHashMap<String, String>> groups() {
        // Read-only view over the live table, not a copy, so callers cannot add or remove
        // categories. Each call returns a new wrapper, but iteration still follows category order.
        return Collections.unmodifiableMap(GROUPS);
    }

    /** The character drawn for a code, or null when the code is unknown. */
    public static String character(String key) {
        // Linear scan in category order, where the first category containing the code wins.
        // Because no null key or value is stored, an unknown or null key ends in null rather than
        // an exception.
        for (Map<String, String> group : GROUPS.values()) {
            String value = group.get(key);
            if (value != null) {
                return value;
            }
        }
        // Reached only when no category holds the code, for example "Smile" with its capital
        // letter, since matching is case-sensitive.
        return null;
    }

    public static boolean contains(String key) {
        // Every stored character is a non-null literal, so this is true exactly when some category
        // holds the code.
        return character(key) != null;
    }
}
