/*
 * Drives a headless game host through text commands and inspects the text dump of a rendered
 * frame. The config it writes hides "buy gold" and turns smooth scrolling off. The order of steps
 * matters: the repeat must follow the first hello, the chat must be open before the wheel scroll,
 * and escape must close it before the last message. The run ends by ticking until the background
 * emoji warm-up logs, so nothing writes into the temporary folder after it is removed.
 */
package com.quaneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the start: the overlay replaces vanilla chat and shows mentions, repeats, emoji, heads, scrolling and tooltips. */
class ChatOverlayJobTest {

    @TempDir
    Path dir;

    @Test
    void overlayTintsFoldsHidesDrawsEmojiAndHeadsScrollsAndShowsTooltips() throws Exception {
        Files.createDirectories(dir.resolve("Chat Better"));
        // With smooth scrolling off a wheel step moves the view at once, so positions compare
        // exactly after ten ticks; the hidden phrase matches regardless of case, as the BUY GOLD
        // line shows.
        Files.writeString(dir.resolve("Chat Better/config.json"), "{\"hiddenMessages\": [\"buy gold\"], \"smoothScrolling\": false}");
        Main host = new Main(dir);
        host.run("join modded");
        host.run("other Alex modded");

        assertTrue(host.run("other Alex say hello Steve").contains("Playing sound minecraft:entity.experience_orb.pickup"));
        // The second identical line, sent right away, folds into the first as an x2 counter
        // instead of a new entry.
        assertFalse(host.run("other Alex say hello Steve").contains("Playing sound"), "a folded repeat plays no sound");
        host.run("other Alex say BUY GOLD at spawn");
        host.run("other Alex say this is :fire: hot");
        host.run("tick 10");
        String frame = host.run("frame");
        assertTrue(frame.contains("#FFFFD166 \"<Alex> hello Steve\""), "mention tinted:\n" + frame);
        assertTrue(frame.contains("\"x2\""), frame);
        assertFalse(frame.contains("GOLD"), frame);
        assertTrue(frame.contains("\"<Alex> this is \"") && frame.contains("10x10 minecraft:dynamic/quaneno_emoji_fire"), frame);
        assertTrue(frame.contains("minecraft:skins/alex uv 8,8 8x8 of 64x64"), frame);
        // Each line also draws a separate dd:dd timestamp in its own colour; the pattern accepts
        // any position and time.
        assertTrue(Pattern.compile("text \\d+,\\d+ #FF8A8A99 \"\\d\\d:\\d\\d\"").matcher(frame).find(), frame);

        // A line with a hover and a click event, then enough lines to scroll.
        host.run("other Alex say /tellraw @a {\"text\":\"Hover me\",\"hoverEvent\":{\"action\":\"show_text\",\"contents\":\"Secret tooltip\"},"
                + "\"clickEvent\":{\"action\":\"open_url\",\"value\":\"https://example.com\"}}");
        for (int i = 0; i < 14; i++) host.run("other Alex say line " + i);
        host.run("chat");
        host.run("tick 10");
        int before = y(host.run("frame"), "<Alex> line 0");
        host.run("scroll 100 100 1");
        host.run("tick 10");
        frame = host.run("frame");
        // 27 px is three lines of 9 px; the 1 px delta tolerates rounding.
        assertEquals(before + 27, y(frame, "<Alex> line 0"), 1, "one wheel step is three lines");

        int hover = y(frame, "Hover me");
        host.run("move 40 " + (hover + 2));
        assertTrue(host.run("frame").contains("tooltip 40," + (hover + 2) + " \"Secret tooltip\""));
        assertTrue(host.run("click 40 " + (hover + 2)).contains("Opening link https://example.com"));

        // Closing the chat drops the scroll, so a new line is drawn.
        host.run("key escape");
        host.run("other Alex say brand new message");
        host.run("tick 10");
        assertTrue(host.run("frame").contains("\"<Alex> brand new message\""));
        for (int i = 0; i < 400 && !host.output().contains("Emoji ready"); i++) host.run("tick");
        host.run("quit");
    }

    /**
     * Finds the first text draw of exactly this string and returns its y; minus signs are allowed
     * because lines scrolled up can sit above the screen.
     */
    private static int y(String frame, String text) {
        Matcher m = Pattern.compile("text -?\\d+,(-?\\d+) #\\w+ \"" + Pattern.quote(text) + "\"").matcher(frame);
        assertTrue(m.find(), text + " not drawn:\n" + frame);
        return Integer.parseInt(m.group(1));
    }
}
