/*
 * Measures how far the lead enemy walks over a fixed number of frames at normal speed, at 2x,
 * while paused and after resuming. The speed and pause buttons sit at (610, 445) and (680, 445),
 * and each tap toggles its setting.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 28 and 29: 2x doubles the enemies' pace, the pause button freezes them and resumes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SpeedPauseTest
{
    /**
     * Returns the change in posX plus posY of enemies[0] over the frames, so movement along either
     * axis counts.
     */
    private static int walked(GameDriver game, int frames)
    {
        Monster lead = BattleManager.enemies[0].monster;
        int before = lead.posX + lead.posY;
        game.frames(frames);
        return lead.posX + lead.posY - before;
    }

    @Test
    public void speedDoublesAndPauseFreezes()
    {
        // 80 frames pass before the first measurement.
        GameDriver game = new GameDriver().startStage(3).closeStageMessage().frames(80);
        int slow = walked(game, 10);
        game.tap(610, 445);
        assertEquals(2, BattleManager.speedFactor);
        // The three int arguments compare as floats with a tolerance of 2, so a doubled step may
        // differ slightly from exactly twice the slow one.
        assertEquals(2 * slow, walked(game, 10), 2);
        game.tap(680, 445);
        assertTrue(BattleManager.isPaused());
        // Thirty paused frames must add nothing at all.
        assertEquals(0, walked(game, 30));
        game.tap(680, 445);
        assertTrue(walked(game, 10) > 0);
        // A second tap on 2x returns speedFactor to 1.
        game.tap(610, 445);
        assertEquals(1, BattleManager.speedFactor);
    }
}
