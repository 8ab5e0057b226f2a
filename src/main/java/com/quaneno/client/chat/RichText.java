package com.quaneno.client.chat;

import com.quaneno.client.emoji.EmojiRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/**
 * Rich text layout: flattens a vanilla {@link FormattedText} into word-granular segments, weaves in
 * inline emoji, and wraps to a pixel width — keeping each segment's original {@link Style} so links,
 * colors, bold and click data all keep working.
 */
public final class RichText {

    /** A drawable unit: a slice of text in one style, or a single inline emoji when
     *  {@link #emojiKey} is non-null (then {@link #text} is null). */
    public static final class Segment {
        /**
         * Null for emoji segments; asComponent then renders an empty string.
         */
        public final String text;
        public final String emojiKey;   // canonical code w/o colons, or null = text
        public final Style style;       // full original style (font, color, links, events)
        public int width;               // rendered px
        /**
         * Set when the segment is placed on a line; a merged segment keeps its first part's x.
         */
        public int x;                   // assigned at wrap

        Segment(String text, String emojiKey, Style style, int width) {
            this.text = text;
            this.emojiKey = emojiKey;
            this.style = style;
            this.width = width;
        }

        public boolean isEmoji() { return emojiKey != null; }

        /** A vanilla component carrying exactly this segment's text and style. */
        public Component asComponent() {
            return Component.literal(text == null ? "" : text).setStyle(style);
        }
    }

    /** One wrapped visual line. */
    public static final class Line {
        public final List<Segment> segments = new ArrayList<>();
        public int width;   // used pixels
        public int height;
    }

    private RichText() {}

    public static List<Line> wrap(FormattedText source, int maxWidth, Font font,
                                  int emojiSize, boolean emojiEnabled) {
        List<Segment> atoms = tokenize(source, font, emojiSize, emojiEnabled);
        // Widths below 16 px, including zero or negative ones, are treated as 16.
        return pack(atoms, Math.max(16, maxWidth), font, emojiSize);
    }

    // ---------------------------------------------------------------- tokenize

    private static List<Segment> tokenize(FormattedText source, Font font, int emojiSize,
                                          boolean emojiEnabled) {
        List<Segment> atoms = new ArrayList<>();
        source.visit((style, string) -> {
            int i = 0;
            StringBuilder pending = new StringBuilder();
            while (i < string.length()) {
                // With emoji off, open is -1 and the whole string is taken literally.
                int open = emojiEnabled ? string.indexOf(':', i) : -1;
                if (open < 0) { pending.append(string, i, string.length()); break; }
                int close = string.indexOf(':', open + 1);
                // An unmatched colon (close is -1) or an empty "::" gives no code.
                String code = close > open + 1 ? string.substring(open + 1, close) : null;
                if (code != null && EmojiRegistry.has(code)) {
                    pending.append(string, i, open);
                    flushWords(pending, style, font, atoms);
                    // The emoji takes the surrounding text style, and its width is emojiSize
                    // whatever the code.
                    atoms.add(new Segment(null, EmojiRegistry.canonical(code), style, emojiSize));
                    i = close + 1;
                } else {
                    // Not a valid code — keep the colon literally and move past it (no stall loop).
                    pending.append(string, i, open + 1);
                    // Only the first colon is consumed, so its partner can open the next code. In
                    // "a:b:c:" with b unknown, ":c:" is still tried.
                    i = open + 1;
                }
            }
            // Text is flushed once per styled part, so a word never spans two styles.
            flushWords(pending, style, font, atoms);
            // Returning empty keeps the visit going over every part.
            return Optional.empty();
        }, Style.EMPTY);
        return atoms;
    }

