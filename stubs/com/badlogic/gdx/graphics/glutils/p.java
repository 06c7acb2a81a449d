// Stand-in for the game framework's ShapeRenderer.ShapeType (ProGuard name p): the four shapes used.
package com.badlogic.gdx.graphics.glutils;

public enum p {
    Rectangle, FilledRectangle, Circle, FilledCircle
}
