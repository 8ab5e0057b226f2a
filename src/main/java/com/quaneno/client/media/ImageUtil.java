package com.quaneno.client.media;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Image decoding, encoding and scaling on AWT images, and the hand-off to a game texture. */
public final class ImageUtil {

    private ImageUtil() {}

    /** The image in these bytes, or null when no installed reader understands them. */
    public static BufferedImage decode(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception | Error e) {
            return null;
        }
    }

    /** PNG bytes of the image, or null when it cannot be encoded. */
    public static byte[] encodePng(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            return ImageIO.write(image, "png", out) ? out.toByteArray() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The image itself when its longest side is within max; otherwise shrunk to it, aspect kept. */
    public static BufferedImage limitSize(BufferedImage image, int max) {
        int w = image.getWidth(), h = image.getHeight();
        if (Math.max(w, h) <= max) return image;
        int[] fit = fitInside(w, h, max, max);
        return resize(image, fit[0], fit[1]);
    }

    /** A smoothly scaled ARGB copy at exactly this size. */
    public static BufferedImage resize(BufferedImage image, int width, int height) {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return out;
    }

    /**
     * {width, height} of a w x h picture scaled to fit inside maxW x maxH with its aspect kept.
     * Never upscales: a picture that already fits keeps its size. Sides are at least 1.
     */
    public static int[] fitInside(int w, int h, int maxW, int maxH) {
        double scale = Math.min(1.0, Math.min(maxW / (double) w, maxH / (double) h));
        return new int[] {Math.max(1, (int) Math.round(w * scale)), Math.max(1, (int) Math.round(h * scale))};
    }

    /** Copies the pixels into a new NativeImage (RGBA bytes, stored as an ABGR int per pixel). */
    public static NativeImage toNativeImage(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        NativeImage out = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = image.getRGB(x, y);
                // ARGB to ABGR: swap the red and blue bytes.
                out.setPixelRGBA(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF);
            }
        }
        return out;
    }
}
