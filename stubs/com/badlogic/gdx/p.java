// Stand-in for the game framework's InputProcessor (ProGuard name p): a(keycode) = keyDown,
// a(x, y) = touchDown, b(x, y) = touchUp, c(x, y) = touchDragged. x and y are view pixels.
package com.badlogic.gdx;

public interface p {
    boolean a(int keycode);

    boolean a(int x, int y);

    boolean b(int x, int y);

    boolean c(int x, int y);
}
