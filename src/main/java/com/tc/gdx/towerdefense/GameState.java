/*
 * Holds the script mode as one shared static and restores it, together with GameController's
 * per-slot enabled flags, to the defaults in one call.
 */
package com.tc.gdx.towerdefense;

/**
 * Script state set by scene script opcodes 8 (mode) and 38 (reset).
 */
final class GameState
{
    static int mode;

    /** Undoes opcode 5 and 8: every slot enabled again, mode back to 0. */
    static void reset()
    {
        for (int slot = 0; slot < GameController.enabledFlags.length; slot++)
        {
            GameController.enabledFlags[slot] = true;
        }
        mode = 0;
    }
}
