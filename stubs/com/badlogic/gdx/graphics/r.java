// Stand-in for the game framework's Texture.TextureFilter (ProGuard name r): the one constant used.
package com.badlogic.gdx.graphics;

public enum r {
    Linear
}
