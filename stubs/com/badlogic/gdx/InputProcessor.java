// Stand-in for the game framework's InputProcessor. x and y are view pixels.
package com.badlogic.gdx;

public interface InputProcessor {
    boolean keyDown(int keycode);

    /**
     * Only the position is passed here, while the framework's touchDown also takes the pointer
     * index and button.
     */
    boolean touchDown(int x, int y);

    boolean touchUp(int x, int y);

    boolean touchDragged(int x, int y);
}
