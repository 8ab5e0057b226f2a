/*
 * Maps image file paths to small textures for gallery rows. get is meant to be called every frame.
 * It returns a live texture, or uploads an image waiting in READY, or queues a background decode
 * once per path, returning null until a texture exists. Decoding runs off-thread and fills READY
 * or FAILED, while upload and eviction run on the calling thread. TEXTURES is kept in access order
 * and capped at MAX_LIVE, so the least recently fetched textures are released first.
 */
package com.quaneno.client.gui;

import com.quaneno.QuaneNo;
import com.quaneno.client.media.ImageUtil;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Small thumbnails for media entries. Decoded off-thread and uploaded as
 * textures; only a limited number stay alive at once, the least recently
 * used being released first.
 */
public final class ThumbnailCache {

    /**
     * Decoded images are passed to ImageUtil.limitSize with SIZE * 2 = 96; gallery rows draw them
     * at 24 pixels.
     */
    private static final int SIZE = 48;
    private static final int MAX_LIVE = 40;

    /**
     * The access-order flag makes each get move its entry to the end, so iteration starts with the
     * least recently used one. The map is guarded by synchronizing on itself, because reads also
     * reorder it.
     */
    private static final LinkedHashMap<String, ResourceLocation> TEXTURES = new LinkedHashMap<>(64, 0.75f, true);
    /**
     * READY hands decoded images from worker threads to the caller. PENDING stops duplicate
     * decodes of a path, and FAILED stops retries until clear is called.
     */
    private static final Map<String, BufferedImage> READY = new ConcurrentHashMap<>();
    private static final Set<String> PENDING = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> FAILED = Collections.synchronizedSet(new HashSet<>());

    private ThumbnailCache() {
    }

    /** Returns a thumbnail texture, or null while it is still being prepared. */
    public static ResourceLocation get(Path path) {
        // Keys are absolute path strings, so relative and absolute forms of the same path share
        // one entry.
        String key = path.toAbsolutePath().toString();

        synchronized (TEXTURES) {
            ResourceLocation existing = TEXTURES.get(key);
            if (existing != null) {
                return existing;
            }
        }

        // remove rather than get, so each decoded image is uploaded only once.
        BufferedImage decoded = READY.remove(key);
        if (decoded != null) {
            return upload(key, decoded);
        }

        // PENDING.add returns false when the path is already queued, so each path has at most one
        // decode in flight.
        if (!FAILED.contains(key) && PENDING.add(key)) {
            Util.backgroundExecutor().execute(() -> {
                try {
                    byte[] bytes = Files.readAllBytes(path);
                    BufferedImage img = ImageUtil.decode(bytes);
                    if (img == null) {
                        FAILED.add(key);
                    } else {
                        // The result is published to READY before the finally block clears
                        // PENDING, so a later get finds it there.
                        READY.put(key, ImageUtil.limitSize(img, SIZE * 2));
                    }
                } catch (Throwable t) {
                    QuaneNo.LOGGER.debug("Could not build a thumbnail for {}", path, t);
                    FAILED.add(key);
                } finally {
                    PENDING.remove(key);
                }
            });
        }
        return null;
    }

    private static ResourceLocation upload(String key, BufferedImage image) {
        try {
            NativeImage nativeImage = ImageUtil.toNativeImage(image);
            DynamicTexture texture = new DynamicTexture(nativeImage);
            texture.setFilter(true, false);
            ResourceLocation loc = Minecraft.getInstance().getTextureManager()
                    .register("quaneno_thumb_" + Integer.toHexString(key.hashCode()), texture);
            synchronized (TEXTURES) {
                TEXTURES.put(key, loc);
                // Eviction runs under the same lock as the insert, so the cap holds after every
                // upload.
                evict();
            }
            return loc;
        } catch (Throwable t) {
            // A failed upload is also marked in FAILED, so the path is not decoded again until
            // clear is called.
            FAILED.add(key);
            return null;
        }
    }

    private static void evict() {
        Iterator<Map.Entry<String, ResourceLocation>> it = TEXTURES.entrySet().iterator();
        // Releases the eldest entries until at most 40 remain; the 41st upload evicts exactly one
        // texture.
        while (TEXTURES.size() > MAX_LIVE && it.hasNext()) {
            Map.Entry<String, ResourceLocation> eldest = it.next();
            try {
                Minecraft.getInstance().getTextureManager().release(eldest.getValue());
            } catch (Throwable ignored) {
            }
            it.remove();
        }
    }

    /** Releases all live textures and forgets decoded and failed entries. */
    public static void clear() {
        // PENDING is left untouched, so decodes already in flight still finish into READY after a
        // clear.
        synchronized (TEXTURES) {
            for (ResourceLocation loc : TEXTURES.values()) {
                try {
                    Minecraft.getInstance().getTextureManager().release(loc);
                } catch (Throwable ignored) {
                }
            }
            TEXTURES.clear();
        }
        READY.clear();
        FAILED.clear();
    }
}
