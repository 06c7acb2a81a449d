// Stand-in for the game framework's ImmediateModeRenderer (type of the shape renderer's renderer).
// Nothing is drawn.
package com.badlogic.gdx.graphics.glutils;

public class ImmediateModeRenderer {
    public void color(float r, float g, float b, float a) {
    }

    public void vertex(float x, float y) {
    }
}
