// Stand-in for the game framework's Gdx statics: the backend objects the game reaches.
// AndroidApplication sets these.
package com.badlogic.gdx;

import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;

public class Gdx {
    public static AndroidGraphics graphics;
    public static AndroidInput input;
    public static AndroidFiles files;
    public static AndroidGL20 gl;
}
