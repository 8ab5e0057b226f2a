/*
 * Builds small animated GIFs in memory with ImageIO's GIF writer and decodes them with
 * GifDecoder.decode. It checks the composited frame images, their delays, the total duration and
 * frameAt's lookup by time. Each Frame record sets one patch's size, colour, offset, delay and
 * disposal through the writer's image metadata tree. The third argument of decode caps the frame
 * count and the fourth the width, where a width of 0 leaves the size as drawn; a frame cap of 0,
 * or bytes that only begin like a GIF, give null.
 */
package com.quaneno.client.media;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

/** GifDecoder composites frames as a GIF player does: offsets, delays, the three disposals, limits. */
class GifDecoderTest {

    /**
     * NOISE is 0, so a frame asked for colour 0 gets random pixels instead of black.
     */
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, NOISE = 0;

    /** One frame: a solid (or NOISE) w x h patch at x,y shown for delayCs, then disposed as named. */
    record Frame(int w, int h, int rgb, int x, int y, int delayCs, String disposal) {}

    /** A GIF written by ImageIO's own GIF writer; the first frame sets the logical screen. */
    static byte[] gif(Frame... frames) throws IOException {
        // Takes the first GIF writer ImageIO offers.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fixed seed makes the noise frames identical on every run.
        Random random = new Random(1);
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            for (Frame f : frames) {
                // TYPE_INT_RGB has no alpha, so every patch is written opaque.
                BufferedImage img = new BufferedImage(f.w, f.h, BufferedImage.TYPE_INT_RGB);
                int[] pixels = new int[f.w * f.h];
                Arrays.setAll(pixels, i -> f.rgb == NOISE ? random.nextInt() : f.rgb);
                img.setRGB(0, 0, f.w, f.h, pixels, 0, f.w);
                // Starts from the writer's default metadata for this image and edits its native
                // GIF tree, which is where offset, delay and disposal are set.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
                String format = "javax_imageio_gif_image_1.0";
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode desc = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                // Offsets place the patch on the logical screen, whose size comes from the first
                // frame.
                desc.setAttribute("imageLeftPosition", String.valueOf(f.x));
                desc.setAttribute("imageTopPosition", String.valueOf(f.y));
                IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                gce.setAttribute("delayTime", String.valueOf(f.delayCs));
                // disposalMethod takes the format's names: none, restoreToBackgroundColor or
                // restoreToPrevious.
                gce.setAttribute("disposalMethod", f.disposal);
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(img, null, meta), null);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    @Test
    void framesAreCompositedWithTheirOffsetsAndDelays() throws IOException {
        // Up to 10 frames, and width 0 keeps the 4 x 4 screen as it is.
        GifDecoder.Frames frames = GifDecoder.decode(gif(
                new Frame(4, 4, RED, 0, 0, 0, "none"),
                new Frame(2, 2, BLUE, 2, 2, 4, "none"),
                new Frame(1, 1, GREEN, 0, 0, 20, "none")), 10, 0);

        assertEquals(3, frames.images.length);
        // 0 and 1 centiseconds play as 100 ms, others as ten times their value.
        assertArrayEquals(new int[] {100, 40, 200}, frames.delaysMs);
        // The total is 100 + 40 + 200 = 340.
        assertEquals(340, frames.totalDurationMs);
        assertEquals(4, frames.width);
        // Frame 1 shows the blue patch at its 2,2 offset over the red of frame 0.
        assertEquals(BLUE, frames.images[1].getRGB(3, 3));
        assertEquals(RED, frames.images[1].getRGB(0, 0));
        // Each frame is the whole picture: the blue patch stays under the green pixel's frame.
        assertEquals(GREEN, frames.images[2].getRGB(0, 0));
        assertEquals(BLUE, frames.images[2].getRGB(3, 3));
        assertEquals(RED, frames.images[0].getRGB(3, 3), "earlier frames are copies, not the live canvas");

        // frameAt maps milliseconds to a frame. 99 is still inside the first 100 ms and 100 starts
        // the second. 490 is past the 340 ms total and wraps to 150, which falls in the third
        // frame, running from 140.
        assertEquals(0, frames.frameAt(99));
        assertEquals(1, frames.frameAt(100));
        assertEquals(2, frames.frameAt(340 + 150));
    }

    @Test
    void disposalClearsOrRestoresOnlyBeforeTheNextFrame() throws IOException {
        // Disposal applies after a frame is shown: the blue frame itself is drawn, and its area is
        // cleared only when the green frame is composed.
        GifDecoder.Frames cleared = GifDecoder.decode(gif(
                new Frame(4, 4, RED, 0, 0, 10, "none"),
                new Frame(2, 2, BLUE, 2, 2, 10, "restoreToBackgroundColor"),
                new Frame(1, 1, GREEN, 0, 0, 10, "none")), 10, 0);
        assertEquals(BLUE, cleared.images[1].getRGB(3, 3));
        assertEquals(0, cleared.images[2].getRGB(3, 3) >>> 24, "the blue area is cleared to transparent");
        // Outside the disposed area, the red of the first frame remains.
        assertEquals(RED, cleared.images[2].getRGB(1, 1));

        // The blue patch covers 0,0 here, so red at that point in the third frame can only come
        // from restoring the earlier canvas.
        GifDecoder.Frames restored = GifDecoder.decode(gif(
                new Frame(4, 4, RED, 0, 0, 10, "none"),
                new Frame(2, 2, BLUE, 0, 0, 10, "restoreToPrevious"),
                new Frame(1, 1, GREEN, 3, 3, 10, "none")), 10, 0);
        assertEquals(BLUE, restored.images[1].getRGB(0, 0));
        assertEquals(RED, restored.images[2].getRGB(0, 0), "the canvas goes back to before the blue frame");
        assertEquals(GREEN, restored.images[2].getRGB(3, 3));
    }

    @Test
    void framesAndSizeAreCappedAndNonGifsGiveNull() throws IOException {
        // A 40 x 20 screen with a 10 x 10 patch at 30,10 in its bottom-right corner, three frames
        // in all.
        byte[] wide = gif(new Frame(40, 20, RED, 0, 0, 10, "none"), new Frame(10, 10, BLUE, 30, 10, 10, "none"),
                new Frame(1, 1, GREEN, 0, 0, 10, "none"));
        // Keeps two frames and caps the width at 10. The scale of 10 / 40 gives 10 x 5, and the
        // blue patch then spans from 7.5,2.5 to the corner, so 9,4 is blue.
        GifDecoder.Frames capped = GifDecoder.decode(wide, 2, 10);
        assertEquals(2, capped.images.length);
        assertEquals(10, capped.width);
        assertEquals(5, capped.height);
        assertEquals(BLUE, capped.images[1].getRGB(9, 4), "the offset patch is scaled with the canvas");
        // A frame cap of 0 returns null rather than an empty set of frames.
        assertNull(GifDecoder.decode(wide, 0, 0));
        // Bytes that begin with the GIF signature but hold no image data also give null.
        assertNull(GifDecoder.decode("GIF89a but not really".getBytes(), 10, 0));
    }
}
