// Stand-in for the game framework's Sprite (ProGuard name g, a TextureRegion): d = rotation,
// e/f = scale, g = dirty. b() gives the 20-float vertex array (5 floats a corner; only the corner
// positions are computed); a(batch) accounts for it in the batch like the framework's draw.
package com.badlogic.gdx.graphics.g2d;

public class g extends r {
    private final float[] vertices = new float[20];
    private float x, y, width, height, originX, originY;
    public float d;
    public float e = 1f;
    public float f = 1f;
    public boolean g = true;

    public g() {
    }

    // setBounds
    public void a(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        g = true;
    }

    // setOrigin
    public void d(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
        g = true;
    }

    public float[] b() {
        if (g) {
            g = false;
            float x1 = -originX * e, y1 = -originY * f;
            float x2 = (width - originX) * e, y2 = (height - originY) * f;
            float[] xs = {x1, x1, x2, x2}, ys = {y1, y2, y2, y1};
            float cos = (float) Math.cos(Math.toRadians(d)), sin = (float) Math.sin(Math.toRadians(d));
            for (int i = 0; i < 4; i++) {
                vertices[i * 5] = x + originX + cos * xs[i] - sin * ys[i];
                vertices[i * 5 + 1] = y + originY + sin * xs[i] + cos * ys[i];
            }
        }
        return vertices;
    }

    public void a(h batch) {
        if (!batch.h) {
            throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
        }
        if (l != batch.a) {
            batch.a(l);
        } else if (batch.d == batch.e.length) {
            batch.c();
        }
        System.arraycopy(b(), 0, batch.e, batch.d, 20);
        batch.d += 20;
    }
}
