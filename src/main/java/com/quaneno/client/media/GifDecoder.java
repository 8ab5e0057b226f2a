/*
 * Reads GIF frames through an ImageIO reader and composites each onto one persistent canvas,
 * applying every frame's offset and disposal rule, then snapshots the canvas as that frame's
 * output. Metadata comes from the standard GIF DOM trees through small lookup helpers that fall
 * back to defaults. Frames bundles the snapshots with millisecond delays and maps elapsed time to
 * a frame index by walking the looped timeline.
 */
package com.quaneno.client.media;

import com.quaneno.QuaneNo;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NodeList;

/**
 * Decodes animated GIFs into composited frames using the JDK's built-in GIF reader.
 * Frame disposal and overlays are emulated by drawing each frame onto an ARGB canvas the
 * size of the logical screen (downscaled up front when a maximum dimension is given), so
 * every returned image is the complete picture at that point in the animation.
 */
public final class GifDecoder
{
    /** Result of decoding: composited frames plus their timing. */
    public static final class Frames
    {
        public final BufferedImage[] images;
        public final int[] delaysMs;
        public final int width;
        public final int height;
        public final int totalDurationMs;

        Frames(BufferedImage[] images, int[] delaysMs, int width, int height)
        {
            this.images = images;
            this.delaysMs = delaysMs;
            this.width = width;
            this.height = height;
            int total = 0;
            for (int d : delaysMs)
            {
                total += d;
            }
            // Clamped to at least 1 so the modulo in frameAt never divides by zero.
            this.totalDurationMs = Math.max(1, total);
        }

        public int frameAt(long elapsedMs)
        {
            if (images.length <= 1)
            {
                return 0;
            }
            // With delays 100 and 200 (total 300), 450 ms wraps to 150; subtracting 100 leaves 50,
            // subtracting 200 goes negative, so frame 1 is shown.
            long t = elapsedMs % totalDurationMs;
            for (int i = 0; i < delaysMs.length; i++)
            {
                t -= delaysMs[i];
                if (t < 0)
                {
                    return i;
                }
            }
            return images.length - 1;
        }
    }

    private GifDecoder() {}

