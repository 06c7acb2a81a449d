// Stand-in for the game framework's TextureRegion (ProGuard name r): l = texture, q/r = region
// width/height in pixels; u, v, u2, v2 are the texture coordinates.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.p;

public class r {
    public p l;
    public float u, v, u2, v2;
    public int q;
    public int r;

    public r() {
    }

    public r(p texture) {
        l = texture;
        a(0, 0, texture.b(), texture.c());
    }

    // setRegion(x, y, width, height) in pixels of the texture.
    public void a(int x, int y, int width, int height) {
        float invW = 1f / l.b(), invH = 1f / l.c();
        u = x * invW;
        v = y * invH;
        u2 = (x + width) * invW;
        v2 = (y + height) * invH;
        q = Math.abs(width);
        r = Math.abs(height);
    }

    // flip(x, y)
    public void a(boolean x, boolean y) {
        if (x) {
            float t = u;
            u = u2;
            u2 = t;
        }
        if (y) {
            float t = v;
            v = v2;
            v2 = t;
        }
    }
}
