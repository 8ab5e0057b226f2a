/*
 * Turns clipboard contents, dropped files and recorded audio into Pending entries held in a shared
 * staging list capped at MAX_STAGED. File reading, decoding and PNG encoding run on the background
 * executor, and push adds under the list's lock. User-facing problems are reported through notice,
 * which hops to the main thread. Sending empties the list in one locked step before handing each
 * item to MediaSender.
 */
package com.quaneno.client.media;

import com.quaneno.QuaneNo;
import com.quaneno.client.chat.CBChatManager;
import com.quaneno.client.config.CBConfig;
import com.quaneno.client.storage.MediaStore;
import com.quaneno.client.voice.WavCodec;
import com.quaneno.media.MediaType;

import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;

/**
 * Collects the media the player wants to attach (via paste, drag and drop, or a recorded
 * voice message) into a staging area. Staged items are dispatched through
 * {@link MediaSender} by {@link #sendStaged(String)}; the caption goes with the first item.
 */
public final class MediaImporter
{
    /**
     * 64 MiB, or 67,108,864 bytes; checked against the file size before anything is read into
     * memory.
     */
    private static final int ABSOLUTE_MAX_BYTES = 64 * 1024 * 1024;
    /**
     * Enforced by push, which drops further items with a notice.
     */
    private static final int MAX_STAGED = 4;

    /** One staged, ready-to-send attachment. */
    public static final class Pending
    {
        public final byte[] data;
        public final MediaType type;
        public final String fileName;
        public final int width;
        public final int height;
        public final int durationMs;

        Pending(byte[] data, MediaType type, String fileName, int width, int height, int durationMs)
        {
            this.data = data;
            this.type = type;
            this.fileName = fileName;
            this.width = width;
            this.height = height;
            this.durationMs = durationMs;
        }

        /** Short label for the staging strip. */
        public String label()
        {
            if (type == MediaType.VOICE)
            {
                // Whole seconds rounded down with a floor of 1, so 500 ms and 1999 ms both show as
                // 1s.
                int seconds = Math.max(1, durationMs / 1000);
                return "Voice message  " + seconds + "s";
            }
            String name = fileName;
            // Names over 22 characters keep their first 10 and last 9 characters around three
            // dots, giving exactly 22 and keeping the extension visible.
            if (name.length() > 22)
            {
                name = name.substring(0, 10) + "..." + name.substring(name.length() - 9);
            }
            return name + "  " + MediaStore.humanSize(data.length);
        }
    }

    /**
     * Shared by the render thread and background staging threads; the compound operations below
     * lock on the list itself.
     */
    private static final List<Pending> STAGED = Collections.synchronizedList(new ArrayList<>());

    private MediaImporter() {}

    public static List<Pending> staged()
    {
        // Returns the live list, not a copy; iterating it needs synchronizing on the returned
        // list.
        return STAGED;
    }

    public static boolean hasStaged()
    {
        return !STAGED.isEmpty();
    }

    public static void clearStaged()
    {
        STAGED.clear();
    }

    public static void removeStaged(int index)
    {
        // Out-of-range indexes are ignored.
        if (index >= 0 && index < STAGED.size())
        {
            STAGED.remove(index);
        }
    }

    /** Empties the tray and sends every item that was staged, captioning only the first. */
    public static void sendStaged(String caption)
    {
        // Sending works from a snapshot, so MediaSender calls never iterate over the live list.
        // Copy and clear hold the list's lock, so an item staged in between is not cleared unsent.
        List<Pending> copy;
        synchronized (STAGED)
        {
            copy = new ArrayList<>(STAGED);
            STAGED.clear();
        }
        // Only the first item in the snapshot receives the caption; later ones get an empty
        // string.
        boolean first = true;
        for (Pending pending : copy)
        {
            MediaSender.send(pending.data, pending.type, pending.fileName,
                    first ? caption : "", pending.width, pending.height, pending.durationMs);
            first = false;
        }
    }

