package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's TextureManager: dynamic textures registered under a name get a new
 * location each ("dynamic/name_N"); release closes one and forgets it.
 */
public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    public synchronized ResourceLocation register(String name, DynamicTexture texture) {
        int n = counters.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace(String.format(Locale.ROOT, "dynamic/%s_%d", name, n));
        textures.put(location, texture);
        return location;
    }

    public synchronized void release(ResourceLocation location) {
        DynamicTexture texture = textures.remove(location);
        if (texture != null) texture.close();
    }

    /** The texture registered at the location, or null. */
    public synchronized DynamicTexture getTexture(ResourceLocation location) {
        return textures.get(location);
    }
}
