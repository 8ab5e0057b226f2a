package com.quaneno.client;

import com.quaneno.network.S2CMediaStart;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

/**
 * What the client can do right now, worked out from what it is connected to rather than from
 * configuration.
 *
 * <p>Whether a server runs Chat Better is decided by whether it announced our media channel, so it
 * is answered locally without sending anything.</p>
 */
public final class CBStatus {

    /** The kinds of connection we care about telling apart. */
    public enum State {
        /** Not in a world at all. */
        OFFLINE,
        /** Singleplayer: attachments work, saved to your own folder. */
        SINGLEPLAYER,
        /** A server running Chat Better: attachments are shared. */
        SERVER_WITH_MOD,
        /** A server without Chat Better: attachments stay on this machine. */
        SERVER_WITHOUT_MOD
    }

    private CBStatus() {}

    public static State state() {
        Minecraft mc = Minecraft.getInstance();
        // Both checks are needed. Without a level or without a connection there is nothing to
        // share through, so either one missing counts as offline.
        if (mc.level == null || mc.getConnection() == null) return State.OFFLINE;

        // Singleplayer works locally no matter what is installed, so it is decided first.
        if (mc.hasSingleplayerServer()) return State.SINGLEPLAYER;

        // hasChannel is answered from the channels the server announced when the connection was
        // set up, so no packet is sent to find out.
        return hasServerSideMod() ? State.SERVER_WITH_MOD : State.SERVER_WITHOUT_MOD;
    }

    /** True when a server is on the other end and it announced our media channel. */
    private static boolean hasServerSideMod() {
        // Any failure here counts as "no mod on the server", which turns sharing off rather than
        // sending to a server that may not accept it.
        try {
            ClientPacketListener connection = Minecraft.getInstance().getConnection();
            return connection != null && connection.hasChannel(S2CMediaStart.TYPE);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Whether attachments can be shared at all. */
    public static boolean canShareMedia() {
        // Nothing is cached. Every helper calls state() again, so its answer follows the
        // connection as it is right now.
        State state = state();
        return state == State.SINGLEPLAYER || state == State.SERVER_WITH_MOD;
    }

    /** Whether this client owns the server-side configuration (offline or singleplayer). */
    public static boolean ownsServerConfig() {
        // Being offline counts as owning the config too. Only a remote server, with or without the
        // mod, does not.
        State state = state();
        return state == State.OFFLINE || state == State.SINGLEPLAYER;
    }

    /** A short status label, readable at a glance. */
    public static String shortLabel() {
        return switch (state()) {
            case SINGLEPLAYER -> "Singleplayer";
            case SERVER_WITH_MOD -> "Server with Chat Better";
            case SERVER_WITHOUT_MOD -> "Server without Chat Better";
            // The default branch covers OFFLINE.
            default -> "Not in a world";
        };
    }

    /** Accent colour for {@link #shortLabel()}: green if sharing works, amber if not, grey offline. */
    public static int labelColor() {
        return switch (state()) {
            // Colours are ARGB with a fully opaque alpha byte, 0xFF.
            case SINGLEPLAYER, SERVER_WITH_MOD -> 0xFF4CAF50;
            case SERVER_WITHOUT_MOD -> 0xFFE0A21A;
            default -> 0xFF8A8A99;
        };
    }

    /** One sentence saying what this means for you. */
    public static Component describe() {
        return switch (state()) {
            case SINGLEPLAYER -> Component.literal("Singleplayer - attachments work and are saved to your Chat Better folder.")
                    .withStyle(ChatFormatting.GRAY);
            case SERVER_WITH_MOD -> Component.literal("This server runs Chat Better - attachments are shared with everyone.")
                    .withStyle(ChatFormatting.GREEN);
            case SERVER_WITHOUT_MOD -> Component.literal(
                            "This server does not have Chat Better. Everything still works for you, but attachments stay on your machine.")
                    .withStyle(ChatFormatting.YELLOW);
            default -> Component.literal("Not connected to a world.").withStyle(ChatFormatting.GRAY);
        };
    }
}
