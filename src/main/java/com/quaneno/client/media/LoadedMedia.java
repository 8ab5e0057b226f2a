package com.quaneno.client.media;

import com.quaneno.QuaneNo;
import com.quaneno.client.config.CBConfig;
import com.quaneno.client.storage.MediaStore;
import com.quaneno.client.voice.WavCodec;
import com.quaneno.media.MediaHeader;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * A unit of media currently available on the client: either received or sent by the
 * local player. Decoding runs on a background thread; callers poll {@link #state} to
 * see when the content is ready.
 */
public class LoadedMedia
{
    public enum State { TRANSFERRING, DECODING, READY, FAILED }

    public final MediaHeader header;
    public volatile State state = State.TRANSFERRING;
    public volatile String error = "";
    /** 0..1 when transferring. */
    public volatile float progress = 0.0F;

    /** Original encoded bytes; freed on dispose. */
    public byte[] data;
    /** Archive file on disk, set when persisted. */
    public Path file;
    /** True for locally created media. */
    public final boolean outgoing;

    // Decoded frames held CPU-side until first upload.
    private volatile BufferedImage[] pendingFrames;
    private volatile int[] frameDelays;

    // GPU resources, created lazily on the main thread.
    private ResourceLocation[] textures;
    private int pixelWidth;
    private int pixelHeight;
    private long animationStartMs;

    /** Voice-specific derived data. */
    public float[] waveform;
    public int durationMs;

    public LoadedMedia(MediaHeader header, boolean outgoing)
    {
        this.header = header;
        this.outgoing = outgoing;
        this.durationMs = header.durationMs;
    }

    /** Called once all bytes have arrived. Decoding runs on a background thread. */
    public void complete(byte[] bytes)
    {
        this.data = bytes;
        this.progress = 1.0F;
        this.state = State.DECODING;
        Util.backgroundExecutor().execute(() -> {
            try
            {
                decode(bytes);
                // Archiving runs even when decode has called fail(); the check below keeps FAILED
                // from being overwritten with READY.
                this.file = MediaStore.archive(header, bytes, outgoing);
                if (state != State.FAILED)
                {
                    this.state = State.READY;
                }
            }
            catch (Throwable t)
            {
                QuaneNo.LOGGER.error("Failed to prepare attachment {}", header.fileName, t);
                fail("decode failed");
            }
        });
    }

    private void decode(byte[] bytes)
    {
        CBConfig cfg = CBConfig.get();
        switch (header.type)
        {
            case IMAGE ->
            {
                // Decoding works at twice the larger display bound, e.g. a 320x240 limit decodes
                // to at most 640 on the longest side.
                int maxDim = Math.max(cfg.mediaMaxWidthPx, cfg.mediaMaxHeightPx) * 2;
                decodeStill(bytes, maxDim);
            }
            case GIF ->
            {
                int maxDim = Math.max(cfg.mediaMaxWidthPx, cfg.mediaMaxHeightPx) * 2;
                GifDecoder.Frames frames = GifDecoder.decode(bytes, cfg.gifMaxFrames, maxDim);
                if (frames == null)
                {
                    // Bytes the GIF decoder rejects are tried once more as a still image, which
                    // yields a single frame.
                    decodeStill(bytes, maxDim);
                    return;
                }
                this.pendingFrames = frames.images;
                this.frameDelays = frames.delaysMs;
                this.pixelWidth = frames.width;
                this.pixelHeight = frames.height;
                // For GIFs the header duration is replaced by the decoded total.
                this.durationMs = frames.totalDurationMs;
            }
            case VOICE ->
            {
                var pcm = WavCodec.parse(bytes);
                if (pcm == null)
                {
                    fail("unsupported audio");
                    return;
                }
                this.waveform = WavCodec
                        .waveform(pcm, cfg.voiceWaveformBars);
                this.durationMs = pcm.durationMs();
            }
            default -> { }
        }
    }

    private void decodeStill(byte[] bytes, int maxDim)
    {
        BufferedImage img = ImageUtil.decode(bytes);
        if (img == null)
        {
            fail("unsupported image");
            return;
        }
        img = ImageUtil.limitSize(img, maxDim);
        this.pendingFrames = new BufferedImage[] { img };
        // A single frame with a nominal 100 ms delay; currentTexture always shows frame 0 when
        // there is only one texture.
        this.frameDelays = new int[] { 100 };
        this.pixelWidth = img.getWidth();
        this.pixelHeight = img.getHeight();
    }

    private void fail(String reason)
    {
        this.error = reason;
        this.state = State.FAILED;
    }

    /**
     * Uploads decoded frames to the GPU. Must be called on the render thread once
     * {@link #state} is {@link State#READY}. Safe to call every frame.
     *
     * @return whether uploaded textures are available; false after a failed upload
     *         (state is then FAILED)
     */
    public boolean ensureUploaded()
    {
        BufferedImage[] frames = pendingFrames;
        if (frames != null)
        {
            // Cleared before uploading, so frames are uploaded once and a failed upload is not
            // retried on every call.
            pendingFrames = null;
            ResourceLocation[] locs = new ResourceLocation[frames.length];
            try
            {
                for (int i = 0; i < frames.length; i++)
                {
                    NativeImage nativeImage = ImageUtil.toNativeImage(frames[i]);
                    DynamicTexture tex = new DynamicTexture(nativeImage);
                    tex.setFilter(true, false);
                    // One texture per frame, named by the media id without hyphens plus the frame
                    // index, so frames and items do not share a name.
                    String name = "quaneno_" + header.mediaId.toString().replace("-", "") + "_" + i;
                    locs[i] = Minecraft.getInstance().getTextureManager()
                            .register(name.toLowerCase(Locale.ROOT), tex);
                }
                this.textures = locs;
                // The animation clock starts at upload, so each item plays from its first frame
                // when it first appears.
                this.animationStartMs = System.currentTimeMillis();
            }
            catch (Throwable t)
            {
                QuaneNo.LOGGER.error("Could not upload attachment textures", t);
                // Frames registered before the failure are never stored, so they are released here.
                for (ResourceLocation loc : locs)
                {
                    if (loc != null)
                    {
                        Minecraft.getInstance().getTextureManager().release(loc);
                    }
                }
                fail("gpu upload failed");
                return false;
            }
        }
        return textures != null && textures.length > 0;
    }

    /** The texture frame to render this tick, or null if nothing is uploaded yet. */
    public ResourceLocation currentTexture()
    {
        if (textures == null || textures.length == 0)
        {
            return null;
        }
        // With autoplay off, animated media shows only its first frame.
        if (textures.length == 1 || !CBConfig.get().autoplayGifs)
        {
            return textures[0];
        }
        long elapsed = System.currentTimeMillis() - animationStartMs;
        int total = 0;
        for (int d : frameDelays)
        {
            total += d;
        }
        if (total <= 0)
        {
            return textures[0];
        }
        long t = elapsed % total;
        // Also bounded by the texture count, so more delays than textures cannot index past the
        // array.
        for (int i = 0; i < frameDelays.length && i < textures.length; i++)
        {
            t -= frameDelays[i];
            if (t < 0)
            {
                return textures[i];
            }
        }
        return textures[textures.length - 1];
    }

    public boolean hasPicture()
    {
        return textures != null && textures.length > 0;
    }

    public int pixelWidth()
    {
        return pixelWidth;
    }

    public int pixelHeight()
    {
        return pixelHeight;
    }

    public int frameCount()
    {
        return textures == null ? 0 : textures.length;
    }

    /** Frees GPU textures. Safe once rendering has stopped referencing them. */
    public void dispose()
    {
        if (textures != null)
        {
            for (ResourceLocation loc : textures)
            {
                try
                {
                    // A failed release is ignored so the remaining textures are still released.
                    Minecraft.getInstance().getTextureManager().release(loc);
                }
                catch (Throwable ignored)
                {
                }
            }
            textures = null;
        }
        pendingFrames = null;
        // The encoded bytes are dropped, but file is kept and still points at the archived copy.
        data = null;
    }
}
