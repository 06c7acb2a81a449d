/*
 * Plays stage 3 to its win screen and presses "next". Because stage 3 ends the chapter, this lands
 * on the chapter ring with GameController.currentLevel moved on.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 32 at a chapter's end: "next" on the win screen of its last stage leaves for the chapter ring, on the next chapter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LeaveChapterTest
{
    @Test
    public void nextAfterLastStageLeavesForChapterSelect()
    {
        GameDriver game = new GameDriver().startStage(3).closeStageMessage().playToEnd();
        // Scene 18 is the win screen that playToEnd leaves open.
        assertEquals(18, GameScreen.currentScene());
        // (473, 282) is "next" here; on the lose screen in LoseTest the same spot is retry.
        game.tap(473, 282).frames(30);
        assertEquals(37, GameScreen.state);
        assertEquals(2, GameController.currentLevel);
    }
}
