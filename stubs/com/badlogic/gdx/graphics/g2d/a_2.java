// Stand-in for the game framework's BitmapFont (ProGuard name a_2). The game reads no font metric,
// so the .fnt file is not parsed; the font keeps its image as region a(), its colour and its scale.
// Drawing text only checks the batch and switches it to the font's texture.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.p;

public class a_2 {
    private final r region;
    private float red = 1f, green = 1f, blue = 1f, alpha = 1f;
    private float scale = 1f;

    public a_2(FileHandle fontFile, FileHandle imageFile, boolean flip, byte unused) {
        region = new r(new p(imageFile));
    }

    public r a() {
        return region;
    }

    public void a(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public void a(float scale) {
        this.scale = scale;
    }

    public void a(h batch, CharSequence text, float x, float y) {
        if (!batch.h) {
            throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
        }
        if (region.l != batch.a) {
            batch.a(region.l);
        }
    }
}