    /** Split buffered text into word atoms, each trailing space glued to its word so we never
     *  leave whitespace dangling at the end of a wrapped line. */
    private static void flushWords(StringBuilder buffer, Style style, Font font, List<Segment> out) {
        if (buffer.length() == 0) return;
        String s = buffer.toString();
        // The buffer is cleared here because the caller reuses it.
        buffer.setLength(0);
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            // Spaces stay on the word before them: "a  b" gives "a  " and "b". Leading spaces
            // become their own atom: "  a" gives "  " and "a".
            if (s.charAt(i) == ' ') {
                int end = i;
                while (end + 1 < s.length() && s.charAt(end + 1) == ' ') end++;
                String word = s.substring(start, end + 1);
                out.add(textSegment(word, style, font));
                start = end + 1;
                i = end;
            }
        }
        if (start < s.length()) out.add(textSegment(s.substring(start), style, font));
    }

    private static Segment textSegment(String text, Style style, Font font) {
        Segment seg = new Segment(text, null, style, 0);
        // Measured through the styled component so bold and font changes count toward the width.
        seg.width = font.width(seg.asComponent());
        return seg;
    }

    // ---------------------------------------------------------------- pack

    private static List<Line> pack(List<Segment> atoms, int maxWidth, Font font, int emojiSize) {
        List<Line> lines = new ArrayList<>();
        Line line = new Line();
        int x = 0;
        for (Segment atom : atoms) {
            if (atom.isEmoji()) {
                // Emoji are never split. An emoji wider than the line still goes on its own line,
                // because it wraps only when x > 0.
                if (x + atom.width > maxWidth && x > 0) { lines.add(finish(line, x, emojiSize, font)); line = new Line(); x = 0; }
                atom.x = x;
                line.segments.add(atom);
                x += atom.width;
                continue;
            }
            if (x + atom.width <= maxWidth) { x = append(line, atom, x); continue; }

            // Doesn't fit here.
            if (x > 0) {
                lines.add(finish(line, x, emojiSize, font)); line = new Line(); x = 0;
                // Leading spaces are dropped only at the start of a new line. An all-space atom
                // becomes an empty, zero-width segment.
                String trimmed = trimLeadingSpaces(atom.text);
                if (!trimmed.equals(atom.text)) {
                    Segment again = textSegment(trimmed, atom.style, font);
                    // If the trimmed atom still does not fit, the untrimmed atom goes on to the
                    // checks below.
                    if (again.width <= maxWidth) { x = append(line, again, x); continue; }
                }
            }
            if (atom.width <= maxWidth) { x = append(line, atom, x); continue; }

            // Single atom wider than a whole line (a giant URL/word): hard-split by character.
            for (Segment piece : hardSplit(atom, maxWidth, font)) {
                if (x + piece.width > maxWidth && x > 0) { lines.add(finish(line, x, emojiSize, font)); line = new Line(); x = 0; }
                x = append(line, piece, x);
            }
        }
        // There is always at least one line, so empty input yields a line of width 0 and font
        // height.
        if (x > 0 || lines.isEmpty()) lines.add(finish(line, x, emojiSize, font));
        return lines;
    }

    /** Append an atom, merging with the previous atom when the style is equal. */
    private static int append(Line line, Segment atom, int x) {
        atom.x = x;
        if (!line.segments.isEmpty()) {
            Segment prev = line.segments.get(line.segments.size() - 1);
            // Emoji are never merged, and text merges only when styles are equal, so click and
            // hover data stay with their own text.
            if (!prev.isEmoji() && !atom.isEmoji() && prev.style.equals(atom.style)) {
                // The merged segment replaces prev; the atom passed in is not added to the line.
                Segment merged = new Segment(prev.text + atom.text, null, prev.style,
                        prev.width + atom.width);
                merged.x = prev.x;
                line.segments.set(line.segments.size() - 1, merged);
                return x + atom.width;
            }
        }
        line.segments.add(atom);
        return x + atom.width;
    }

    private static List<Segment> hardSplit(Segment atom, int maxWidth, Font font) {
        List<Segment> out = new ArrayList<>();
        StringBuilder piece = new StringBuilder();
        for (int i = 0; i < atom.text.length(); i++) {
            piece.append(atom.text.charAt(i));
            Segment probe = textSegment(piece.toString(), atom.style, font);
            // The length > 1 check emits a single character wider than maxWidth on its own, so the
            // loop always moves forward.
            if (probe.width > maxWidth && piece.length() > 1) {
                piece.setLength(piece.length() - 1);
                out.add(textSegment(piece.toString(), atom.style, font));
                piece.setLength(0);
                // The overflowing character starts the next piece. With 6 px characters and
                // maxWidth 16, "abc" gives "ab" and "c".
                i--;
            }
        }
        if (piece.length() > 0) out.add(textSegment(piece.toString(), atom.style, font));
        return out;
    }

    private static String trimLeadingSpaces(String s) {
        int i = 0;
        while (i < s.length() && s.charAt(i) == ' ') i++;
        return s.substring(i);
    }

    private static Line finish(Line line, int width, int emojiSize, Font font) {
        line.width = width;
        int h = font.lineHeight;
        // Lines that hold an emoji are at least emojiSize tall; others use the font height.
        for (Segment s : line.segments) if (s.isEmoji()) h = Math.max(h, emojiSize);
        line.height = h;
        return line;
    }
}
