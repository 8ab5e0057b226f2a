package com.quaneno.server;

import com.quaneno.QuaneNo;
import com.quaneno.media.MediaType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Where the mod keeps things on the <b>server</b> side.
 *
 * <p>Lives in the game directory:
 *
 * <pre>
 * Chat Better/
 *   server-config.json    limits and cooldowns
 *   server-history.json   what was sent, by whom, when
 *   players/
 *     &lt;PlayerName&gt;/
 *       &lt;one folder per media type&gt;/
 * </pre>
 *
 * <p>Folders are created on demand.
 */
public final class ServerPaths {

    public static final String FOLDER_NAME = "Chat Better";

    private static Path root;

    private ServerPaths() {
    }

    /** {@code <gamedir>/Chat Better}, created on first use. */
    public static Path root() {
        if (root == null) {
            // Cached after the first call and never reset.
            root = FMLPaths.GAMEDIR.get().resolve(FOLDER_NAME);
            ensure(root);
        }
        return root;
    }

    public static Path configFile() {
        return root().resolve("server-config.json");
    }

    public static Path historyFile() {
        return root().resolve("server-history.json");
    }

    /** {@code <root>/players}, created on use. */
    public static Path playersRoot() {
        // createDirectories runs on every call and does nothing if the folder exists.
        return ensure(root().resolve("players"));
    }

    /**
     * The folder one upload should be stored in.
     *
     * @param playerName sanitized again here - this is the last line of
     *                   defence against a display name containing {@code ../}
     */
    public static Path playerFolder(String playerName, MediaType type) {
        String safe = sanitize(playerName);
        return ensure(playersRoot().resolve(safe).resolve(type.folder()));
    }

    /** Reduces a player name to characters that are harmless in a path. */
    public static String sanitize(String raw) {
        // raw must not be null. Non-ASCII letters and separators become "_", and output stops at
        // 48 characters. For example, "../x" becomes ".._x" and then "_x".
        StringBuilder sb = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length() && sb.length() < 48; i++) {
            char c = raw.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.';
            sb.append(ok ? c : '_');
        }
        // A name made entirely of dots would resolve to the parent folder.
        String cleaned = sb.toString();
        while (cleaned.startsWith(".")) {
            cleaned = cleaned.substring(1);
        }
        // An empty name or a name made only of dots becomes "unknown".
        return cleaned.isEmpty() ? "unknown" : cleaned;
    }

    /**
     * A failure is only logged and the path is still returned, so the later write there fails
     * instead.
     */
    private static Path ensure(Path path) {
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            QuaneNo.LOGGER.error("Could not create {}", path, e);
        }
        return path;
    }

    /** Drops a short README into the root folder if there is none yet. */
    public static void writeReadmeIfMissing() {
        Path readme = root().resolve("README-server.txt");
        // An existing README is never overwritten, so an admin's edits are kept.
        if (Files.exists(readme)) {
            return;
        }
        // Uses the platform line separator so the file opens cleanly in the host's editor.
        String text = String.join(System.lineSeparator(),
                "Chat Better - server side",
                "=========================",
                "",
                "This folder belongs to whoever is HOSTING the world. On a dedicated",
                "server that is the server owner; in singleplayer it is you.",
                "",
                "server-config.json  Attachment limits and bandwidth settings. These are",
                "                    enforced by the server, so clients cannot change or",
                "                    bypass them. Edit and restart to apply.",
                "server-history.json Index of every attachment any player has sent: who,",
                "                    when, what kind, how big, and where it was stored.",
                "players/<name>/     The uploads themselves, one folder per player.",
                "",
                "Archiving can be turned off in server-config.json (archiveUploads).",
                "If you run a public server, tell your players that attachments are kept -",
                "and check whether your local rules require you to say so."
        );
        try {
            Files.write(readme, text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            QuaneNo.LOGGER.warn("Could not write the server README", e);
        }
    }
}
