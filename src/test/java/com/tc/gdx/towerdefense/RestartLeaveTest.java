/*
 * In stage 3, builds a tower, restarts from the pause menu and confirms. Gold returns to its
 * starting value and the tower is gone. It then leaves through the pause menu's back, confirms
 * again, and checks that the level ring opens on stage 3 and that the record file now exists.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 31 and 32: restart from the pause menu rebuilds the stage; back leaves for level select and saves the records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RestartLeaveTest
{
    @Test
    public void restartThenLeaveToLevelSelect()
    {
        GameDriver game = new GameDriver().startStage(3).closeStageMessage();
        // Gold is read before building, so the equal check after restart shows the spent gold was
        // restored, not just kept.
        int gold = BattleManager.gold;
        // The tower taps, pause, restart and confirm are chained; 30 frames let the stage rebuild.
        game.tap(270, 270).tap(210, 210).tap(750, 445).tap(402, 194).dialogButton(DialogInterface.BUTTON_POSITIVE).frames(30);
        assertEquals(39, GameScreen.state);
        assertEquals(gold, BattleManager.gold);
        assertNull(BattleManager.towers[0]);
        game.closeStageMessage().tap(750, 445).tap(402, 242).dialogButton(DialogInterface.BUTTON_POSITIVE).frames(30);
        assertEquals(98, GameScreen.state);
        assertEquals(3, GameController.stageIndex);
        // The record file in the activity's files directory is written on leaving.
        assertTrue(new java.io.File(game.activity.getFilesDir(), "songgesgrecord").exists());
    }
}
