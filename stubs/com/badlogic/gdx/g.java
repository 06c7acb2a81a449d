// Stand-in for the game framework's Gdx statics under their ProGuard name g: e = files, g = gl.
// AndroidApplication sets them to the same objects as Gdx.files and Gdx.gl.
package com.badlogic.gdx;

import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGL20;

public class g {
    public static AndroidFiles e;
    public static AndroidGL20 g;
}
