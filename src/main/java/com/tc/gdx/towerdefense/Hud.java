/*
 * Only two static flags, with no behaviour of their own.
 */
package com.tc.gdx.towerdefense;

/**
 * HUD flags set by scene script opcodes 44 (mode) and 47 (highlight).
 */
final class Hud
{
    static int mode;
    static boolean highlight;
}
