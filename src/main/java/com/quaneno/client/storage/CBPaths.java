package com.quaneno.client.storage;

import com.quaneno.QuaneNo;
import com.quaneno.media.MediaType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Where Chat Better keeps things on disk. Everything lives in a single visible folder so a player can
 * find, inspect, share or delete their own data without reading source.
 */
public final class CBPaths {

    public static final String FOLDER_NAME = "Chat Better";

    private static Path root;

    private CBPaths() {}

    /**
     * The folder is resolved and created only on the first call. If it is deleted later, root()
     * does not recreate it, though the subfolder getters below call ensure again.
     */
    public static Path root() {
        if (root == null) {
            root = FMLPaths.GAMEDIR.get().resolve(FOLDER_NAME);
            ensure(root);
        }
        return root;
    }

    /**
     * Only the root folder is ensured here; the file itself is not created.
     */
    public static Path configFile() {
        return root().resolve("config.json");
    }

    public static Path historyFile() {
        return root().resolve("history.json");
    }

    public static Path mediaRoot() {
        return ensure(root().resolve("media"));
    }

    public static Path mediaFolder(MediaType type) {
        return ensure(mediaRoot().resolve(type.folder()));
    }

    /** Cache for emoji images generated from the system emoji font. */
    public static Path emojiCache() {
        return ensure(root().resolve("emoji"));
    }

    /** Staging area for attachments placed in the chat box but not sent yet. */
    public static Path outgoing() {
        return ensure(root().resolve("outgoing"));
    }

    /**
     * createDirectories does nothing for a folder that already exists. A failure is only logged
     * and the path is still returned, so callers meet the error on their own write.
     */
    private static Path ensure(Path path) {
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            QuaneNo.LOGGER.error("Could not create {}", path, e);
        }
        return path;
    }

    /** Create the archive folder tree so the player sees the structure even before anything is saved. */
    public static void createLayout() {
        emojiCache();
        outgoing();
        for (MediaType type : MediaType.values()) {
            mediaFolder(type);
        }
    }

    /** Drop a README so a player browsing the folder cold knows what each thing is. */
    public static void writeReadmeIfMissing() {
        Path readme = root().resolve("README.txt");
        // An existing README is never overwritten. Edits by the player survive, and changes to the
        // text here reach only new folders.
        if (Files.exists(readme)) {
            return;
        }
        String text = String.join(System.lineSeparator(),
                "Chat Better",
                "===========",
                "",
                "config.json   - every client setting. Edit it in game via Mods > Chat Better",
                "                > Config, or by hand. Changes made by hand need a game restart.",
                "history.json  - an index of every attachment you have sent or received:",
                "                who sent it, when, which file it maps to and how big it was.",
                "media/        - the attachments themselves, split by kind. Deleting a file",
                "                here only removes the local copy; history.json will show it",
                "                as missing.",
                "emoji/        - cached emoji images generated from your system emoji font.",
                "                Safe to delete, it will be rebuilt.",
                "outgoing/     - attachments staged in the chat box but not sent yet.",
                "",
                "If you also host worlds, server-config.json and README-server.txt appear",
                "here too. Those belong to the server side and are described separately.",
                "",
                "Nothing in this folder is uploaded anywhere. Attachments only travel over",
                "your Minecraft server connection, and only if the server also runs Chat Better.");
        try {
            // Without options, Files.write creates the file or truncates an existing one.
            Files.write(readme, text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            QuaneNo.LOGGER.warn("Could not write Chat Better README", e);
        }
    }
}
