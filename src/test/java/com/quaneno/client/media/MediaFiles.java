package com.quaneno.client.media;

import com.quaneno.client.voice.WavCodec;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Assertions;

/** Files a user would attach, made for the tests (pictures, a voice clip, a GIF, a huge file), and ticking until work is done. */
public final class MediaFiles {

    private MediaFiles() {}

    /** A PNG; noisy pixels make it large (a 200x200 one is over 100 KB). */
    public static Path png(Path file, int w, int h, boolean noisy) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(w * 31L + h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, noisy ? random.nextInt() : 0x3366CC);
            }
        }
        ImageIO.write(img, "png", file.toFile());
        return file;
    }

    /** A 16 kHz mono WAV of that length. */
    public static Path wav(Path file, int ms) throws IOException {
        byte[] pcm = new byte[16 * ms * 2];
        for (int i = 0; i < pcm.length; i += 2) {
            pcm[i + 1] = (byte) (40 * Math.sin(i / 20.0));
        }
        return Files.write(file, WavCodec.wrap(pcm, 16000));
    }

    /** A GIF of three w x h frames (red, green, blue, or noise, which makes it large), 200 ms each. */
    public static Path gif(Path file, int w, int h, boolean noisy) throws IOException {
        int[] colours = noisy ? new int[] {0, 0, 0} : new int[] {GifDecoderTest.RED, GifDecoderTest.GREEN, GifDecoderTest.BLUE};
        return Files.write(file, GifDecoderTest.gif(
                new GifDecoderTest.Frame(w, h, colours[0], 0, 0, 20, "none"),
                new GifDecoderTest.Frame(w, h, colours[1], 0, 0, 20, "none"),
                new GifDecoderTest.Frame(w, h, colours[2], 0, 0, 20, "none")));
    }

    /** A file of that many MB that takes no disk space. */
    public static Path huge(Path file, int mb) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(file.toFile(), "rw")) {
            f.setLength(mb * 1024L * 1024L);
        }
        return file;
    }

    /** Ticks the host (at most 10 s) until background decoding, staging or transfers are done. */
    public static void tickUntil(Main host, BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            host.run("tick");
        }
        Assertions.assertTrue(done.getAsBoolean(), host.output());
    }
}
