/*
 * Carries one numbered slice of a client upload to the server. The codec writes the media id, the
 * index and a length-prefixed byte array, and on decode it refuses any array longer than
 * CBNetwork.CHUNK_SIZE. handle passes each slice to ServerMediaRelay.onUploadChunk on the server's
 * main thread.
 */
package com.quaneno.network;

import com.quaneno.QuaneNo;
import com.quaneno.server.ServerMediaRelay;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SMediaChunk(UUID mediaId, int index, byte[] data) implements CustomPacketPayload {

    public static final Type<C2SMediaChunk> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(QuaneNo.MOD_ID, "media_chunk"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SMediaChunk> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeUUID(msg.mediaId);
                buf.writeVarInt(msg.index);
                buf.writeByteArray(msg.data);
            },
            buf -> new C2SMediaChunk(buf.readUUID(), buf.readVarInt(), buf.readByteArray(CBNetwork.CHUNK_SIZE))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SMediaChunk msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only a server-side player can be an uploader, so in any other context the chunk is
            // dropped.
            if (ctx.player() instanceof ServerPlayer sender) {
                ServerMediaRelay.onUploadChunk(sender, msg.mediaId, msg.index, msg.data);
            }
        });
    }
}
