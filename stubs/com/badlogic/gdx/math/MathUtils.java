// Stand-in for the game framework's MathUtils: sin and cos of radians and of degrees.
package com.badlogic.gdx.math;

public class MathUtils {
    /**
     * These use Math directly, while the framework's sin and cos read a lookup table, so its
     * results differ in the low digits.
     */
    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }

    public static float sinDeg(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static float cosDeg(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }
}
