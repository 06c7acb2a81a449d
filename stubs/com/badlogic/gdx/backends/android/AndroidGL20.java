// Stand-in for the game framework's GL (type of Gdx.gl): there is no GL here, so every
// call does nothing.
package com.badlogic.gdx.backends.android;

public class AndroidGL20 {
    public void glClearColor(float r, float g, float b, float a) {
    }

    public void glClear(int mask) {
    }

    public void glEnable(int cap) {
    }

    public void glBlendFunc(int sfactor, int dfactor) {
    }
}
