/*
 * Saves records and pay progress after changing values, shuts the activity down, then boots again
 * and checks the values came back from the files. It also checks that destroying the controller
 * empties SoundManager.musicCache.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 40 and 44: records and pay progress saved in one run are loaded by the next; shutting down releases the sounds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SaveLoadTest
{
    @Test
    public void recordsAndProgressSurviveARestart()
    {
        GameDriver game = new GameDriver().boot().tap(50, 450);
        // These values differ from a new user's start, so they can only be present after the
        // reboot if they were loaded from the saved files.
        GameController.levelUnlocked[1] = true;
        BattleManager.itemCounts[2] = 7;
        PayPoint.stocks[0] = 0;
        // Records and pay progress are saved by separate calls; PayPoint.stocks[0] checks the
        // second.
        assertTrue(SaveManager.saveRecords());
        SaveManager.saveProgress();
        // pause, stop and destroy run in the order Android tears down an activity.
        game.controller.pause().stop().destroy();
        assertTrue(SoundManager.musicCache.isEmpty());
        GameScreen.state = -4; // statics outlive the activity: boot again as a new process would
        new GameDriver().boot();
        assertTrue(GameController.levelUnlocked[1]);
        assertEquals(7, BattleManager.itemCounts[2]);
        assertEquals(0, PayPoint.stocks[0]);
    }
}
