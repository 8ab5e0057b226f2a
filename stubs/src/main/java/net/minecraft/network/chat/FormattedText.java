package net.minecraft.network.chat;

import java.util.Optional;

/** Stand-in for Minecraft's FormattedText: text that can be walked part by part with each part's style. */
public interface FormattedText {
    /**
     * Calls the consumer for each part in order with its style merged over the given one; stops at
     * the first part for which the consumer returns a value, and returns it.
     */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /** The plain text of all parts. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((style, text) -> {
            sb.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return sb.toString();
    }

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
