/*
 * Exercises EmojiRegistry's static methods without starting a client: alias lookup and search
 * order, config exclusions, ASCII emoticon replacement and the artwork cache rebuild. The game
 * directory is pointed at a temporary folder once for the class, so CBPaths and the config resolve
 * inside it. The exclusion test writes into the shared CBConfig instance and puts back an empty
 * list afterwards, so the other tests see no exclusions.
 */
package com.quaneno.client.emoji;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneno.client.config.CBConfig;
import com.quaneno.client.storage.CBPaths;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EmojiRegistry's aliases, exclusions, emoticon order and the cache that follows the artwork source. */
class EmojiRegistryTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void gameDir() {
        FMLPaths.setGameDir(dir);
    }

    @Test
    void aliasesResolveOneLevelIgnoringCaseAndSearchListsTheirTargetsAfterKeys() {
        // canonical ignores case; an unknown code such as Foo comes back lowercased but
        // unresolved, and has rejects it.
        assertEquals("joy", EmojiRegistry.canonical("LOL"));
        assertEquals("foo", EmojiRegistry.canonical("Foo"));
        assertTrue(EmojiRegistry.has("Lol"));
        assertTrue(EmojiRegistry.has("SMILE"));
        assertFalse(EmojiCatalogue.contains("lol"), "aliases are not catalogue codes");
        assertFalse(EmojiRegistry.has("foo"));
        // smile repeated seven times is 35 characters.
        assertFalse(EmojiRegistry.has("smile".repeat(7)), "over 32 characters");

        // Surrounding spaces are trimmed and case ignored. The result starts with every key
        // containing lo, in allKeys order, followed by the codes that matching aliases point to.
        List<String> found = EmojiRegistry.search(" LO ");
        List<String> keys = EmojiRegistry.allKeys().stream().filter(k -> k.contains("lo")).toList();
        assertEquals(keys, found.subList(0, keys.size()));
        assertTrue(found.subList(keys.size(), found.size()).containsAll(List.of("joy", "heart_eyes", "wave")), found.toString());
        // A blank query returns every key.
        assertEquals(EmojiRegistry.allKeys(), EmojiRegistry.search("  "));
    }

    @Test
    void exclusionsAreTrimmedIgnoreCaseAndNotFollowedThroughAliases() {
        // Arrays.asList accepts the null entry, which must be skipped rather than throw; the
        // padded, capitalised Smile still excludes smile.
        CBConfig.get().emojiExcludedCodes = Arrays.asList(" Smile ", null);
        try {
            assertFalse(EmojiRegistry.has("smile"));
            assertTrue(EmojiRegistry.has("happy"), "the alias of an excluded code stays");
            // availableKeys keeps the input order and drops only the excluded entry.
            assertEquals(List.of("grin", "happy"), EmojiRegistry.availableKeys(List.of("smile", "grin", "happy")));
        } finally {
            CBConfig.get().emojiExcludedCodes = List.of();
        }
    }

    @Test
    void emoticonsAreReplacedOnlyAsWordsOfTheirOwn() {
        // Longer emoticons are not cut by the shorter ones they resemble.
        assertEquals(":smile: :sob: :broken_heart: :grin:", EmojiRegistry.replaceAscii(":-) :'( </3 :-D"));
        // Codes, links and emoticons inside words stay as typed.
        assertEquals(":pizza: :ok_hand: http://example.com :o7 x:)", EmojiRegistry.replaceAscii(":pizza: :ok_hand: http://example.com :o7 x:)"));
    }

    @Test
    void aChangedSourceClearsTheCacheAndKeysWithoutArtworkAreHidden() throws Exception {
        // No COLR font on this machine and none configured: the built-in artwork draws.
        Path cache = CBPaths.emojiCache();
        // A source name different from the current one marks the cache as stale; the three bytes
        // in smile.png are outdated content that must be overwritten.
        Files.writeString(cache.resolve("source.txt"), "System (Old.ttf)");
        byte[] stale = {1, 2, 3};
        Files.write(cache.resolve("smile.png"), stale);

        // After this, source.txt names the artwork actually used and the images are written from
        // it.
        EmojiRegistry.warmCache();

        assertEquals("Built-in artwork", Files.readString(cache.resolve("source.txt")).trim());
        // The arrays are compared through their string forms because assertNotEquals on arrays
        // compares references.
        assertNotEquals(Arrays.toString(stale), Arrays.toString(Files.readAllBytes(cache.resolve("smile.png"))));
        assertTrue(Files.exists(cache.resolve("joy.png")));
        assertFalse(Files.exists(cache.resolve("rofl.png")), "rofl has no artwork");
        // rofl is dropped because no image was written for it.
        assertEquals(List.of("smile", "joy"), EmojiRegistry.availableKeys(List.of("smile", "rofl", "joy")));
    }
}
