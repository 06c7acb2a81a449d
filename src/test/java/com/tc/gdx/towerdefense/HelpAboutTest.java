/*
 * Drives the game from the main menu into help and about, then back home, checking
 * GameScreen.state and the help page index after each step. Taps are screen pixels on the 800 by
 * 480 landscape mdpi screen set by @Config.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 7 and 8: help pages forward (arrow and swipe), back, and home; then about and home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HelpAboutTest
{
    @Test
    public void helpPagesAndAboutReturnToMainMenu()
    {
        // Boot, choose sound on at (50, 450), open the gear column at (782, 27) and pick help; the
        // 20 frames let the switch finish before state is read.
        GameDriver game = new GameDriver().boot().tap(50, 450).tap(782, 27).tap(747, 99).frames(20);
        assertEquals(5, GameScreen.state);
        // The arrow tap and the leftward swipe each move one page forward, so the index goes from
        // 0 to 2; the back arrow then brings it to 1.
        game.tap(752, 226).drag(600, 240, 400, 240).frames(20);
        assertEquals(2, GameUi.dragBaseIndex);
        game.tap(60, 226).frames(20);
        assertEquals(1, GameUi.dragBaseIndex);
        game.tap(25, 25).frames(20);
        assertEquals(2, GameScreen.state);
        game.tap(782, 27).tap(779, 96).frames(20);
        assertEquals(6, GameScreen.state);
        game.tap(25, 25).frames(20);
        assertEquals(2, GameScreen.state);
    }
}
