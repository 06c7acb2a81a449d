/*
 * Derived only from BattleManager.bestStars; nothing is stored here.
 */
package com.tc.gdx.towerdefense;

/**
 * Campaign progress as BattleManager records it.
 */
final class Progress
{
    /** True once the stage has been won, i.e. has a best score of at least one star. */
    static boolean isCompleted(int stage)
    {
        // The range checks make an unknown stage, such as -1, read as not completed instead of
        // throwing.
        return stage >= 0 && stage < BattleManager.bestStars.length && BattleManager.bestStars[stage] > 0;
    }
}
