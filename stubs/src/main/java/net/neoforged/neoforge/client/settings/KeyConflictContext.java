package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

/** Stand-in for NeoForge's KeyConflictContext: where a key mapping is active. */
public enum KeyConflictContext {
    /** Always. */
    UNIVERSAL {
        @Override public boolean isActive() { return true; }
    },
    /** Only while no screen is open. */
    IN_GAME {
        @Override public boolean isActive() { return Minecraft.getInstance().screen == null; }
    };

    public abstract boolean isActive();
}
