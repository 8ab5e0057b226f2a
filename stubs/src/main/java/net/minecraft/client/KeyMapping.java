package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

/**
 * Stand-in for Minecraft's KeyMapping (with NeoForge's conflict context): a named, rebindable key
 * that counts presses for consumeClick and reports isDown while its context is active.
 */
public class KeyMapping {
    private final String name;
    private final String category;
    private final KeyConflictContext context;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.category = category;
        this.key = type.getOrCreate(keyCode);
    }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public InputConstants.Key getKey() { return key; }

    /** What the controls screen does when the player binds a key. */
    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isUnbound() { return key.getValue() == InputConstants.UNKNOWN.getValue(); }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down && context.isActive();
    }

    /**
     * Host: a key went down or up. Each mapping bound to it whose context is active is pressed and
     * counts a click; a release lets go of every mapping on that key.
     */
    public static void set(List<KeyMapping> mappings, int keyCode, boolean pressed) {
        if (keyCode == InputConstants.UNKNOWN.getValue()) return;
        for (KeyMapping m : mappings) {
            if (m.key.getValue() != keyCode) continue;
            if (!pressed) {
                m.down = false;
            } else if (m.context.isActive()) {
                m.down = true;
                m.clickCount++;
            }
        }
    }
}
