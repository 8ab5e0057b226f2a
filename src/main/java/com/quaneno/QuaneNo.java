package com.quaneno;

import com.quaneno.network.CBNetwork;
import com.quaneno.server.ServerLifecycle;
import com.quaneno.server.ServerMediaRelay;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Common entrypoint. Loaded on both client and dedicated server so the network payloads and the
 * server-side media relay are always registered. All client-only code lives in {@code client.*} and
 * must never be referenced from here or from {@code server.*}.
 */
@Mod(QuaneNo.MOD_ID)
public class QuaneNo {

    public static final String MOD_ID = "quaneno";
    public static final String MOD_NAME = "Chat Better";
    public static final Logger LOGGER = LogUtils.getLogger();

    public QuaneNo(IEventBus modBus) {
        // Payload registration is hooked on the mod bus here, in the common entrypoint, so client
        // and dedicated server register the same payload set.
        modBus.addListener(CBNetwork::register);

        // Registered as classes, so the event bus picks up only their static listener methods; no
        // instance is created.
        NeoForge.EVENT_BUS.register(ServerMediaRelay.class);
        NeoForge.EVENT_BUS.register(ServerLifecycle.class);

        LOGGER.info("{} loaded.", MOD_NAME);
    }
}
