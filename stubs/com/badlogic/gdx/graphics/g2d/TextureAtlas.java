// Stand-in for the game framework's TextureAtlas: the game looks up no region, so the pack file is
// not read.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;

public class TextureAtlas {
    public TextureAtlas(FileHandle packFile) {
    }

    public void dispose() {
    }
}
