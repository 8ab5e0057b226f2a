package net.neoforged.neoforge.client.gui.widget;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for NeoForge's ExtendedSlider: a value between min and max, snapped to the step, shown
 * as prefix + value + suffix. A click sets the value from where it lands along the track.
 */
public class ExtendedSlider extends AbstractWidget {
    protected final Component prefix;
    protected final Component suffix;
    protected final double minValue;
    protected final double maxValue;
    protected final double stepSize;
    protected final int precision;
    protected final boolean drawString;
    /** Where the value sits between min (0) and max (1). */
    protected double value;

    public ExtendedSlider(int x, int y, int width, int height, Component prefix, Component suffix,
                          double minValue, double maxValue, double currentValue, double stepSize,
                          int precision, boolean drawString) {
        super(x, y, width, height, Component.empty());
        this.prefix = prefix;
        this.suffix = suffix;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepSize = stepSize;
        this.precision = precision;
        this.drawString = drawString;
        setValue(currentValue);
    }

    public double getValue() {
        return minValue + value * (maxValue - minValue);
    }

    public int getValueInt() {
        return (int) Math.round(getValue());
    }

    public String getValueString() {
        return String.format(Locale.ROOT, "%." + precision + "f", getValue());
    }

    /** Snaps to the nearest step from min and keeps it within min..max. */
    public void setValue(double newValue) {
        double v = stepSize > 0 ? minValue + Math.round((newValue - minValue) / stepSize) * stepSize : newValue;
        v = Math.max(minValue, Math.min(maxValue, v));
        value = maxValue == minValue ? 0 : (v - minValue) / (maxValue - minValue);
        setMessage(drawString ? prefix.copy().append(getValueString()).append(suffix) : Component.empty());
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        double t = (mouseX - (getX() + 4)) / (double) (width - 8);
        setValue(minValue + Math.max(0, Math.min(1, t)) * (maxValue - minValue));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderWidget(graphics, mouseX, mouseY, partialTick);
        int handleX = getX() + (int) (value * (width - 8));
        graphics.fill(handleX, getY(), handleX + 8, getY() + height, 0xFFC0C0C0);
    }
}