    /**
     * Decodes the given GIF bytes.
     *
     * @param maxFrames     stop after this many frames (the rest are ignored)
     * @param maxDimension  downscale large frames to this longest side (0 to keep original size)
     * @return the decoded frames, or {@code null} if the data is not a decodable GIF
     */
    public static Frames decode(byte[] data, int maxFrames, int maxDimension)
    {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
        if (!readers.hasNext())
        {
            return null;
        }
        ImageReader reader = readers.next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data)))
        {
            reader.setInput(in, false, false);
            // Passing true makes the reader scan the entire stream to count frames, even when only
            // the first few will be decoded.
            int count = reader.getNumImages(true);
            if (count <= 0)
            {
                return null;
            }
            // A maxFrames of zero or less leaves count at zero, so no frame is read and the method
            // returns null below.
            count = Math.min(count, maxFrames);

            // Logical screen size, with a fallback to the first frame's own dimensions.
            int[] canvasSize = readCanvasSize(reader);
            int canvasW = canvasSize[0];
            int canvasH = canvasSize[1];
            // A missing or zero logical screen size falls back to frame 0's size, which costs one
            // extra read of that frame.
            if (canvasW <= 0 || canvasH <= 0)
            {
                BufferedImage first = reader.read(0);
                canvasW = first.getWidth();
                canvasH = first.getHeight();
            }

            double scale = 1.0;
            int longest = Math.max(canvasW, canvasH);
            // The scale only ever shrinks; for an 800x400 screen and maxDimension 200 it is 0.25,
            // giving a 200x100 canvas.
            if (maxDimension > 0 && longest > maxDimension)
            {
                scale = (double) maxDimension / longest;
            }
            int scaledW = Math.max(1, (int) Math.round(canvasW * scale));
            int scaledH = Math.max(1, (int) Math.round(canvasH * scale));

            BufferedImage canvas = new BufferedImage(scaledW, scaledH, BufferedImage.TYPE_INT_ARGB);
            BufferedImage previous = null;
            List<BufferedImage> out = new ArrayList<>(count);
            List<Integer> delays = new ArrayList<>(count);

            for (int i = 0; i < count; i++)
            {
                BufferedImage frame = reader.read(i);
                // Offsets, delay and disposal come from the per-frame native metadata tree; absent
                // values take the defaults passed to the helpers.
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i)
                        .getAsTree("javax_imageio_gif_image_1.0");
                int x = intAttr(root, "ImageDescriptor", "imageLeftPosition", 0);
                int y = intAttr(root, "ImageDescriptor", "imageTopPosition", 0);
                int delayCs = intAttr(root, "GraphicControlExtension", "delayTime", 10);
                String disposal = strAttr(root, "GraphicControlExtension", "disposalMethod", "none");

                // The canvas is saved before this frame is drawn, so after output it can be rolled
                // back to what it showed before the frame.
                if ("restoreToPrevious".equals(disposal))
                {
                    previous = copy(canvas);
                }

                // Offsets round down and sizes round up, so each scaled patch covers at least the
                // area its unscaled pixels map to; sizes never drop below 1.
                int dx = (int) Math.floor(x * scale);
                int dy = (int) Math.floor(y * scale);
                int dw = Math.max(1, (int) Math.ceil(frame.getWidth() * scale));
                int dh = Math.max(1, (int) Math.ceil(frame.getHeight() * scale));

                Graphics2D g = canvas.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(frame, dx, dy, dw, dh, null);
                g.dispose();

                // The canvas keeps changing on later frames, so each output is an independent
                // copy.
                out.add(scaled(copy(canvas), maxDimension));

                // Delays of 0 or 1 centisecond become 100 ms; otherwise the value is multiplied by
                // 10, so delayTime 5 becomes 50 ms.
                int delayMs = delayCs <= 1 ? 100 : delayCs * 10;
                delays.add(delayMs);

                // Disposal runs only after the snapshot, so it shapes the next frame's starting
                // canvas, not this frame's output; background restore clears the frame's rectangle
                // to fully transparent.
                if ("restoreToBackgroundColor".equals(disposal))
                {
                    Graphics2D clear = canvas.createGraphics();
                    clear.setComposite(AlphaComposite.Clear);
                    clear.fillRect(dx, dy, dw, dh);
                    clear.dispose();
                }
                else if ("restoreToPrevious".equals(disposal) && previous != null)
                {
                    // The saved copy becomes the working canvas for the next frame.
                    canvas = previous;
                }
            }
            if (out.isEmpty())
            {
                return null;
            }
            int[] delayArray = new int[delays.size()];
            for (int i = 0; i < delayArray.length; i++)
            {
                delayArray[i] = delays.get(i);
            }
            BufferedImage[] frameArray = out.toArray(new BufferedImage[0]);
            // The reported size is taken from the first output image.
            return new Frames(frameArray, delayArray, frameArray[0].getWidth(), frameArray[0].getHeight());
        }
        catch (IOException | RuntimeException e)
        {
            // Decoding errors, including runtime ones from malformed data, are logged and reported
            // to the caller as null.
            QuaneNo.LOGGER.warn("Failed to decode GIF", e);
            return null;
        }
        finally
        {
            // The reader is released on every path, including the early null returns inside the
            // try.
            reader.dispose();
        }
    }

    private static BufferedImage scaled(BufferedImage img, int maxDimension)
    {
        // A maxDimension of 0 or less skips the extra size limit entirely.
        return maxDimension > 0 ? ImageUtil.limitSize(img, maxDimension) : img;
    }

    private static int[] readCanvasSize(ImageReader reader)
    {
        try
        {
            // Stream metadata can be absent or unreadable; both cases yield 0x0, which decode
            // treats as unknown and replaces with frame 0's size.
            IIOMetadata meta = reader.getStreamMetadata();
            if (meta == null)
            {
                return new int[] {0, 0};
            }
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_stream_1.0");
            return new int[] {
                intAttr(root, "LogicalScreenDescriptor", "logicalScreenWidth", 0),
                intAttr(root, "LogicalScreenDescriptor", "logicalScreenHeight", 0)
            };
        }
        catch (IOException | RuntimeException e)
        {
            return new int[] {0, 0};
        }
    }

    private static IIOMetadataNode child(IIOMetadataNode root, String name)
    {
        if (root == null)
        {
            return null;
        }
        // getElementsByTagName searches the whole subtree, so the first matching node at any depth
        // is used.
        NodeList list = root.getElementsByTagName(name);
        return list.getLength() > 0 ? (IIOMetadataNode) list.item(0) : null;
    }

    private static int intAttr(IIOMetadataNode root, String node, String attr, int fallback)
    {
        String v = strAttr(root, node, attr, null);
        // Missing, empty or non-numeric values all produce the fallback rather than an exception.
        if (v == null || v.isEmpty())
        {
            return fallback;
        }
        try
        {
            return Integer.parseInt(v);
        }
        catch (NumberFormatException e)
        {
            return fallback;
        }
    }

    private static String strAttr(IIOMetadataNode root, String node, String attr, String fallback)
    {
        IIOMetadataNode n = child(root, node);
        if (n == null)
        {
            return fallback;
        }
        String v = n.getAttribute(attr);
        // An empty attribute is treated the same as one not set, returning the fallback.
        return v == null || v.isEmpty() ? fallback : v;
    }

    private static BufferedImage copy(BufferedImage src)
    {
        // Always produces an ARGB copy of the same size, so transparency survives whatever the
        // source image type is.
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return out;
    }
}
