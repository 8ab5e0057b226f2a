/*
 * Scrolling over it does nothing here, since mouseScrolled keeps the widget default, whereas the
 * game's CycleButton steps through its values on scroll.
 */
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's CycleButton: shows "name: value"; a click moves to the next value (the
 * previous with Shift held) and tells the listener.
 */
public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> naming;
    private final OnValueChange<T> listener;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, T value,
                        Function<T, Component> naming, OnValueChange<T> listener) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = values;
        this.naming = naming;
        this.listener = listener;
        setValue(value);
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return new Builder<Boolean>(on -> Component.literal(on ? "ON" : "OFF")).withValues(true, false).withInitialValue(initial);
    }

    public static <T> Builder<T> builder(Function<T, Component> naming) {
        return new Builder<>(naming);
    }

    public T getValue() { return value; }

    public void setValue(T value) {
        this.value = value;
        setMessage(name.copy().append(": ").append(naming.apply(value)));
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int n = values.size();
        setValue(values.get(Math.floorMod(values.indexOf(value) + (Screen.hasShiftDown() ? -1 : 1), n)));
        listener.onValueChange(this, value);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> naming;
        private List<T> values = List.of();
        private T initial;

        private Builder(Function<T, Component> naming) {
            this.naming = naming;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> withInitialValue(T value) {
            this.initial = value;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> listener) {
            return new CycleButton<>(x, y, width, height, name, values, initial != null ? initial : values.get(0), naming, listener);
        }
    }
}
