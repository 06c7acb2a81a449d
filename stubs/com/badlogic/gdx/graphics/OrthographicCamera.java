// Stand-in for the game framework's OrthographicCamera (zoom 1 by default). update() computes
// nothing; no drawing happens.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public class OrthographicCamera {
    public final Vector3 position = new Vector3();
    public final Vector3 direction = new Vector3().set(0f, 0f, -1f);
    public final Vector3 up = new Vector3().set(0f, 1f, 0f);
    public final Matrix4 combined = new Matrix4();
    public float viewportWidth;
    public float viewportHeight;
    public float zoom = 1f;

    public void update() {
    }
}
