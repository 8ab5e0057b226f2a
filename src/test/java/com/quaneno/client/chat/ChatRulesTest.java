/*
 * Tests the chat manager and rich-text wrapping directly inside one shared world session. The host
 * starts once for all tests and each test starts with an empty chat. add pushes a literal line and
 * returns the newest stored message, which may be an earlier one the line folded into. Settings
 * changed on the shared CBConfig are put back in finally blocks so later tests see the defaults.
 */
package com.quaneno.client.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneno.client.config.CBConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chat overlay's rules: repeat folding, mentions, rich-text wrapping and scroll clamping (in a world, as Steve). */
class ChatRulesTest {

    /**
     * Static so a single folder and host serve every test; JUnit allows a static TempDir for use
     * in BeforeAll.
     */
    @TempDir
    static Path dir;
    static Main host;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("Chat Better"));
        Files.writeString(dir.resolve("Chat Better/config.json"), "{\"smoothScrolling\": false}");
        host = new Main(dir);
        host.run("join modded");
    }

    @AfterAll
    static void stop() {
        // The emoji warm-up still writes into the game folder; let it finish before the folder goes.
        for (int i = 0; i < 400 && !host.output().contains("Emoji ready"); i++) host.run("tick");
        host.run("quit");
    }

    @BeforeEach
    void emptyChat() {
        CBChatManager.clear();
    }

    /**
     * Returns the last stored message rather than a new one, so a folded line yields the earlier
     * message with its raised repeat count.
     */
    private static CBChatMessage add(String text) {
        CBChatManager.addComponent(Component.literal(text), null);
        List<CBChatMessage> all = CBChatManager.messages();
        return all.get(all.size() - 1);
    }

    @Test
    void repeatsFoldOnlyBackToBackWithinEightSeconds() {
        add("<Alex> hi");
        assertEquals(2, add("<Alex> hi").repeatCount);
        add("<Alex> other");
        CBChatMessage hi = add("<Alex> hi");
        assertEquals(3, CBChatManager.messages().size(), "not back to back");
        // Setting the last repeat 8 s back puts the next identical line outside the window, so it
        // becomes a fourth entry even though it directly follows a hi.
        hi.lastRepeatMs -= 8_000;
        add("<Alex> hi");
        assertEquals(4, CBChatManager.messages().size(), "the window runs from the last repeat");
        // Two empty lines in a row stay separate, making six entries.
        add("");
        add("");
        assertEquals(6, CBChatManager.messages().size(), "empty lines never fold");
        // With folding off even an immediate repeat is stored on its own: seven.
        CBConfig.get().collapseRepeats = false;
        try {
            add("<Alex> hi");
            assertEquals(7, CBChatManager.messages().size());
        } finally {
            CBConfig.get().collapseRepeats = true;
        }
    }

    @Test
    void mentionsAreYourNameOutsideYourOwnLinesOrAKeyword() {
        CBConfig cfg = CBConfig.get();
        // split with limit -1 keeps trailing empty pieces, so the piece count is occurrences plus
        // one; comparing before and after shows exactly one sound for the mention.
        int sounds = host.output().split("Playing sound", -1).length;
        // The name matches regardless of case.
        assertTrue(add("<Alex> hi STEVE").mention);
        assertEquals(sounds + 1, host.output().split("Playing sound", -1).length);
        assertFalse(add("<Steve> I am Steve").mention, "your own line");
        assertFalse(add("* Steve waves").mention, "your own /me line");
        assertFalse(add("<Alex> hello").mention);
        // The keyword list is split on commas and trimmed, and empty entries match nothing, so "
        // ,, Gold " leaves only gold, matched regardless of case.
        cfg.extraMentionKeywords = " ,, Gold ";
        try {
            assertTrue(add("<Alex> the gold is here").mention);
            assertFalse(add("<Alex> nothing").mention, "blank keywords match nothing");
            // With highlighting off neither the name nor a keyword marks a mention.
            cfg.highlightMentions = false;
            assertFalse(add("<Alex> steve, gold").mention);
        } finally {
            cfg.extraMentionKeywords = "";
            cfg.highlightMentions = true;
        }
    }

    @Test
    void richTextWrapsWholeWordsKeepsStylesAndHardSplitsLongWords() {
        Font font = Minecraft.getInstance().font;
        // Breaks fall after a space, and the space stays at the end of the earlier line.
        assertEquals(List.of("aaa ", "bbb ccc"), texts(RichText.wrap(Component.literal("aaa bbb ccc"), 42, font, 10, true)));

        Style link = Style.EMPTY.withColor(ChatFormatting.BLUE).withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://x"));
        List<RichText.Line> lines = RichText.wrap(Component.literal("see ").append(Component.literal("link here").setStyle(link)), 48, font, 10, true);
        assertEquals(List.of("see ", "link ", "here"), texts(lines));
        // The span's style, click event included, is copied onto each piece of the split span.
        assertEquals(link, lines.get(1).segments.get(0).style);
        assertEquals(link, lines.get(2).segments.get(0).style);

        // A word wider than the line is hard split at the longest prefix that fits.
        assertEquals(List.of("abcde", "fghij", "k"), texts(RichText.wrap(Component.literal("abcdefghijk"), 30, font, 10, true)));
        assertEquals(List.of("ab", "cd"), texts(RichText.wrap(Component.literal("abcd"), 0, font, 10, true)), "never under 16 px");

        // An unknown code keeps its colon, so its partner can open the next code; emoji set the line height.
        lines = RichText.wrap(Component.literal("hot :nope:fire:"), 200, font, 12, true);
        // nope is not a known code, so its colons stay text and the second one opens :fire:, which
        // becomes the second segment.
        assertEquals(List.of("hot :nope:fire:"), texts(lines));
        assertEquals("fire", lines.get(0).segments.get(1).emojiKey);
        // With emoji on, the line is as tall as the 12 px emoji size; with them off it has the
        // font's 9 px and the code stays plain text.
        assertEquals(12, lines.get(0).height);
        lines = RichText.wrap(Component.literal("hot :fire:"), 200, font, 12, false);
        assertEquals(9, lines.get(0).height);
        assertFalse(lines.get(0).segments.get(0).isEmoji());
    }

    @Test
    void scrollingClampsToTheHistoryAndHoldsTheViewWhileReadingBack() {
        for (int i = 0; i < 30; i++) add("line " + i);
        // Lines are wrapped first, so message heights are known when scroll clamps.
        CBChatManager.ensureWrapped();
        // 30 entries of 9 px text, 2 px padding each side and 1 px spacing; the open chat shows 180 px.
        CBChatManager.scroll(100);
        // Each entry takes 9 + 2 + 2 + 1 = 14 px, 420 px for all 30, so scrolling past the top
        // clamps to 420 - 180 = 240.
        assertEquals(30 * 14 - 180, CBChatManager.scrollPx());
        CBChatManager.scroll(-1);
        // One step back down subtracts 27 px: 213.
        assertEquals(30 * 14 - 180 - 27, CBChatManager.scrollPx());

        // A long line arriving while scrolled back moves the offset by its full wrapped height.
        CBChatMessage longLine = add("x ".repeat(100));
        // While scrolled back the offset grows by the new message's height plus 1 px spacing, so
        // the lines in view stay put: 213 + totalHeight + 1.
        assertEquals(30 * 14 - 180 - 27 + longLine.totalHeight() + 1, CBChatManager.scrollPx());
        assertTrue(longLine.lines.size() > 1);

        CBChatManager.scroll(-100);
        // Scrolling far down clamps at 0, the newest line.
        assertEquals(0, CBChatManager.scrollPx());
        assertFalse(CBChatManager.isScrolledBack());
        add("newest");
        assertEquals(0, CBChatManager.scrollPx(), "at the bottom the view follows the newest line");
    }

    /**
     * Rebuilds each line's text with emoji segments written back as :key:, so wrap results compare
     * as plain strings.
     */
    private static List<String> texts(List<RichText.Line> lines) {
        return lines.stream().map(line -> {
            StringBuilder sb = new StringBuilder();
            line.segments.forEach(s -> sb.append(s.isEmoji() ? ":" + s.emojiKey + ":" : s.text));
            return sb.toString();
        }).toList();
    }
}
