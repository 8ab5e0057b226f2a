/*
 * Shows one loaded media item enlarged and centred, with its name, pixel size, byte size and
 * sender, plus Close and, when there is a file path, Open file buttons. For single-frame media,
 * init starts one background decode of the bytes, taken from memory or read from the file, into
 * pendingFull. render polls that through uploadIfReady, which turns it into a registered texture
 * on the render thread. Until that texture exists, and always for multi-frame media, render draws
 * the media's own texture instead. removed releases the full-resolution texture.
 */
package com.quaneno.client.gui;

import com.quaneno.QuaneNo;
import com.quaneno.client.media.ImageUtil;
import com.quaneno.client.media.LoadedMedia;
import com.quaneno.client.storage.MediaStore;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Full-size preview of an image. Decoding happens on a background thread so
 * large originals never freeze the game loop; only the texture upload is
 * done on the render thread.
 */
public class ImagePreviewScreen extends Screen {

    /** Largest edge we will ever upload; protects against pathological images. */
    private static final int MAX_DIMENSION = 4096;

    /**
     * The parent screen is restored when this screen closes.
     */
    private final Screen parent;
    private final LoadedMedia media;

    /** Filled by the decode thread, consumed on the render thread. */
    private volatile BufferedImage pendingFull;
    /**
     * fullTexture, fullWidth and fullHeight are set together in uploadIfReady and used by render
     * in preference to the media's own texture.
     */
    private ResourceLocation fullTexture;
    private int fullWidth;
    private int fullHeight;
    /**
     * init runs again on every resize, so this flag keeps the decode to at most one per screen
     * instance.
     */
    private boolean decodeStarted;
    /**
     * Volatile because it is written by the decode thread and read by render to hide the loading
     * hint.
     */
    private volatile boolean decodeFailed;

    public ImagePreviewScreen(Screen parent, LoadedMedia media) {
        super(Component.literal(media.header.fileName));
        this.parent = parent;
        this.media = media;
    }

