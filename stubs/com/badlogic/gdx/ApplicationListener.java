// Stand-in for the game framework's ApplicationListener. There is no resize.
package com.badlogic.gdx;

public interface ApplicationListener {
    void create();

    void render();

    void pause();

    void resume();

    void dispose();
}
