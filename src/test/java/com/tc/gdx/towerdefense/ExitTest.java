/*
 * From the main menu, the exit button at (25,25) and Back (key code 4) open the same exit dialog.
 * Cancel leaves the game on the main menu, state 2, and confirm finishes the activity.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9 and 42: the exit button and the Back key open the exit dialog; cancel stays, confirm leaves. Volume-down steps the frame counter back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ExitTest
{
    @Test
    public void exitButtonAndBackKeyOpenExitDialog()
    {
        GameDriver game = new GameDriver().boot().tap(50, 450).tap(25, 25);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        game.frames(2);
        assertFalse(dialog.isShowing() || game.activity.isFinishing());
        assertEquals(2, GameScreen.state);
        int frame = GameScreen.frame;
        game.key(25);
        // key runs 4 frames after the press, and volume-down (key code 25) takes one back, so the
        // counter ends 3 ahead.
        assertEquals(frame + 4 - 1, GameScreen.frame);
        game.key(4);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.frames(1);
        assertTrue(game.activity.isFinishing());
    }
}
