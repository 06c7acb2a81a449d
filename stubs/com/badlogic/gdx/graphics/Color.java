// Stand-in for the game framework's Color (type of the shape renderer's colour).
package com.badlogic.gdx.graphics;

public class Color {
    public float r = 1f, g = 1f, b = 1f, a = 1f;
}
