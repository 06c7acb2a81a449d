// Stand-in for the game framework's ShapeRenderer (ProGuard name o). Nothing is drawn; h is the
// current shape type, set by begin a(type) and cleared by end b(); g_2 is the colour; a is the
// vertex sink.
package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;

public class o {
    public final ImmediateModeRenderer a = new ImmediateModeRenderer();
    public final Color g_2 = new Color();
    public p h;

    public o(byte unused) {
    }

    // setProjectionMatrix
    public void a(Matrix4 projection) {
    }

    // begin
    public void a(p type) {
        if (h != null) {
            throw new com.badlogic.gdx.utils.g("Call end() before beginning a new shape batch");
        }
        h = type;
    }

    // setColor
    public void a(float red, float green, float blue, float alpha) {
        g_2.p = red;
        g_2.q = green;
        g_2.r = blue;
        g_2.s = alpha;
    }

    // checkDirty
    public void a() {
    }

    // checkFlush
    public void a(int newVertices) {
    }

    // circle
    public void a(float x, float y, float radius) {
        if (h != p.Circle) {
            throw new com.badlogic.gdx.utils.g("Must call begin(ShapeType.Circle)");
        }
    }

    // end
    public void b() {
        h = null;
    }
}
