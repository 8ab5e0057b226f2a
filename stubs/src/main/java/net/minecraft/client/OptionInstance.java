package net.minecraft.client;

/** Stand-in for Minecraft's OptionInstance: one game option's current value. */
public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) {
        this.value = initial;
    }

    public T get() { return value; }

    public void set(T value) { this.value = value; }
}
