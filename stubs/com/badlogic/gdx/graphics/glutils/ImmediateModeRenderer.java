// Stand-in for the game framework's ImmediateModeRenderer (type of the shape renderer's field a):
// a(r, g, b, a) = colour, a(x, y) = vertex. Nothing is drawn.
package com.badlogic.gdx.graphics.glutils;

public class ImmediateModeRenderer {
    public void a(float r, float g, float b, float a) {
    }

    public void a(float x, float y) {
    }
}
