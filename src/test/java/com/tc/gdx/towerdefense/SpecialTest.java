/*
 * Opens special select from the main menu, browses to a locked stage and fails to start it, then
 * goes home. It then opens the first special stage by setting its rank flag and starts it from
 * special select, following the state from 61 to the battle at 39 with stageIndex on level (4, 0).
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 15: the main menu's special button opens special select; it browses, refuses a locked stage, goes home, and starts an open stage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SpecialTest
{
    @Test
    public void specialSelectBrowsesRefusesLockedAndStartsOpenStage()
    {
        GameDriver game = new GameDriver().boot().tap(50, 450).tap(303, 290).frames(20);
        assertEquals(97, GameScreen.state);
        // One arrow step reaches level (4, 1); the tap at (240, 170) on it keeps state 97, so
        // nothing started.
        game.tap(752, 226).frames(10).tap(240, 170);
        assertEquals(GameController.positionOfLevel(4, 1), GameController.stageIndex);
        assertEquals(97, GameScreen.state);
        game.tap(25, 25).frames(20);
        assertEquals(2, GameScreen.state);
        // Setting the flag directly opens the stage without earning the stars.
        BattleManager.rankUnlocked[GameController.positionOfLevel(4, 0)] = true; // as 9 stars open it
        // The same tap now starts level (4, 0), not (4, 1) as browsed before leaving.
        game.tap(303, 290).frames(20).tap(240, 170);
        assertEquals(61, GameScreen.state);
        game.frames(20);
        assertEquals(39, GameScreen.state);
        assertEquals(GameController.positionOfLevel(4, 0), GameController.stageIndex);
    }
}
