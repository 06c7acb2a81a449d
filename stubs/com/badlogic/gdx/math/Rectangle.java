// Stand-in for the game framework's Rectangle; tmp is the shared scratch rectangle.
package com.badlogic.gdx.math;

public class Rectangle {
    public static final Rectangle tmp = new Rectangle();
    public float x, y, width, height;

    public Rectangle() {
    }
}
