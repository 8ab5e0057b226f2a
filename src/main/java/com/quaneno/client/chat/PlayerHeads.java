package com.quaneno.client.chat;

import com.quaneno.client.CBCompat;
import com.quaneno.client.config.CBConfig;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;

/**
 * The sender's head shown at the start of a chat message. Draws the face and hat layers as a flat
 * 2D blit, and degrades to "no head" on any failure.
 */
public final class PlayerHeads {

    /**
     * Skin faces are drawn at this size, so a head is a fixed 8x8 square next to the text.
     */
    public static final int SIZE = 8;      // head face is 8x8
    public static final int GAP = 2;

    private PlayerHeads() {}

    /**
     * The config setting resolves against whether another chat-heads mod is installed.
     */
    public static boolean enabled() { return CBConfig.get().showPlayerHeads.resolve(CBCompat.chatHeadsInstalled()); }

    /** Reserved width (0 when off or the message has no usable sender). */
    public static int widthFor(CBChatMessage m) {
        // Width is 0 whenever no skin resolves, so messages without a head are not indented.
        return enabled() && skinFor(m) != null ? SIZE + GAP : 0;
    }

    /** Skin texture for the message's sender, or null if it can't be resolved safely. */
    public static ResourceLocation skinFor(CBChatMessage m) {
        if (m == null || m.media != null) return null;
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return null;
        try {
            PlayerInfo info = null;
            UUID id = m.senderId;
            // A UUID whose high 64 bits are zero is never looked up by id; the name lookup below
            // is used instead.
            if (id != null && id.getMostSignificantBits() != 0L) {
                info = mc.getConnection().getPlayerInfo(id);
            }
            if (info == null) {
                // Fall back to looking the sender up by name.
                String name = m.senderName();
                // An empty name gives no head, without querying the player list.
                if (name.isEmpty()) return null;
                info = mc.getConnection().getPlayerInfo(name);
            }
            return info == null ? null : info.getSkin().texture();
        } catch (Throwable t) {
            return null; // chat must never throw over cosmetics
        }
    }

    /** Draw face + hat at (x,y), sized 8x8, with the given alpha. */
    public static void draw(GuiGraphics g, ResourceLocation skin, int x, int y, float alpha) {
        if (skin == null) return;
        // Blending must be on for the alpha passed in to fade the head.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        // base face @ (8,8) 8x8, hat overlay @ (40,8) 8x8, in the standard 64x64 skin sheet.
        g.blit(skin, x, y, SIZE, SIZE, 8f, 8f, 8, 8, 64, 64);
        // The hat is drawn second so its layer sits over the face.
        g.blit(skin, x, y, SIZE, SIZE, 40f, 8f, 8, 8, 64, 64);
        // Shader colour and blend are global render state; they are reset so later draws are not
        // tinted or faded.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    /** Cache key so a group of consecutive messages from one sender measures identically. */
    public static String cacheKey(CBChatMessage m) {
        // ROOT keeps lowercasing the same in every locale; names that differ only in case share a
        // key.
        return m.senderName().toLowerCase(Locale.ROOT);
    }
}
