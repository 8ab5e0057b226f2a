/*
 * Runs a whole session in a singleplayer world where other players send a picture, a voice clip
 * and two text files, then clicks their cards in chat. clickOn finds where the last frame drew a
 * marker and clicks just inside it, while from looks up the media a given sender sent. Outcomes
 * are checked in frame dumps, in the host's output (the opener's log line), in VoicePlayer's state
 * and in the chat list. The last part switches off saving of incoming files and does not turn it
 * back on.
 */
package com.quaneno.client.media;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneno.client.chat.CBChatManager;
import com.quaneno.client.config.CBConfig;
import com.quaneno.client.voice.VoicePlayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From the start: clicking media cards in chat opens the preview, plays voice, or hands files to the OS. */
class OpenAttachmentJobTest {

    @TempDir
    Path dir;
    Main host;

    /** Clicks a few pixels inside what the last frame drew on the line holding the marker. */
    String clickOn(String marker) {
        String frame = host.run("frame");
        // Each frame line begins with the x,y where the element was drawn; quote() lets markers
        // with quotes or dots match literally, and the first matching line wins.
        Matcher m = Pattern.compile("(-?\\d+),(-?\\d+) [^\\n]*" + Pattern.quote(marker)).matcher(frame);
        assertTrue(m.find(), frame);
        // Adding 4 to both coordinates puts the click inside the element rather than on its edge.
        return host.run("click " + (Integer.parseInt(m.group(1)) + 4) + " " + (Integer.parseInt(m.group(2)) + 4));
    }

    LoadedMedia from(String sender) {
        // Takes the first media message from that sender and throws if there is none.
        return CBChatManager.messages().stream().filter(m -> m.media != null && m.media.header.senderName.equals(sender))
                .map(m -> m.media).findFirst().orElseThrow();
    }

    @Test
    void cardsOpenPreviewPlayVoiceAndOpenSavedFiles() throws Exception {
        host = new Main(dir);
        host.run("join singleplayer");
        for (String name : new String[] {"Alex", "Bob", "Cara", "Dan"}) {
            host.run("other " + name);
        }
        host.run("other Alex send " + MediaFiles.png(dir.resolve("a.png"), 40, 30, false));
        host.run("other Bob send " + MediaFiles.wav(dir.resolve("b.wav"), 1500));
        host.run("other Cara send " + Files.writeString(dir.resolve("notes.txt"), "hello"));
        // All three attachments must be READY before chat is opened, so every card is drawn in its
        // final form.
        MediaFiles.tickUntil(host, () -> CBChatManager.messages().stream().filter(m -> m.media != null
                && m.media.state == LoadedMedia.State.READY).count() == 3);
        host.run("chat");
        host.run("tick 20");

        // The picture card's texture name is built from the media id with its dashes removed, plus
        // frame index 0.
        String picture = "quaneno_" + from("Alex").header.mediaId.toString().replace("-", "") + "_0";
        clickOn(picture);
        String frame = host.run("tick 3") + host.run("frame");
        assertTrue(frame.contains("screen ImagePreviewScreen \"a.png\"") && frame.contains("quaneno_full_")
                && frame.contains("\"a.png  -  40x30  -  ") && frame.contains("\"from Alex\""), frame);
        // The preview's button hands the saved file to the operating system's opener, which logs
        // the path it opens.
        assertTrue(clickOn("\"Open file\"").contains("opener] opening " + from("Alex").file));
        clickOn("\"Close\"");
        assertTrue(host.run("frame").contains("screen ChatScreen"));

        // The 1500 ms clip shows as 0:01 on its card; a first click starts playback.
        clickOn("\"0:01\"");
        assertTrue(VoicePlayer.isPlaying(from("Bob")));
        host.run("tick 2");
        // A second click on the same card stops it.
        clickOn("\"0:01\"");
        assertFalse(VoicePlayer.isPlaying(from("Bob")));

        // A file card opens its saved copy directly.
        assertTrue(clickOn("\"click to open\"").contains("opener] opening " + from("Cara").file));

        // Incoming files no longer saved (the Attachments tab's switch): a file card then only says so.
        CBConfig.get().archiveIncoming = false;
        host.run("other Dan send " + Files.writeString(dir.resolve("list.txt"), "milk"));
        MediaFiles.tickUntil(host, () -> from("Dan").state == LoadedMedia.State.READY);
        host.run("tick 20");
        clickOn("\"list.txt\"");
        // With nothing saved, clicking the file card only posts a notice as the newest chat
        // message.
        assertTrue(CBChatManager.messages().get(CBChatManager.messages().size() - 1).text.getString()
                .equals("[Chat Better] That attachment is not saved locally."));
        host.run("quit");
    }
}
