/*
 * Every draw call only appends to the recorded list, so the frame printed by toString is the only
 * output, where the game's GuiGraphics draws to the screen and keeps the toString it gets from
 * Object.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Stand-in for Minecraft's GuiGraphics. Nothing is drawn: each fill, string, texture and tooltip is
 * recorded at its screen position (after the pose's translate and scale), so a frame can be
 * printed. Scissoring is a no-op.
 */
public class GuiGraphics {
    /** One thing drawn: its kind, screen rectangle, ARGB colour and text (or texture name). */
    public record Drawn(String kind, float x, float y, float w, float h, int color, String text) {}

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    public PoseStack pose() { return pose; }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        record("fill", Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0), color, null);
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {}

    public void disableScissor() {}

    /** Draws (part of) a texture of texWidth x texHeight into the rectangle. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int texWidth, int texHeight) {
        StringBuilder name = new StringBuilder(texture.toString());
        DynamicTexture registered = Minecraft.getInstance().getTextureManager().getTexture(texture);
        NativeImage image = registered == null ? null : registered.getPixels();
        if (image != null) name.append(" (").append(image.getWidth()).append('x').append(image.getHeight()).append(')');
        if (u != 0 || v != 0 || uWidth != texWidth || vHeight != texHeight) {
            name.append(String.format(Locale.ROOT, " uv %.0f,%.0f %dx%d of %dx%d", u, v, uWidth, vHeight, texWidth, texHeight));
        }
        float alpha = RenderSystem.shaderAlpha();
        if (alpha < 1f) name.append(String.format(Locale.ROOT, " alpha %.2f", alpha));
        record("texture", x, y, width, height, 0, name.toString());
    }

    /**
     * The shadow flag is ignored here, while the game draws a dark, offset copy of the text under
     * it when the flag is set.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text", x, y, font.width(text), font.lineHeight, color, text);
        return x + font.width(text);
    }

    /** Recorded in runs of one colour: a part takes its style's colour when it has one. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        int[] run = {x, x, color};
        StringBuilder runText = new StringBuilder();
        text.visit((style, s) -> {
            int c = style.getColor() == null ? color : color & 0xFF000000 | style.getColor().getValue();
            if (c != run[2] && runText.length() > 0) {
                record("text", run[0], y, run[1] - run[0], font.lineHeight, run[2], runText.toString());
                runText.setLength(0);
                run[0] = run[1];
            }
            run[2] = c;
            runText.append(s);
            run[1] += font.width(Component.literal(s).setStyle(style));
            return Optional.empty();
        }, Style.EMPTY);
        if (runText.length() > 0) record("text", run[0], y, run[1] - run[0], font.lineHeight, run[2], runText.toString());
        return run[1];
    }

    /**
     * Recorded at the mouse point with no size, while the game draws a framed box beside the
     * cursor and keeps it inside the screen.
     */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        record("tooltip", mouseX, mouseY, 0, 0, 0, text.getString());
    }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        List<String> texts = new ArrayList<>();
        for (FormattedCharSequence line : lines) {
            StringBuilder sb = new StringBuilder();
            line.accept((index, style, codePoint) -> {
                sb.appendCodePoint(codePoint);
                return true;
            });
            texts.add(sb.toString());
        }
        record("tooltip", mouseX, mouseY, 0, 0, 0, String.join(" | ", texts));
    }

    private void record(String kind, float x, float y, float w, float h, int color, String text) {
        float sx = pose.x(x);
        float sy = pose.y(y);
        drawn.add(new Drawn(kind, sx, sy, pose.x(x + w) - sx, pose.y(y + h) - sy, color, text));
    }

    /** One line per thing drawn; runs of same-coloured fills are merged into their bounding box. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < drawn.size(); i++) {
            Drawn d = drawn.get(i);
            if (d.kind().equals("fill")) {
                float x0 = d.x(), y0 = d.y(), x1 = d.x() + d.w(), y1 = d.y() + d.h();
                int parts = 1;
                while (i + 1 < drawn.size() && drawn.get(i + 1).kind().equals("fill") && drawn.get(i + 1).color() == d.color()) {
                    Drawn e = drawn.get(++i);
                    x0 = Math.min(x0, e.x());
                    y0 = Math.min(y0, e.y());
                    x1 = Math.max(x1, e.x() + e.w());
                    y1 = Math.max(y1, e.y() + e.h());
                    parts++;
                }
                out.append(String.format(Locale.ROOT, "  fill %s %s #%08X%s%n", at(x0, y0), size(x1 - x0, y1 - y0), d.color(),
                        parts > 1 ? " (" + parts + " parts)" : ""));
            } else if (d.kind().equals("text")) {
                out.append(String.format(Locale.ROOT, "  text %s #%08X \"%s\"%n", at(d.x(), d.y()), d.color(), d.text()));
            } else if (d.kind().equals("texture")) {
                out.append(String.format(Locale.ROOT, "  texture %s %s %s%n", at(d.x(), d.y()), size(d.w(), d.h()), d.text()));
            } else {
                out.append(String.format(Locale.ROOT, "  tooltip %s \"%s\"%n", at(d.x(), d.y()), d.text()));
            }
        }
        return out.toString();
    }

    private static String at(float x, float y) {
        return Math.round(x) + "," + Math.round(y);
    }

    private static String size(float w, float h) {
        return Math.round(w) + "x" + Math.round(h);
    }
}
