// Stand-in for the game framework's TextureRegion: region width and height in pixels; u, v, u2, v2
// are the texture coordinates.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;

public class TextureRegion {
    public Texture texture;
    public float u, v, u2, v2;
    public int regionWidth;
    public int regionHeight;

    public TextureRegion() {
    }

    public TextureRegion(Texture texture) {
        this.texture = texture;
        setRegion(0, 0, texture.getWidth(), texture.getHeight());
    }

    // x, y, width and height are in pixels of the texture.
    public void setRegion(int x, int y, int width, int height) {
        float invW = 1f / texture.getWidth(), invH = 1f / texture.getHeight();
        u = x * invW;
        v = y * invH;
        u2 = (x + width) * invW;
        v2 = (y + height) * invH;
        regionWidth = Math.abs(width);
        regionHeight = Math.abs(height);
    }

    public void flip(boolean x, boolean y) {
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
