/*
 * Plays stage index 0 to its end through GameDriver and checks the end screen's static results. It
 * then clears and reloads those results to prove they were written to storage, and taps on into
 * the next stage.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 33: two towers hold stage 1 with full life: the win screen gives three stars, opens stage 2 and saves the records; next starts stage 2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WinTest
{
    @Test
    public void winSavesStarsAndUnlockThenNextStage()
    {
        GameDriver game = new GameDriver().startStage(0).waitScene(21).tap(240, 390).frames(20).tap(600, 390);
        game.closeStageMessage().playToEnd();
        assertEquals(18, GameScreen.currentScene());
        assertEquals(10, BattleManager.hp);
        assertEquals(3, BattleManager.bestStars[0]);
        assertTrue(BattleManager.rankUnlocked[1]);
        // Both values are cleared first, so the asserts after loadRecords can only pass if the
        // load brought them back from the saved records.
        BattleManager.bestStars[0] = 0;
        BattleManager.rankUnlocked[1] = false;
        assertTrue(SaveManager.loadRecords());
        assertEquals(3, BattleManager.bestStars[0]);
        assertTrue(BattleManager.rankUnlocked[1]);
        // The 30 frames after the tap give the game time to reach state 39 with stageIndex 1
        // before the asserts read them.
        game.tap(473, 282).frames(30);
        assertEquals(39, GameScreen.state);
        assertEquals(1, GameController.stageIndex);
        assertEquals(3, BattleManager.hp);
    }
}
