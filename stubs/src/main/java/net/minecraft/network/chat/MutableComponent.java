package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Stand-in for Minecraft's MutableComponent: a literal text or a translation key with arguments,
 * its own style and its siblings. Translations resolve when visited, "%s" and "%1$s" taking the
 * arguments (components keep their own styles).
 */
public final class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    /** The given style over this one. */
    public MutableComponent withStyle(Style over) {
        return setStyle(over.applyTo(style));
    }



    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.siblings.addAll(siblings);
        return c.setStyle(style);
    }

    @Override public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style merged = style.applyTo(parent);
        Optional<T> r = key == null ? consumer.accept(merged, text) : visitTranslation(consumer, merged);
        for (Component sibling : siblings) {
            if (r.isPresent()) return r;
            r = sibling.visit(consumer, merged);
        }
        return r;
    }

    private <T> Optional<T> visitTranslation(StyledContentConsumer<T> consumer, Style merged) {
        String format = Language.getInstance().getOrDefault(key);
        Matcher m = ARG.matcher(format);
        int at = 0, next = 0;
        StringBuilder plain = new StringBuilder();
        while (m.find()) {
            plain.append(format, at, m.start());
            at = m.end();
            if (m.group(2).equals("%")) { plain.append('%'); continue; }
            // Any letter after % takes an argument in this stub, while the game accepts only s and
            // %, and shows the raw translation text for any other letter.
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index past the arguments gives empty text here, while in the game it is a format
            // error and the raw translation text is shown instead.
            Object arg = index >= 0 && index < args.length ? args[index] : "";
            if (arg instanceof Component c) {
                Optional<T> r = flush(consumer, merged, plain);
                if (r.isPresent()) return r;
                r = c.visit(consumer, merged);
                if (r.isPresent()) return r;
            } else {
                plain.append(arg);
            }
        }
        plain.append(format, at, format.length());
        return flush(consumer, merged, plain);
    }

    private static <T> Optional<T> flush(StyledContentConsumer<T> consumer, Style style, StringBuilder plain) {
        if (plain.length() == 0) return Optional.empty();
        String s = plain.toString();
        plain.setLength(0);
        return consumer.accept(style, s);
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), style, siblings); }

    @Override public String toString() { return getString(); }
}
