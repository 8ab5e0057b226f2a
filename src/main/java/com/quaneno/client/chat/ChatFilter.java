/*
 * Checks, ignoring case, whether a component's plain text contains any non-blank configured hidden
 * entry. isHidden returns false for a null message or a missing or empty list.
 */
package com.quaneno.client.chat;

import com.quaneno.client.config.CBConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

/** Decides whether an incoming chat component matches a user's hidden-message list. */
public final class ChatFilter {

    private ChatFilter() {}

    public static boolean isHidden(Component message) {
        List<String> entries = CBConfig.get().hiddenMessages;
        if (message == null || entries == null || entries.isEmpty()) return false;
        String text = message.getString().toLowerCase(Locale.ROOT);
        for (String needle : entries) {
            if (needle == null || needle.isBlank()) continue;
            if (text.contains(needle.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }
}
