package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

/**
 * Stand-in for Mojang's Window: a real GLFW window (no client API, so no GL context; under Xvfb
 * here) of 854x480 pixels at a fixed GUI scale of 2, so the GUI is 427x240.
 */
public final class Window {
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;
    private static final int GUI_SCALE = 2;

    private final long handle;

    public Window(String title) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (no X display?)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, title, 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW could not create the game window");
    }

    /** The native GLFW window handle. */
    public long getWindow() { return handle; }

    public int getGuiScaledWidth() { return WIDTH / GUI_SCALE; }

    public int getGuiScaledHeight() { return HEIGHT / GUI_SCALE; }


    public void close() {
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