    @Override
    protected void init() {
        // The "Open file" button is added only when the media has a file path; Close keeps its
        // position either way.
        if (media.file != null) {
            addRenderableWidget(Button.builder(Component.literal("Open file"),
                            b -> Util.getPlatform().openFile(media.file.toFile()))
                    .bounds(width / 2 - 105, height - 26, 100, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(width / 2 + 5, height - 26, 100, 20).build());

        startFullDecode();
    }

    /** Multi-frame media keep their already-decoded frame textures. */
    private boolean canUseFullResolution() {
        // Single-frame media get a full-resolution decode; anything with more frames keeps its own
        // textures.
        return media.frameCount() <= 1;
    }

    private void startFullDecode() {
        if (decodeStarted || !canUseFullResolution()) {
            return;
        }
        decodeStarted = true;
        // The task on the shared background executor writes only the volatile fields pendingFull
        // and decodeFailed, which render reads.
        Util.backgroundExecutor().execute(() -> {
            try {
                // Bytes already in memory are preferred; otherwise the file is read, if it still
                // exists.
                byte[] bytes = media.data;
                if (bytes == null && media.file != null && Files.exists(media.file)) {
                    bytes = Files.readAllBytes(media.file);
                }
                if (bytes == null) {
                    decodeFailed = true;
                    return;
                }
                BufferedImage img = ImageUtil.decode(bytes);
                if (img == null) {
                    decodeFailed = true;
                    return;
                }
                // The image is passed through ImageUtil.limitSize with MAX_DIMENSION, and the
                // volatile write then publishes it to the render thread.
                pendingFull = ImageUtil.limitSize(img, MAX_DIMENSION);
            } catch (Throwable t) {
                QuaneNo.LOGGER.warn("Could not load {} at full resolution", media.header.fileName, t);
                decodeFailed = true;
            }
        });
    }

    private void uploadIfReady() {
        // The volatile field is read once, so the check and the upload see the same image. Once a
        // texture exists, later results are ignored.
        BufferedImage ready = pendingFull;
        if (ready == null || fullTexture != null) {
            return;
        }
        // Cleared before uploading, so a failing upload is not retried every frame.
        pendingFull = null;
        try {
            NativeImage nativeImage = ImageUtil.toNativeImage(ready);
            DynamicTexture texture = new DynamicTexture(nativeImage);
            texture.setFilter(true, false); // linear filtering keeps upscales smooth
            fullWidth = ready.getWidth();
            fullHeight = ready.getHeight();
            // The texture name is derived from the media id, giving each item its own name.
            fullTexture = minecraft.getTextureManager().register(
                    "quaneno_full_" + media.header.mediaId.toString().replace("-", "").toLowerCase(Locale.ROOT),
                    texture);
        } catch (Throwable t) {
            QuaneNo.LOGGER.warn("Could not upload the full-resolution preview", t);
            decodeFailed = true;
        }
    }

    @Override
    public void renderBackground(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        gg.fill(0, 0, width, height, 0xE6050608);
    }

    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        renderBackground(gg, mouseX, mouseY, partialTick);
        // Uploading before the texture is chosen lets the sharp version appear in the same frame
        // it becomes ready.
        uploadIfReady();

        ResourceLocation texture = fullTexture;
        int sourceWidth = fullWidth;
        int sourceHeight = fullHeight;

        // Falls back to the media's own texture while the full image is pending, has failed, or is
        // never decoded for multi-frame media.
        if (texture == null && media.ensureUploaded()) {
            texture = media.currentTexture();
            sourceWidth = media.pixelWidth();
            sourceHeight = media.pixelHeight();
        }

        if (texture != null && sourceWidth > 0 && sourceHeight > 0) {
            int availW = width - 40;
            int availH = height - 80;
            // The image is fitted into the screen less 20 pixels on each side and 80 pixels of
            // height for the header and buttons; fit[0] is the width and fit[1] the height.
            int[] fit = ImageUtil.fitInside(sourceWidth, sourceHeight, availW, availH);
            if (fit[0] < 16 || fit[1] < 16) {
                // Tiny images should still be legible: show them at 4x.
                fit = ImageUtil.fitInside(sourceWidth * 4, sourceHeight * 4, availW, availH);
            }
            int x = (width - fit[0]) / 2;
            // Centred, then raised 6 pixels to leave more room for the buttons.
            int y = (height - fit[1]) / 2 - 6;
            GuiHelper.roundedRect(gg, x - 2, y - 2, fit[0] + 4, fit[1] + 4, 3, GuiHelper.argb(0x000000, 180));
            GuiHelper.blitFull(gg, texture, x, y, fit[0], fit[1], 1f);
        }

        // Reports the full-resolution size once it is known, otherwise the media's pixel size.
        String header = media.header.fileName + "  -  " + (fullWidth > 0 ? fullWidth : media.pixelWidth()) + "x"
                + (fullHeight > 0 ? fullHeight : media.pixelHeight()) + "  -  "
                + MediaStore.humanSize(media.header.totalBytes);
        gg.drawString(this.font, header, width / 2 - this.font.width(header) / 2, 10, 0xFFE6E9EF, false);

        if (!media.header.senderName.isEmpty()) {
            String from = "from " + media.header.senderName;
            gg.drawString(this.font, from, width / 2 - this.font.width(from) / 2, 22, 0xFF8A8A99, false);
        }

        // The hint shows only while a full-resolution texture can still arrive.
        if (fullTexture == null && !decodeFailed && canUseFullResolution()) {
            String loading = "sharpening...";
            gg.drawString(this.font, loading, width - this.font.width(loading) - 8, height - 40, 0xFF6C7A89, false);
        }

        for (Renderable renderable : this.renderables) {
            renderable.render(gg, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void removed() {
        // The texture is registered per screen, so it is released here; a new preview screen
        // decodes again.
        if (fullTexture != null) {
            try {
                minecraft.getTextureManager().release(fullTexture);
            } catch (Throwable ignored) {
            }
            fullTexture = null;
        }
        // Drops a decoded image that has not been uploaded yet.
        pendingFull = null;
        super.removed();
    }

    @Override
    public void onClose() {
        // Returning to the parent triggers removed, which frees the texture.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
