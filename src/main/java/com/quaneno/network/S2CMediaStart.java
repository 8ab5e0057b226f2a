/*
 * Announces relayed media to a client using the sender form of MediaHeader. The receiver gets the
 * sender name, sender id and timestamp along with the base fields, and reception starts through
 * MediaReceiver.onStart on the client's main thread.
 */
package com.quaneno.network;

import com.quaneno.QuaneNo;
import com.quaneno.client.media.MediaReceiver;
import com.quaneno.media.MediaHeader;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CMediaStart(MediaHeader header) implements CustomPacketPayload {

    public static final Type<S2CMediaStart> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(QuaneNo.MOD_ID, "media_start_s2c"));

    /**
     * Both sides use the sender variants. Mixing them with plain write or read would misalign the
     * trailing fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CMediaStart> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.header.writeWithSender(buf),
            buf -> new S2CMediaStart(MediaHeader.readWithSender(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2CMediaStart msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> MediaReceiver.onStart(msg.header));
    }
}
