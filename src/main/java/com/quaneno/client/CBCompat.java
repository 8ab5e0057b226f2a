package com.quaneno.client;

import com.quaneno.QuaneNo;

import net.neoforged.fml.ModList;

/**
 * Soft detection of mods Chat Better often shares a client with. Everything here is optional: when
 * the other mod is absent nothing changes, and when it is present a note is logged.
 */
public final class CBCompat {

    /** Mod id of ChatHeads, which draws player heads beside chat. */
    private static final String CHAT_HEADS = "chat_heads";

    /** Mod id of Figura, whose emoji shortcodes may clash with ours. */
    private static final String FIGURA = "figura";

    /**
     * A null value means the mod has not been checked yet. After the first query the answer is
     * cached for the rest of the session.
     */
    private static Boolean chatHeads;
    private static Boolean figura;

    private CBCompat() {}

    /** Whether ChatHeads is installed on this client. */
    public static boolean chatHeadsInstalled() {
        if (chatHeads == null) chatHeads = isLoaded(CHAT_HEADS);
        return chatHeads;
    }

    /** Whether Figura is installed on this client. */
    public static boolean figuraInstalled() {
        if (figura == null) figura = isLoaded(FIGURA);
        return figura;
    }

    private static boolean isLoaded(String modId) {
        try {
            // A null mod list counts as absent. The callers cache that false, so a query made
            // before the list exists keeps answering false.
            return ModList.get() != null && ModList.get().isLoaded(modId);
        } catch (Throwable ignored) {
            // If the mod list cannot be queried, treat the mod as absent.
            return false;
        }
    }

    /** Logs what was found, at client setup. */
    public static void report() {
        if (chatHeadsInstalled()) {
            QuaneNo.LOGGER.info("ChatHeads detected - Chat Better draws the chat itself, so it "
                    + "renders the player heads instead (Settings > Chat > Player heads).");
        }
        if (figuraInstalled()) {
            QuaneNo.LOGGER.info("Figura detected - if its emoji shortcodes clash with Chat Better's, "
                    + "add them to emojiExcludedCodes in config.json, or turn our emoji off.");
        }
    }
}
