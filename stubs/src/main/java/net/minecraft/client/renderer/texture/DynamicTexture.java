package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in for Minecraft's DynamicTexture: a texture made from a NativeImage (no GPU here). */
public class DynamicTexture implements AutoCloseable {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() { return pixels; }

    /** Filtering only matters to a GPU, which there is none of here. */
    public void setFilter(boolean blur, boolean mipmap) {}

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
