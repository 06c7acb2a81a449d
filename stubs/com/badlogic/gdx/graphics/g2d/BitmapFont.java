// Stand-in for the game framework's BitmapFont. The game reads no font metric, so the .fnt file is
// not parsed; the font keeps its image as its region, its colour and its scale. Drawing text only
// checks the batch and switches it to the font's texture.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

public class BitmapFont {
    private final TextureRegion region;
    private float red = 1f, green = 1f, blue = 1f, alpha = 1f;
    private float scale = 1f;

    public BitmapFont(FileHandle fontFile, FileHandle imageFile, boolean flip) {
        region = new TextureRegion(new Texture(imageFile));
    }

    public TextureRegion getRegion() {
        return region;
    }

    public void setColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void draw(SpriteBatch batch, CharSequence text, float x, float y) {
        if (!batch.drawing) {
            throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
        }
        // No glyph vertices are added, so batch.idx does not grow with the text as it would in the
        // framework.
        if (region.texture != batch.lastTexture) {
            batch.switchTexture(region.texture);
        }
    }
}
