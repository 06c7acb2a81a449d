/*
 * Builds a 360-entry sine table once, at class load, and answers both functions from it, cosine
 * being the sine shifted by 90 degrees.
 */
package com.tc.gdx.towerdefense;

/**
 * Integer sine and cosine of whole degrees, in fixed point where 4096 is 1.0. With the y-down
 * screen, DrawTools.polarOffset turns angle 0 into straight up and 90 into right.
 */
final class TrigTable
{
    private static final short[] SINES = new short[360];

    static
    {
        for (int deg = 0; deg < SINES.length; deg++)
        {
            // Rounded, so sin 90 is exactly 4096 and sin 30 is 2048.
            SINES[deg] = (short) Math.round(Math.sin(Math.toRadians(deg)) * 4096);
        }
    }

    /** Sine of deg times 4096. Any angle is taken modulo 360, negative ones too. */
    static int getSin(int deg)
    {
        // Adding 360 before the second modulo maps negative angles into range: -90 gives 270,
        // whose sine is -4096.
        return SINES[(deg % 360 + 360) % 360];
    }

    /** Cosine of deg times 4096. */
    static int getCos(int deg)
    {
        // Uses cos(d) = sin(d + 90); getSin wraps the sum, so 300 becomes 390 and then 30.
        return getSin(deg % 360 + 90);
    }
}
