// Stand-in for the game framework's TextureAtlas (ProGuard name k): the game looks up no region, so
// the pack file is not read.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;

public class k {
    public k(FileHandle packFile) {
    }

    public void dispose() {
    }
}
