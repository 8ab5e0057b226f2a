/*
 * Registers the five QuaneNo payloads with NeoForge and wraps the send calls. Two payloads go from
 * client to server (upload start and chunks) and three go from server to client (relayed start,
 * relayed chunks and rejection). Each is bound to its type, codec and handler. register must run
 * during RegisterPayloadHandlersEvent before any of these payloads can be sent.
 */
package com.quaneno.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Single payload registrar for every QuaneNo packet.
 */
public final class CBNetwork {

    /** Bytes of raw media per chunk packet. */
    public static final int CHUNK_SIZE = 16_000;

    /**
     * Version string given to the registrar for all five payloads.
     */
    private static final String PROTOCOL = "1";

    private CBNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // optional() lets peers without QuaneNo still connect, but these payloads cannot be
        // sent to them.
        PayloadRegistrar registrar = event.registrar(PROTOCOL).optional();

        registrar.playToServer(C2SMediaStart.TYPE, C2SMediaStart.STREAM_CODEC, C2SMediaStart::handle);
        registrar.playToServer(C2SMediaChunk.TYPE, C2SMediaChunk.STREAM_CODEC, C2SMediaChunk::handle);

        registrar.playToClient(S2CMediaStart.TYPE, S2CMediaStart.STREAM_CODEC, S2CMediaStart::handle);
        registrar.playToClient(S2CMediaChunk.TYPE, S2CMediaChunk.STREAM_CODEC, S2CMediaChunk::handle);
        registrar.playToClient(S2CMediaReject.TYPE, S2CMediaReject.STREAM_CODEC, S2CMediaReject::handle);
    }

    /**
     * Sends from the client side. Server-side code uses toPlayer with an explicit recipient.
     */
    public static void toServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    public static void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }
}
