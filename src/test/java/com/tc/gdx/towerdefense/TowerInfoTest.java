/*
 * Runs the game under Robolectric on an 800x480 landscape screen. It starts stage index 2 and
 * steps single frames until scene 7 appears. It then checks the tower type that was set and that
 * the battle is paused, and taps once.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 36: the first stage of chapter 2 shows a tower's info card over the paused battle; OK closes it and resumes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TowerInfoTest
{
    @Test
    public void infoCardShowsAndOkResumes()
    {
        GameDriver game = new GameDriver().startStage(2);
        // The 200-frame cap means a scene that never comes fails the assert below instead of
        // looping forever.
        for (int i = 0; i < 200 && GameScreen.currentScene() != 7; i++)
        {
            game.frames(1);
        }
        assertEquals(7, GameScreen.currentScene());
        assertEquals(4, BattleManager.infoTowerType);
        assertTrue(BattleManager.isPaused());
        game.tap(395, 438);
        assertFalse(GameScreen.hasSystemEvent() || BattleManager.isPaused());
    }
}
