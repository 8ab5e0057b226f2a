package com.quaneno.client;

import com.quaneno.QuaneNo;
import com.quaneno.client.config.CBConfig;
import com.quaneno.client.emoji.EmojiRegistry;
import com.quaneno.client.gui.CBSettingsScreen;
import com.quaneno.client.media.MediaImporter;
import com.quaneno.client.storage.CBPaths;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWDropCallback;

/**
 * Entrypoint for the client only. The {@code dist = CLIENT} guard guarantees this (and the whole
 * {@code client.*} package it pulls in) is never touched on a dedicated server.
 */
@Mod(value = QuaneNo.MOD_ID, dist = Dist.CLIENT)
public final class QuaneNoClient {

    /** Kept so we can chain to anything else that registered a callback, and to keep it alive. */
    private static GLFWDropCallback dropCallback;
    private static GLFWDropCallback previousDropCallback;

    public QuaneNoClient(IEventBus modBus, ModContainer container) {
        // This runs in the constructor so the property is set before anything starts AWT. AWT
        // reads the headless flag once, when it first initialises.
        allowAwtClipboard();
        modBus.addListener(QuaneNoClient::clientSetup);
        modBus.addListener(QuaneNoClient::registerKeys);
        NeoForge.EVENT_BUS.register(ClientEvents.class);

        // The config button in the mods list opens the settings screen.
        container.registerExtensionPoint(IConfigScreenFactory.class, (c, parent) -> new CBSettingsScreen(parent));
    }

    /**
     * Clears {@code java.awt.headless} so clipboard paste through AWT can work. Skipped on macOS,
     * where clipboard paste is disabled.
     */
    private static void allowAwtClipboard() {
        if (Util.getPlatform() == Util.OS.OSX) {
            return;
        }
        try {
            System.setProperty("java.awt.headless", "false");
        } catch (SecurityException e) {
            QuaneNo.LOGGER.warn("Could not clear java.awt.headless; clipboard paste will not work", e);
        }
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        CBKeybinds.register(event);
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs this on the main thread after parallel setup. The GLFW window calls
        // below must be made from that thread.
        event.enqueueWork(() -> {
            CBPaths.root();
            CBPaths.createLayout();
            CBPaths.writeReadmeIfMissing();
            // Force the config to load now.
            CBConfig.get();
            installDropCallback();
            QuaneNo.LOGGER.info("Chat Better client ready. Folder: {}", CBPaths.root());
            reportClipboardStatus();
            CBCompat.report();

            // Fill the emoji cache on a low-priority background thread.
            Thread warm = new Thread(EmojiRegistry::warmCache, "QuaneNo-EmojiWarmup");
            // Daemon, so the warm-up never keeps the JVM alive on quit. Minimum priority keeps it
            // from competing with the game.
            warm.setDaemon(true);
            warm.setPriority(Thread.MIN_PRIORITY);
            warm.start();
        });
    }

    /**
     * Logs whether clipboard paste is usable. The probe runs on a throwaway background thread and
     * its verdict only lands in the log.
     */
    private static void reportClipboardStatus() {
        if (Util.getPlatform() == Util.OS.OSX) {
            QuaneNo.LOGGER.info("Clipboard paste: disabled on macOS, use drag and drop");
            return;
        }
        Thread probe = new Thread(() -> {
            try {
                // Read after the property was cleared, so the log shows whether clearing it took
                // effect.
                boolean headless = GraphicsEnvironment.isHeadless();
                Object clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                QuaneNo.LOGGER.info("Clipboard paste: {} (awt headless={})",
                        clipboard != null ? "available" : "unavailable", headless);
            } catch (Throwable t) {
                QuaneNo.LOGGER.warn("Clipboard paste unavailable: {}", t.toString());
            }
        }, "QuaneNo-ClipboardProbe");
        // Daemon, so a probe stuck in AWT cannot hold up shutdown.
        probe.setDaemon(true);
        probe.start();
    }

    /** Routes OS file drops anywhere over the game window into the attachment pipeline. */
    private static void installDropCallback() {
        try {
            // This is the native GLFW window handle, not a Java object.
            long window = Minecraft.getInstance().getWindow().getWindow();
            dropCallback = GLFWDropCallback.create((handle, count, names) -> {
                // glfwSetDropCallback replaces the previous callback, so pass drops through to it.
                if (previousDropCallback != null) previousDropCallback.invoke(handle, count, names);

                // The names are read right away because GLFW keeps the dropped path strings valid
                // only until the callback returns.
                List<Path> paths = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    try {
                        // A name that cannot be turned into a Path skips only that one entry; the
                        // other dropped files still go through.
                        paths.add(Paths.get(GLFWDropCallback.getName(names, i)));
                    } catch (RuntimeException e) {
                        QuaneNo.LOGGER.warn("Ignoring an undecodable dropped path", e);
                    }
                }
                if (!paths.isEmpty()) {
                    // The import runs as a later task on the game thread instead of inside the
                    // GLFW callback. An empty drop schedules nothing.
                    Minecraft.getInstance().execute(() -> MediaImporter.onFilesDropped(paths));
                }
            });
            // GLFW returns the callback that was installed before, and the lambda above chains to
            // it. Anything that replaces ours later takes over drops unless it chains in turn.
            previousDropCallback = GLFW.glfwSetDropCallback(window, dropCallback);
        } catch (Throwable t) {
            QuaneNo.LOGGER.error("Could not install the drag and drop handler", t);
        }
    }
}
