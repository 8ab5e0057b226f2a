/*
 * Tells the uploading client that the server refused a transfer. It sends the media id and a
 * reason key of at most 128 characters, and both go to MediaSender.onRejected on the client's main
 * thread.
 */
package com.quaneno.network;

import com.quaneno.QuaneNo;
import com.quaneno.client.media.MediaSender;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CMediaReject(UUID mediaId, String reasonKey) implements CustomPacketPayload {

    public static final Type<S2CMediaReject> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(QuaneNo.MOD_ID, "media_reject"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CMediaReject> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeUUID(msg.mediaId);
                // The 128-character limit appears in both writeUtf and readUtf and must stay the
                // same on both sides.
                buf.writeUtf(msg.reasonKey, 128);
            },
            buf -> new S2CMediaReject(buf.readUUID(), buf.readUtf(128))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2CMediaReject msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> MediaSender.onRejected(msg.mediaId, msg.reasonKey));
    }
}
