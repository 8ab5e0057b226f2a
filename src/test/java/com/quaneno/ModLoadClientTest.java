/*
 * Loads the mod for a client into a temporary game folder and checks the mod container built two
 * entry objects, the common class first and the client class second. It also checks that five
 * network payloads are registered and that a config screen factory is attached as an extension.
 * Last, it posts a key-mapping registration event against a fresh Options and counts what the mod
 * adds, which only works after the load has hooked up the mod's listeners.
 */
package com.quaneno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaneno.client.QuaneNoClient;

import java.nio.file.Path;

import net.minecraft.client.Options;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On a client: the host builds both entry classes; payloads, key mappings and the config button are registered. */
class ModLoadClientTest {

    @TempDir
    Path gameDir;

    @Test
    void clientLoadsBothEntriesAndRegistersPayloadsKeysAndConfigScreen() throws Exception {
        ModLoader.load(gameDir, Dist.CLIENT);

        ModContainer mod = ModList.get().getModContainerById(QuaneNo.MOD_ID).orElseThrow();
        assertEquals(2, mod.entrypoints.size());
        assertInstanceOf(QuaneNo.class, mod.entrypoints.get(0));
        assertInstanceOf(QuaneNoClient.class, mod.entrypoints.get(1));
        assertEquals(5, NetworkRegistry.registrations().size());
        assertTrue(mod.getCustomExtension(IConfigScreenFactory.class).isPresent());

        Options options = new Options();
        // Options already holds the vanilla mappings, so only the difference from this count is
        // the mod's; the 11 matches the list checked by name in KeyMappingsJobTest.
        int before = options.keyMappings.size();
        ModLoader.post(new RegisterKeyMappingsEvent(options));
        assertEquals(11, options.keyMappings.size() - before);
    }
}
