// Stand-in for the game framework's Android graphics (type of Gdx.graphics): the pixel size of the
// view the touches come from, or of the display while that view is not laid out yet.
package com.badlogic.gdx.backends.android;

import android.view.View;

public class AndroidGraphics {
    private final View view;

    public AndroidGraphics(View view) {
        this.view = view;
    }

    public int getWidth() {
        int w = view.getWidth();
        return w > 0 ? w : view.getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        int h = view.getHeight();
        return h > 0 ? h : view.getResources().getDisplayMetrics().heightPixels;
    }
}
