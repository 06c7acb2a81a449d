// Stand-in for the game framework's Color (type of the shape renderer's colour, o.g_2):
// p, q, r, s = red, green, blue, alpha.
package com.badlogic.gdx.graphics;

public class Color {
    public float p = 1f, q = 1f, r = 1f, s = 1f;
}
