/*
 * Carries one numbered slice of relayed media from the server to a client. It uses the same layout
 * as C2SMediaChunk but is registered under its own id. Decoding caps the array at
 * CBNetwork.CHUNK_SIZE, and each slice goes to MediaReceiver.onChunk on the client's main thread.
 */
package com.quaneno.network;

import com.quaneno.QuaneNo;
import com.quaneno.client.media.MediaReceiver;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CMediaChunk(UUID mediaId, int index, byte[] data) implements CustomPacketPayload {

    public static final Type<S2CMediaChunk> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(QuaneNo.MOD_ID, "media_chunk_s2c"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CMediaChunk> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeUUID(msg.mediaId);
                buf.writeVarInt(msg.index);
                buf.writeByteArray(msg.data);
            },
            buf -> new S2CMediaChunk(buf.readUUID(), buf.readVarInt(), buf.readByteArray(CBNetwork.CHUNK_SIZE))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2CMediaChunk msg, IPayloadContext ctx) {
        // No player is needed here, because the data is matched only by media id and index.
        ctx.enqueueWork(() -> MediaReceiver.onChunk(msg.mediaId, msg.index, msg.data));
    }
}
