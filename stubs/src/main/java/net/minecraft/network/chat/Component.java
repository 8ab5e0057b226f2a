package net.minecraft.network.chat;

/** Stand-in for Minecraft's Component: styled chat text, literal or translated, with appended siblings. */
public interface Component extends FormattedText {
    /** A new component with this one's content, style and siblings, which can be changed on its own. */
    MutableComponent copy();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** Text looked up by key in the language files when shown; the key itself when it has none. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
