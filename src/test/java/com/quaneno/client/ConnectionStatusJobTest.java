/*
 * Joins three kinds of world in turn and checks that the mod's status line shows only after about
 * a second of ticks and matches the world: singleplayer, a server running the mod, then a vanilla
 * server. It also checks that joining another world drops the chat lines of the last one.
 */
package com.quaneno.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the start: a second after joining, one status line per kind of world; a new world starts with an empty chat. */
class ConnectionStatusJobTest {

    @TempDir
    Path dir;

    @Test
    void statusLineFollowsTheJoinModeAndJoiningResetsTheChat() throws Exception {
        Main host = new Main(dir);
        host.run("join singleplayer");
        host.run("tick 5");
        // Five ticks is a quarter second at 20 ticks per second; the line must appear within the
        // next twenty.
        assertFalse(host.run("frame").contains("[Chat Better] "), "not before about a second");
        host.run("tick 20");
        String frame = host.run("frame");
        // Each quoted string is one draw call, so a wrapped status line is matched only up to its
        // break, trailing space included.
        assertTrue(frame.contains("\"Singleplayer - attachments work \""), frame);
        host.run("chat hello");
        host.run("tick 5");
        assertTrue(host.run("frame").contains("\"<Steve> hello\""));

        host.run("join modded");
        assertFalse(host.run("frame").contains("hello"), "joining starts with an empty chat");
        host.run("tick 25");
        assertTrue(host.run("frame").contains("\"This server runs Chat Better - \""));

        host.run("leave");
        host.run("join vanilla");
        host.run("tick 25");
        frame = host.run("frame");
        assertTrue(frame.contains("\"This server does not have Chat \"") && !frame.contains("This server runs"), frame);
        for (int i = 0; i < 400 && !host.output().contains("Emoji ready"); i++) host.run("tick");
        host.run("quit");
    }
}
