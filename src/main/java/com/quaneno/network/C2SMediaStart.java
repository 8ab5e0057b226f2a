/*
 * Announces a client upload to the server using the plain MediaHeader form with no sender fields.
 * The decoded header goes to ServerMediaRelay.onUploadStart on the server thread, and
 * C2SMediaChunk then carries the data under the same media id.
 */
package com.quaneno.network;

import com.quaneno.QuaneNo;
import com.quaneno.media.MediaHeader;
import com.quaneno.server.ServerMediaRelay;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SMediaStart(MediaHeader header) implements CustomPacketPayload {

    public static final Type<C2SMediaStart> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(QuaneNo.MOD_ID, "media_start"));

    /**
     * This codec pairs write with read rather than the sender variants, so S2CMediaStart's codec
     * cannot decode these bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SMediaStart> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.header.write(buf),
            buf -> new C2SMediaStart(MediaHeader.read(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SMediaStart msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sender) {
                ServerMediaRelay.onUploadStart(sender, msg.header);
            }
        });
    }
}
