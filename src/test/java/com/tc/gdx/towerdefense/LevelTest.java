/*
 * Goes from the main menu through the chapter ring into the level ring. It browses to a locked
 * level and dismisses its message, leaves and comes back, then starts the open level and follows
 * the state from 61 to the battle at 39.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 13, 14 and 16: the level ring browses; a locked level shows a message that a tap dismisses; back and in again; the open level starts its battle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelTest
{
    @Test
    public void levelRingRefusesLockedLevelAndStartsOpenOne()
    {
        // (410, 392) on the main menu leads to the chapter ring, state 37, and (387, 347) opens
        // the chapter's level ring, state 98.
        GameDriver game = new GameDriver().boot().tap(50, 450).tap(410, 392).frames(20).tap(387, 347).frames(20);
        assertEquals(98, GameScreen.state);
        // One right-arrow step moves stageIndex from level (0, 0) to (0, 1), which is locked for a
        // new user.
        game.tap(752, 226).frames(10);
        assertEquals(GameController.positionOfLevel(0, 1), GameController.stageIndex);
        // introState 1 marks the refusal message; any tap, here at the centre, clears it back to
        // 0.
        game.tap(390, 325);
        assertEquals(1, GameScreen.introState);
        game.tap(400, 240);
        assertEquals(0, GameScreen.introState);
        // Dragging right browses back, and (30, 30) leaves for the chapter ring.
        game.drag(300, 240, 500, 240).frames(10).tap(30, 30).frames(20);
        assertEquals(37, GameScreen.state);
        game.tap(387, 347).frames(20).tap(390, 325);
        // State 61 comes first and becomes 39 after 20 more frames, so both are checked with
        // frames between.
        assertEquals(61, GameScreen.state);
        game.frames(20);
        assertEquals(39, GameScreen.state);
        assertEquals(GameController.positionOfLevel(0, 0), GameController.stageIndex);
    }
}
