package com.mojang.blaze3d.systems;

/**
 * Stand-in for Mojang's RenderSystem: nothing is rendered here, so blending is a no-op; the shader
 * colour's alpha is kept so recorded textures show the alpha they were drawn with.
 */
public final class RenderSystem {
    private static volatile float shaderAlpha = 1f;

    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderAlpha = a;
    }

    /** Host: the alpha of the current shader colour. */
    public static float shaderAlpha() {
        return shaderAlpha;
    }
}
