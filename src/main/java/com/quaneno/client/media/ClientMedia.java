/*
 * Keeps loaded media by id in an access-ordered map so lookups refresh recency, and trims least
 * recently used entries once more than MAX_LIVE are held. Every public method locks the class,
 * which also guards the unsynchronized eviction helper; removal, eviction and clear each dispose
 * what they drop.
 */
package com.quaneno.client.media;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Process-wide registry of the media currently resident in memory (sent and received). */
public final class ClientMedia
{
    private static final int MAX_LIVE = 48;
    /**
     * The true argument makes iteration run from least to most recently accessed; get counts as
     * access, containsKey does not.
     */
    private static final LinkedHashMap<UUID, LoadedMedia> LIVE =
            new LinkedHashMap<>(64, 0.75F, true);

    private ClientMedia() {}

    public static synchronized void put(UUID id, LoadedMedia media)
    {
        LIVE.put(id, media);
        evictIfNeeded();
    }

    public static synchronized LoadedMedia get(UUID id)
    {
        return LIVE.get(id);
    }

    public static synchronized boolean has(UUID id)
    {
        return LIVE.containsKey(id);
    }

    public static synchronized void remove(UUID id)
    {
        LoadedMedia removed = LIVE.remove(id);
        if (removed != null)
        {
            removed.dispose();
        }
    }

    private static void evictIfNeeded()
    {
        if (LIVE.size() <= MAX_LIVE)
        {
            return;
        }
        Iterator<Map.Entry<UUID, LoadedMedia>> it = LIVE.entrySet().iterator();
        while (LIVE.size() > MAX_LIVE && it.hasNext())
        {
            Map.Entry<UUID, LoadedMedia> eldest = it.next();
            // Entries still transferring are skipped, so the map can stay above the limit when too
            // few others exist.
            if (eldest.getValue().state == LoadedMedia.State.TRANSFERRING)
            {
                continue;
            }
            eldest.getValue().dispose();
            it.remove();
        }
    }

    public static synchronized void clear()
    {
        for (LoadedMedia media : LIVE.values())
        {
            media.dispose();
        }
        LIVE.clear();
    }
}
