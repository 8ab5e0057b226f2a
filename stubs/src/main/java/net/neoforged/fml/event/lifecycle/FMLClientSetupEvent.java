package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

/**
 * Stand-in for FML's FMLClientSetupEvent. Work enqueued by listeners runs on the main thread right
 * after the event, when the client start calls {@link #runEnqueuedWork}.
 */
public class FMLClientSetupEvent extends Event {

    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
    }
}
