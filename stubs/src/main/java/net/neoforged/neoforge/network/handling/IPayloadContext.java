package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for NeoForge's IPayloadContext: the player of a received payload (the sender on the
 * server, the local player on the client) and the receiving side's work queue.
 */
public interface IPayloadContext {

    Player player();

    /** Runs the task on the receiving side's main thread at its next tick. */
    void enqueueWork(Runnable task);
}
