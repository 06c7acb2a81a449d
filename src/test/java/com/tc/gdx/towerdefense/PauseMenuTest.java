/*
 * Opens the pause menu in stage 3, turns sound effects and music off, and answers the restart and
 * back questions. Cancelling each must bring the menu back. The test checks the Android alert
 * dialog text through Robolectric's shadows and ends by resuming into the running battle, state
 * 39.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 30: the pause menu switches sound and music, asks before restart and back (cancel shows it again), and resumes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PauseMenuTest
{
    @Test
    public void pauseMenuSwitchesAsksAndResumes()
    {
        GameDriver game = new GameDriver().startStage(3).closeStageMessage().tap(750, 445);
        // Scene 11 is the pause menu, and opening it also pauses the battle.
        assertEquals(11, GameScreen.currentScene());
        assertTrue(BattleManager.isPaused());
        game.tap(365, 290).tap(443, 290);
        assertTrue(SoundManager.effectsPaused && SoundManager.musicMuted);
        game.tap(402, 194);
        // The ternary gives null unless exactly one dialog has been shown, so a duplicate dialog
        // fails the check as well.
        assertEquals("确定重新开始?", ShadowAlertDialog.getShownDialogs().size() == 1 ? shadowMessage() : null);
        // Cancel must leave the pause menu open, scene 11, not resume the battle.
        game.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(11, GameScreen.currentScene());
        game.tap(402, 242);
        assertEquals("确定返回关卡选择?", shadowMessage());
        // After cancelling back, (402, 146) resumes; no pending system event and no pause mean the
        // battle runs again.
        game.dialogButton(DialogInterface.BUTTON_NEGATIVE).tap(402, 146);
        assertFalse(GameScreen.hasSystemEvent() || BattleManager.isPaused());
        assertEquals(39, GameScreen.state);
    }

    /**
     * Reads the message text of the most recently shown alert dialog, through its Robolectric
     * shadow.
     */
    private static String shadowMessage()
    {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
