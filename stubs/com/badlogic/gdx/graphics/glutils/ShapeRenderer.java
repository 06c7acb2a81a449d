// Stand-in for the game framework's ShapeRenderer. Nothing is drawn; currType is the current shape
// type, set by begin(type) and cleared by end(); renderer is the vertex sink.
package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;

public class ShapeRenderer {
    public final ImmediateModeRenderer renderer = new ImmediateModeRenderer();
    public final Color color = new Color();
    public ShapeType currType;

    public ShapeRenderer() {
    }

    public void setProjectionMatrix(Matrix4 projection) {
    }

    public void begin(ShapeType type) {
        if (currType != null) {
            throw new com.badlogic.gdx.utils.GdxRuntimeException("Call end() before beginning a new shape batch");
        }
        currType = type;
    }

    public void setColor(float red, float green, float blue, float alpha) {
        color.r = red;
        color.g = green;
        color.b = blue;
        color.a = alpha;
    }

    public void checkDirty() {
    }

    public void checkFlush(int newVertices) {
    }

    public void circle(float x, float y, float radius) {
        if (currType != ShapeType.Circle) {
            throw new com.badlogic.gdx.utils.GdxRuntimeException("Must call begin(ShapeType.Circle)");
        }
    }

    public void end() {
        currType = null;
    }

    public enum ShapeType {
        Rectangle, FilledRectangle, Circle, FilledCircle
    }
}
