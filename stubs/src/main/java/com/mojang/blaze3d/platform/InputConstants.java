package com.mojang.blaze3d.platform;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Mojang's InputConstants: GLFW's key codes, keys by type and code, and which keys
 * the host holds down (the host feeds key events; there is no real keyboard here).
 */
public final class InputConstants {
    public static final int KEY_B = GLFW.GLFW_KEY_B;
    public static final int KEY_G = GLFW.GLFW_KEY_G;
    public static final int KEY_N = GLFW.GLFW_KEY_N;
    public static final int KEY_V = GLFW.GLFW_KEY_V;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    private InputConstants() {}

    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    /** Host: a key went down or up on the game window. */
    public static void setHeld(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }

    /** Host: the GLFW code of a GLFW key name ("v", "ENTER", "left_shift", "page-up"), -1 if none. */
    public static int keyCode(String glfwName) {
        try {
            Field f = GLFW.class.getField("GLFW_KEY_" + glfwName.toUpperCase(Locale.ROOT).replace('-', '_').replace('.', '_'));
            return f.getInt(null);
        } catch (ReflectiveOperationException e) {
            return GLFW.GLFW_KEY_UNKNOWN;
        }
    }

    /** The GLFW name of a key code ("LEFT_SHIFT"), "UNKNOWN" if none. */
    static String glfwName(int code) {
        for (Field f : GLFW.class.getFields()) {
            try {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class && f.getName().startsWith("GLFW_KEY_")
                        && !f.getName().equals("GLFW_KEY_LAST") && f.getInt(null) == code) {
                    return f.getName().substring("GLFW_KEY_".length());
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return "UNKNOWN";
    }

    public enum Type {
        KEYSYM;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        public Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, c -> new Key(this, c));
        }
    }

    /** A key of a type, named like the game names it ("key.keyboard.left.shift"). */
    public static final class Key {
        private final int value;
        private final String name;

        private Key(Type type, int value) {
            this.value = value;
            this.name = "key.keyboard." + glfwName(value).toLowerCase(Locale.ROOT).replace('_', '.');
        }

        public int getValue() { return value; }

        public String getName() { return name; }

        @Override public String toString() { return name; }
    }
}
