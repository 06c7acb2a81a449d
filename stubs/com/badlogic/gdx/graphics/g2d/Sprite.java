// Stand-in for the game framework's Sprite. getVertices() gives the 20-float vertex array (5 floats
// a corner; only the corner positions are computed); draw(batch) accounts for it in the batch like
// the framework's draw.
package com.badlogic.gdx.graphics.g2d;

public class Sprite extends TextureRegion {
    private final float[] vertices = new float[20];
    private float x, y, width, height, originX, originY;
    /**
     * Setting rotation or scale here leaves dirty untouched, so getVertices keeps the old corners
     * until dirty is set, whereas the framework's setters mark the sprite dirty.
     */
    public float rotation;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public boolean dirty = true;

    public Sprite() {
    }

    public void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        dirty = true;
    }

    public void setOrigin(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
        dirty = true;
    }

    public float[] getVertices() {
        if (dirty) {
            dirty = false;
            float x1 = -originX * scaleX, y1 = -originY * scaleY;
            float x2 = (width - originX) * scaleX, y2 = (height - originY) * scaleY;
            float[] xs = {x1, x1, x2, x2}, ys = {y1, y2, y2, y1};
            float cos = (float) Math.cos(Math.toRadians(rotation)), sin = (float) Math.sin(Math.toRadians(rotation));
            for (int i = 0; i < 4; i++) {
                vertices[i * 5] = x + originX + cos * xs[i] - sin * ys[i];
                vertices[i * 5 + 1] = y + originY + sin * xs[i] + cos * ys[i];
            }
        }
        return vertices;
    }

    public void draw(SpriteBatch batch) {
        if (!batch.drawing) {
            throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
        }
        if (texture != batch.lastTexture) {
            batch.switchTexture(texture);
        } else if (batch.idx == batch.vertices.length) {
            batch.flush();
        }
        System.arraycopy(getVertices(), 0, batch.vertices, batch.idx, 20);
        batch.idx += 20;
    }
}
