package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for Mojang's PoseStack, in 2D: each pose is a scale and an offset per axis (z is
 * ignored), so the GuiGraphics recorder can place what is drawn at screen positions.
 */
public final class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    /** sx, sy, tx, ty: a point (x, y) lands at (sx * x + tx, sy * y + ty). */
    private float[] pose = {1f, 1f, 0f, 0f};

    public void pushPose() {
        stack.push(pose.clone());
    }

    public void popPose() {
        pose = stack.pop();
    }

    public void translate(float x, float y, float z) {
        pose[2] += pose[0] * x;
        pose[3] += pose[1] * y;
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        pose[0] *= x;
        pose[1] *= y;
    }

    /** Host: the screen x of a point drawn at x. */
    public float x(float x) { return pose[0] * x + pose[2]; }

    /** Host: the screen y of a point drawn at y. */
    public float y(float y) { return pose[1] * y + pose[3]; }
}
