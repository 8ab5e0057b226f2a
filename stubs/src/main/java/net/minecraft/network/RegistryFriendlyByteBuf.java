package net.minecraft.network;

/** Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer play payloads are encoded into (no registries here). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {

    public RegistryFriendlyByteBuf() {
    }

    public RegistryFriendlyByteBuf(byte[] wire) {
        super(wire);
    }
}
