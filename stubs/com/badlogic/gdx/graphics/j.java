// Stand-in for the game framework's OrthographicCamera (ProGuard name j): a = position,
// b = direction, c = up, f = combined, j/k = viewport width/height, o = zoom (1 by default).
// a() (update) computes nothing; no drawing happens.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public class j {
    public final Vector3 a = new Vector3();
    public final Vector3 b = new Vector3().a(0f, 0f, -1f);
    public final Vector3 c = new Vector3().a(0f, 1f, 0f);
    public final Matrix4 f = new Matrix4();
    public float j;
    public float k;
    public float o = 1f;

    public void a() {
    }
}
