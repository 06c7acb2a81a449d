// Stand-in for the game framework's SpriteBatch. Nothing is drawn, but the state the game reads and
// writes directly is kept exactly: the last texture, 1/texture width and height, the write index
// into the vertex array (1000 sprites x 20 floats), the matrices, drawing (between begin() and
// end()) and the packed colour. flush() empties the array.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;

public class SpriteBatch {
    public Texture lastTexture;
    public float invTexWidth;
    public float invTexHeight;
    public int idx;
    public final float[] vertices = new float[1000 * 20];
    public final Matrix4 transformMatrix = new Matrix4();
    public final Matrix4 projectionMatrix = new Matrix4();
    public boolean drawing;
    public float color = Float.intBitsToFloat(0xffffffff & 0xfeffffff);

    public SpriteBatch() {
    }

    public void begin() {
        if (drawing) {
            throw new IllegalStateException("SpriteBatch.end must be called before begin.");
        }
        idx = 0;
        lastTexture = null;
        drawing = true;
    }

    public void end() {
        if (!drawing) {
            throw new IllegalStateException("SpriteBatch.begin must be called before end.");
        }
        if (idx > 0) {
            flush();
        }
        lastTexture = null;
        drawing = false;
    }

    public void flush() {
        idx = 0;
    }

    /**
     * Empty here; the framework multiplies the projection by the transform into its combined
     * matrix and passes it to the shader.
     */
    public void setupMatrices() {
    }

    public void switchTexture(Texture texture) {
        flush();
        lastTexture = texture;
        invTexWidth = 1f / texture.getWidth();
        invTexHeight = 1f / texture.getHeight();
    }

    public void setColor(float red, float green, float blue, float alpha) {
        int bits = (int) (255 * alpha) << 24 | (int) (255 * blue) << 16 | (int) (255 * green) << 8 | (int) (255 * red);
        color = Float.intBitsToFloat(bits & 0xfeffffff);
    }

    // Accounts for the region's 20 floats without drawing.
    public void draw(TextureRegion region, float x, float y) {
        if (!drawing) {
            throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
        }
        if (region.texture != lastTexture) {
            switchTexture(region.texture);
        } else if (idx == vertices.length) {
            flush();
        }
        idx += 20;
    }

    public void dispose() {
    }
}
