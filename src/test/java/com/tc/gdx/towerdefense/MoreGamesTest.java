/*
 * Presses "more games" on the main menu and checks the browser intent Robolectric records. It then
 * runs the controller's pause and resume as leaving and returning would, and checks that the game
 * waits in state 9 until a tap brings back the main menu.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 10 and 43: "more games" opens the web page; leaving pauses the game, and on return a tap continues it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MoreGamesTest
{
    @Test
    public void moreGamesOpensBrowserAndReturnWaitsForTap()
    {
        GameDriver game = new GameDriver().boot().tap(50, 450).tap(760, 453);
        // Robolectric does not launch the activity; getNextStartedActivity returns the intent the
        // game sent.
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://wapgame.189.cn", intent.getDataString());
        // pause then resume stands in for the user leaving the app and coming back; three frames
        // let the game react.
        game.controller.pause();
        game.controller.resume();
        game.frames(3);
        assertEquals(9, GameScreen.state);
        // Any tap continues; (400, 200) hits no button.
        game.tap(400, 200);
        assertEquals(2, GameScreen.state);
    }
}
