package com.quaneno.client.gui;

import com.quaneno.QuaneNo;
import com.quaneno.client.media.MediaImporter;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.Util;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * The OS file picker, via LWJGL's tinyfd dialog.
 *
 * <p>The dialog blocks until it closes, so it runs on its own daemon thread and
 * hands the chosen files to {@link MediaImporter#stageFile}.
 */
public final class FileChooser {

    /** File patterns offered by the dialog. */
    private static final String[] FILTERS = {
            "*.png", "*.jpg", "*.jpeg", "*.gif", "*.bmp",
            "*.mp4", "*.webm", "*.mov", "*.mkv",
            "*.wav", "*.ogg", "*.mp3"
    };

    /** One dialog at a time: a second click while the first is open does nothing. */
    private static volatile boolean open;

    private FileChooser() {
    }

    public static void openAsync() {
        if (open) {
            return;
        }
        // Cleared in the finally block, so a failed or cancelled dialog never blocks the next one.
        open = true;
        Thread thread = new Thread(() -> {
            try {
                String result = show();
                if (result == null || result.isEmpty()) {
                    return; // cancelled
                }
                // Multiple selections come back separated by '|'.
                for (String part : result.split("\\|")) {
                    Path path = Paths.get(part.trim());
                    // Runs on this background thread, not the render thread.
                    MediaImporter.stageFile(path);
                }
            } catch (Throwable t) {
                // Catches Throwable so nothing escapes the thread unlogged.
                QuaneNo.LOGGER.warn("File chooser failed", t);
            } finally {
                open = false;
            }
        }, "QuaneNo-FileChooser");
        // As a daemon, an open dialog does not keep the game process alive on exit.
        thread.setDaemon(true);
        thread.start();
    }

    /** Blocks until the dialog closes; {@code null} when the user cancelled. */
    private static String show() {
        // The filter strings live on this stack frame, so the dialog call must stay inside the try
        // block.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(FILTERS.length);
            for (String filter : FILTERS) {
                filters.put(stack.UTF8(filter));
            }
            // Sets the limit to the number of filters written, which is the count passed to the
            // dialog.
            filters.flip();
            return TinyFileDialogs.tinyfd_openFileDialog(
                    "Attach to chat",
                    defaultDirectory(),
                    filters,
                    "Images, video and audio",
                    true);
        }
    }

    /** Starts in the home directory's Pictures folder when it exists, otherwise in the home directory. */
    private static String defaultDirectory() {
        String home = System.getProperty("user.home", "");
        Path pictures = Paths.get(home, "Pictures");
        Path base = pictures.toFile().isDirectory() ? pictures : Paths.get(home);
        // Ends with a separator so the path names a folder rather than a default file name.
        return base.toAbsolutePath() + File.separator;
    }

    /** Open a file with the OS. */
    public static void reveal(Path path) {
        // Failures are logged, not thrown.
        try {
            Util.getPlatform().openFile(path.toFile());
        } catch (Throwable t) {
            QuaneNo.LOGGER.warn("Could not open {}", path, t);
        }
    }
}
