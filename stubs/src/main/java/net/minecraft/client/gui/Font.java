package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Stand-in for Minecraft's Font: lines 9 pixels high and a fixed 6 pixels per character (7 when
 * bold), with widths, word wrapping and cutting to a width. Drawing goes through GuiGraphics.
 */
public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** Each part in its own style, so bold parts count wider. */
    public int width(FormattedText text) {
        int[] width = {0};
        text.visit((style, s) -> {
            width[0] += s.codePointCount(0, s.length()) * charWidth(style);
            return Optional.empty();
        }, Style.EMPTY);
        return width[0];
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        int width = 0;
        while (end < text.length()) {
            width += CHAR_WIDTH;
            if (width > maxWidth) break;
            end += Character.charCount(text.codePointAt(end));
        }
        return text.substring(0, end);
    }

    /**
     * Wraps the styled text into lines no wider than maxWidth, breaking after the last space that
     * fits (or mid-word when none does) and at line breaks; the space at a break is dropped.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        StringBuilder chars = new StringBuilder();
        List<Style> styles = new ArrayList<>();
        text.visit((style, s) -> {
            chars.append(s);
            for (int i = 0; i < s.length(); i++) styles.add(style);
            return Optional.empty();
        }, Style.EMPTY);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        int n = chars.length();
        while (start < n) {
            int i = start;
            int width = 0;
            int lastSpace = -1;
            while (i < n && chars.charAt(i) != '\n') {
                int w = Character.isLowSurrogate(chars.charAt(i)) ? 0 : charWidth(styles.get(i));
                if (width + w > maxWidth && i > start) break;
                if (chars.charAt(i) == ' ') lastSpace = i;
                width += w;
                i++;
            }
            int end = i;
            int next = i;
            if (i < n && (chars.charAt(i) == '\n' || chars.charAt(i) == ' ')) {
                next = i + 1;
            } else if (i < n && lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            }
            lines.add(line(chars, styles, start, end));
            start = next;
        }
        if (lines.isEmpty()) lines.add(FormattedCharSequence.EMPTY);
        return lines;
    }

    private static FormattedCharSequence line(CharSequence chars, List<Style> styles, int start, int end) {
        List<FormattedCharSequence> runs = new ArrayList<>();
        int runStart = start;
        for (int k = start + 1; k <= end; k++) {
            if (k == end || !styles.get(k).equals(styles.get(runStart))) {
                runs.add(FormattedCharSequence.forward(chars.subSequence(runStart, k).toString(), styles.get(runStart)));
                runStart = k;
            }
        }
        return FormattedCharSequence.composite(runs);
    }

    private static int charWidth(Style style) {
        return style.isBold() ? CHAR_WIDTH + 1 : CHAR_WIDTH;
    }
}
