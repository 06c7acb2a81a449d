// Stand-in for the game framework's SpriteBatch (ProGuard name h). Nothing is drawn, but the state
// the game reads and writes directly is kept exactly: a = last texture, b_3/c = 1/texture width and
// height, d = write index into the vertex array e (1000 sprites x 20 floats), f = transform,
// g_2 = projection, h = drawing (between begin a() and end b()), i_2 = packed colour.
// c() (flush) empties the array.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.p;
import com.badlogic.gdx.math.Matrix4;

public class h {
    public p a;
    public float b_3;
    public float c;
    public int d;
    public final float[] e = new float[1000 * 20];
    public final Matrix4 f = new Matrix4();
    public final Matrix4 g_2 = new Matrix4();
    public boolean h;
    public float i_2 = Float.intBitsToFloat(0xffffffff & 0xfeffffff);

    public h(byte unused) {
    }

    public void a() {
        if (h) {
            throw new IllegalStateException("SpriteBatch.end must be called before begin.");
        }
        d = 0;
        a = null;
        h = true;
    }

    public void b() {
        if (!h) {
            throw new IllegalStateException("SpriteBatch.begin must be called before end.");
        }
        if (d > 0) {
            c();
        }
        a = null;
        h = false;
    }

    public void c() {
        d = 0;
    }

    public void d() {
    }

    public void a(p texture) {
        c();
        a = texture;
        b_3 = 1f / texture.b();
        c = 1f / texture.c();
    }

    public void a(float red, float green, float blue, float alpha) {
        int bits = (int) (255 * alpha) << 24 | (int) (255 * blue) << 16 | (int) (255 * green) << 8 | (int) (255 * red);
        i_2 = Float.intBitsToFloat(bits & 0xfeffffff);
    }

    // draw(region, x, y): accounts for the region's 20 floats without drawing.
    public void a(r region, float x, float y) {
        if (!h) {
            throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
        }
        if (region.l != a) {
            a(region.l);
        } else if (d == e.length) {
            c();
        }
        d += 20;
    }

    public void dispose() {
    }
}