    /**
     * Grabs an image or files out of the system clipboard and stages them.
     *
     * @return true if something was handed to staging, false if the clipboard held nothing usable.
     */
    public static boolean pasteFromClipboard()
    {
        CBConfig cfg = CBConfig.get();
        if (!cfg.mediaEnabled || !cfg.clipboardPasteEnabled)
        {
            return false;
        }
        // On macOS the clipboard is not read at all; the player is pointed to drag and drop
        // instead.
        if (Util.getPlatform() == Util.OS.OSX)
        {
            notice("Clipboard images are not available on macOS. Drag the file onto the window instead.");
            return false;
        }
        try
        {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // An image on the clipboard takes priority over a file list.
            if (clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor))
            {
                Object data = clipboard.getData(DataFlavor.imageFlavor);
                if (data instanceof Image image)
                {
                    BufferedImage img = toBuffered(image);
                    if (img != null)
                    {
                        // Encoding happens later on a background thread, so true means only that
                        // an image was handed off; encoding failures arrive as a notice.
                        Util.backgroundExecutor().execute(() -> stageImage(img, "pasted-image.png"));
                        return true;
                    }
                }
            }
            // Also reached when an image flavor was offered but could not be turned into a
            // buffered image.
            if (!clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor))
            {
                return false;
            }
            Object data = clipboard.getData(DataFlavor.javaFileListFlavor);
            if (!(data instanceof List<?> files))
            {
                return false;
            }
            boolean any = false;
            // Non-File entries are skipped; true is returned if any File was found, even if
            // stageFile later rejects it.
            for (Object item : files)
            {
                if (item instanceof File file)
                {
                    stageFile(file.toPath());
                    any = true;
                }
            }
            return any;
        }
        catch (HeadlessException e)
        {
            QuaneNo.LOGGER.warn("AWT is still headless; clipboard unavailable", e);
            notice("Clipboard access is blocked in this launcher. Drag the file onto the window instead.");
            return false;
        }
        catch (Throwable t)
        {
            QuaneNo.LOGGER.warn("Clipboard read failed", t);
            notice("Could not read the clipboard.");
            return false;
        }
    }

    /** Converts any AWT image to an ARGB buffered image, or null if its size is unknown. */
    private static BufferedImage toBuffered(Image image)
    {
        if (image instanceof BufferedImage buffered)
        {
            return buffered;
        }
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        // getWidth and getHeight return -1 while the size is not yet known, and such images are
        // not converted.
        if (w <= 0 || h <= 0)
        {
            return null;
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return out;
    }

    /** Handles files dropped onto the Minecraft window. */
    public static void onFilesDropped(List<Path> paths)
    {
        CBConfig cfg = CBConfig.get();
        if (!cfg.mediaEnabled || !cfg.dragAndDropEnabled || paths.isEmpty())
        {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Drops are ignored while there is no local player.
        if (mc.player == null)
        {
            return;
        }
        for (Path path : paths)
        {
            stageFile(path);
        }
        // The chat screen is opened so the staging tray (or a notice) can be seen. Staging runs in
        // the background, so nothing is staged yet at this point.
        if (!(mc.screen instanceof ChatScreen))
        {
            mc.setScreen(new ChatScreen(""));
        }
    }

    // ------------------------------------------------------------------ Staging

    public static void stageFile(Path path)
    {
        Util.backgroundExecutor().execute(() -> {
            try
            {
                // Directories and missing paths are skipped without a notice.
                if (!Files.isRegularFile(path))
                {
                    return;
                }
                long size = Files.size(path);
                // Zero-byte files fail this check too and get the same notice.
                if (size <= 0 || size > ABSOLUTE_MAX_BYTES)
                {
                    notice("\"" + path.getFileName() + "\" is too large to attach ("
                            + MediaStore.humanSize(size) + ").");
                    return;
                }
                byte[] bytes = Files.readAllBytes(path);
                String name = path.getFileName().toString();
                // The type comes from the file name only; the content is checked afterwards by the
                // matching decoder.
                MediaType type = MediaType.fromFileName(name);
                switch (type)
                {
                    case IMAGE ->
                    {
                        // Still images are decoded here and re-encoded as PNG by stageImage rather
                        // than staged in their original encoding.
                        BufferedImage img = ImageUtil.decode(bytes);
                        if (img == null)
                        {
                            notice("Could not read \"" + name + "\" as an image.");
                            return;
                        }
                        stageImage(img, name);
                    }
                    case GIF ->
                    {
                        // Only one frame is decoded, at full size, to learn the dimensions, and
                        // the duration is that frame's delay; the original GIF bytes are staged
                        // untouched, and an undecodable GIF is still staged with zero size and
                        // duration.
                        GifDecoder.Frames frames = GifDecoder.decode(bytes, 1, 0);
                        int w = frames == null ? 0 : frames.width;
                        int h = frames == null ? 0 : frames.height;
                        push(new Pending(bytes, MediaType.GIF, name, w, h,
                                frames == null ? 0 : frames.totalDurationMs));
                    }
                    case VOICE ->
                    {
                        // A WAV that cannot be parsed is still staged, with duration 0.
                        var pcm = WavCodec.parse(bytes);
                        push(new Pending(bytes, MediaType.VOICE, name, 0, 0,
                                pcm == null ? 0 : pcm.durationMs()));
                    }
                    // Other types are staged as raw bytes with no size or duration.
                    default -> push(new Pending(bytes, type, name, 0, 0, 0));
                }
            }
            catch (Throwable t)
            {
                QuaneNo.LOGGER.warn("Could not attach {}", path, t);
                notice("Could not attach \"" + path.getFileName() + "\".");
            }
        });
    }

    public static void stageImage(BufferedImage source, String fileName)
    {
        CBConfig cfg = CBConfig.get();
        // With downscaling enabled the image is limited to uploadMaxDimension before encoding, so
        // the width and height staged below are those of the image actually sent.
        BufferedImage img = cfg.downscaleBeforeSend
                ? ImageUtil.limitSize(source, cfg.uploadMaxDimension)
                : source;
        byte[] png = ImageUtil.encodePng(img);
        if (png == null)
        {
            notice("Could not encode that image.");
            return;
        }
        // Names already ending in .png, in any case, are kept; others swap their extension, so
        // photo.JPG becomes photo.png.
        String name = fileName.toLowerCase(Locale.ROOT).endsWith(".png")
                ? fileName : stripExtension(fileName) + ".png";
        push(new Pending(png, MediaType.IMAGE, name, img.getWidth(), img.getHeight(), 0));
    }

    public static void stageVoice(byte[] wav, int durationMs)
    {
        // The name is built from the current time in milliseconds.
        String name = "voice-" + System.currentTimeMillis() + ".wav";
        push(new Pending(wav, MediaType.VOICE, name, 0, 0, durationMs));
    }

    private static void push(Pending pending)
    {
        // At most MAX_STAGED items; anything past the limit is dropped with a notice. Check and
        // add hold the list's lock, as files are staged on parallel threads.
        synchronized (STAGED)
        {
            if (STAGED.size() >= MAX_STAGED)
            {
                notice("You can attach at most " + MAX_STAGED + " files at once.");
                return;
            }
            STAGED.add(pending);
        }
    }

    private static String stripExtension(String name)
    {
        int dot = name.lastIndexOf('.');
        // A leading dot is not treated as an extension, so .hidden becomes .hidden.png rather than
        // .png.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static void notice(String text)
    {
        Minecraft mc = Minecraft.getInstance();
        // Most callers run on background threads, so the chat line is added through the
        // main-thread executor.
        mc.execute(() -> CBChatManager.addSystemLine(
                Component.literal("[Chat Better] " + text).withStyle(ChatFormatting.GRAY)));
    }
}
