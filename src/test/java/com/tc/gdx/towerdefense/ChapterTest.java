/*
 * Walks the chapter ring after boot, (50,450) turning sound on and (410,392) pressing START.
 * (752,226) steps forward, (60,226) steps back, a rightward drag moves back one, and (387,347)
 * enters the chapter shown. Stepping back from chapter 0 lands on 3, so the ring wraps over four
 * chapters. Entering chapter index 1 stays in state 37 because it is locked.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 3, 11 and 12: start opens the chapter ring; arrows and swipes browse it; a locked chapter refuses; chapter 1 opens its level ring; back leads home; after a visit to special select, start opens the ring on chapter 1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ChapterTest
{
    @Test
    public void chapterRingBrowsesRefusesLockedAndEnters()
    {
        GameDriver game = new GameDriver().boot().tap(50, 450).tap(410, 392).frames(20);
        assertEquals(37, GameScreen.state);
        game.tap(752, 226).frames(10);
        assertEquals(1, GameController.currentLevel);
        game.tap(387, 347).frames(20);
        assertEquals(37, GameScreen.state);
        game.drag(300, 240, 500, 240).frames(10);
        assertEquals(0, GameController.currentLevel);
        game.tap(60, 226).frames(10);
        assertEquals(3, GameController.currentLevel);
        // Forward from 3 wraps to 0, which is open, so entering reaches the level ring, 98.
        game.tap(752, 226).frames(10).tap(387, 347).frames(20);
        assertEquals(98, GameScreen.state);
        // Two back taps return from the level ring to the main menu, state 2.
        game.tap(30, 30).frames(20).tap(30, 30).frames(20);
        assertEquals(2, GameScreen.state);
        // (303,290) opens special select and (25,25) leaves it before START is pressed again.
        game.tap(303, 290).frames(20).tap(25, 25).frames(20).tap(410, 392).frames(20);
        assertEquals(0, GameController.currentLevel); // special select left, the ring opens on chapter 1
        game.tap(387, 347).frames(20);
        assertEquals(98, GameScreen.state);
    }
}
