/*
 * Checks outgoing chat: emoticons become emoji codes in plain lines but stay as typed in commands.
 * A dropped image is staged until the next non-command line, which travels as its caption instead
 * of as a separate chat line. Bob joins as a vanilla client, and the host output shows what
 * reaches him.
 */
package com.quaneno.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the start: emoticons become emoji codes outside commands; staged attachments go with the typed caption. */
class SendChatJobTest {

    @TempDir
    Path dir;

    @Test
    void emoticonsAreRewrittenExceptInCommandsAndTheTextCaptionsStagedMedia() throws Exception {
        Main host = new Main(dir);
        host.run("join modded");
        host.run("other Bob vanilla");

        assertTrue(host.run("chat hi :) <3").contains("[chat -> Steve] <Steve> hi :smile: :heart:"));
        host.run("tick 5");
        String frame = host.run("frame");
        assertTrue(frame.contains("\"<Steve> hi \"") && frame.contains("quaneno_emoji_smile") && frame.contains("quaneno_emoji_heart"), frame);
        // Inside a /me command the smiley is sent unchanged.
        assertTrue(host.run("chat /me :)").contains("[chat -> Steve] * Steve :)"));

        Path png = dir.resolve("a.png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
        host.run("drop " + png);
        // Waits until the staged file shows its name in the chat area before typing.
        for (int i = 0; i < 100 && !host.run("frame").contains("\"a.png  "); i++) host.run("tick");
        // A command goes alone; the staged media waits for the next line.
        String printed = host.run("type /me waves") + host.run("key enter") + host.run("tick 5");
        assertFalse(printed.contains("media_start"), printed);
        host.run("chat look :P");
        for (int i = 0; i < 100 && !host.output().contains("[chat -> Bob] <Steve> sent an image"); i++) host.run("tick");
        // The caption's own :P is rewritten too before it goes with the image.
        assertTrue(host.output().contains("[chat -> Bob] <Steve> sent an image (a.png) «look :tongue:»"), host.output());
        assertFalse(host.output().contains("[chat -> Steve] <Steve> look"), "the text went as the caption, not as a chat line");
        for (int i = 0; i < 400 && !host.output().contains("Emoji ready"); i++) host.run("tick");
        host.run("quit");
    }
}
