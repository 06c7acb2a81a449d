// Stand-in for the game framework's MathUtils (ProGuard name b): a = sin and b = cos of radians,
// c = sin and d = cos of degrees.
package com.badlogic.gdx.math;

public class b {
    public static float a(float radians) {
        return (float) Math.sin(radians);
    }

    public static float b(float radians) {
        return (float) Math.cos(radians);
    }

    public static float c(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static float d(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }
}
