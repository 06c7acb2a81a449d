// Stand-in for the game framework's Rectangle (ProGuard name g): c, d, e, f = x, y, width, height;
// the static a is the shared scratch rectangle (tmp).
package com.badlogic.gdx.math;

public class g {
    public static final g a = new g();
    public float c, d, e, f;

    public g() {
    }
}
