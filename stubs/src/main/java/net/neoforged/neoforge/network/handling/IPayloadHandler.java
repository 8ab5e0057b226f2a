package net.neoforged.neoforge.network.handling;

/** Stand-in for NeoForge's IPayloadHandler: handles a received payload. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
