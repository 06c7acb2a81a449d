/*
 * Plays stage 3 through GameDriver, presses Back (key code 4) and cancels the exit dialog twice.
 * The first time the battle is running and must run again after the cancel. The second time the
 * battle was first paused with the button at (680,445), so after the cancel it must stay paused in
 * the battle state, 39.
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

/** Job 42 in battle: Back freezes the battle under the exit dialog; cancel returns it as it was (running or paused). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BattleBackKeyTest
{
    @Test
    public void backKeyCancelReturnsToBattleAsItWas()
    {
        GameDriver game = new GameDriver().startStage(3).closeStageMessage().key(4);
        assertTrue(BattleManager.isPaused() && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        game.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(BattleManager.isPaused());
        // The tap pauses first, so Back finds pausedBeforeBack set and the cancel does not resume.
        game.tap(680, 445).key(4).dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(BattleManager.isPaused());
        assertEquals(39, GameScreen.state);
    }
}
