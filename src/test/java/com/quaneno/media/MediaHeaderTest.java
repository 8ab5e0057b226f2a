/*
 * Checks how names from outside are cut down: MediaHeader.sanitizeFileName on raw names, the
 * header's write/read round trip, and ServerPaths.sanitize for player folder names.
 */
package com.quaneno.media;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quaneno.server.ServerPaths;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

/** File and player names are reduced to safe ones, on every decoded header and for archive folders. */
class MediaHeaderTest {

    @Test
    void sanitizeFileNameDropsDirectoriesUnsafeCharactersAndLeadingDots() {
        // The Windows path's folders are dropped, and each of < and > becomes an underscore.
        assertEquals("my_pic_.png", MediaHeader.sanitizeFileName("C:\\tmp\\my<pic>.png"));
        assertEquals("x", MediaHeader.sanitizeFileName(" ..x"));
        // Leading spaces and dots are stripped; when nothing is left the name becomes
        // "attachment".
        assertEquals("attachment", MediaHeader.sanitizeFileName(" . ."));
        assertEquals(MediaHeader.MAX_FILE_NAME, MediaHeader.sanitizeFileName("a".repeat(200)).length());
    }

    @Test
    void decodedHeaderNeverKeepsADirectory() {
        // A null caption and a name that climbs out of its folder go through write and read.
        MediaHeader header = new MediaHeader(UUID.randomUUID(), MediaType.GIF, "../up/cat.gif", 5, 1, null, 1, 2, 3);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        header.write(buf);
        MediaHeader read = MediaHeader.read(new FriendlyByteBuf(buf.toByteArray()));
        assertEquals("cat.gif", read.fileName);
        assertEquals("", read.caption);
        assertEquals(MediaType.GIF, read.type);
    }

    @Test
    void playerFolderNamesCannotLeaveThePlayersFolder() {
        assertEquals("_x", ServerPaths.sanitize("../x"));
        // "../x" keeps its name with a leading underscore, ".." alone becomes "unknown", and a
        // 60-character name is cut to 48.
        assertEquals("unknown", ServerPaths.sanitize(".."));
        assertEquals(48, ServerPaths.sanitize("n".repeat(60)).length());
    }
}
