/*
 * Loses stage 3 by building nothing, then retries and loses again, then goes back. Between the
 * losses it checks that hp is restored to 10 and that enemies stay put while the stage intro runs.
 * It ends on the level ring with stageIndex kept at 3.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 34: with no towers the home falls and the lose screen opens; retry restarts the stage with its enemies waiting through the intro; back leads to level select. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LoseTest
{
    @Test
    public void loseThenRetryThenBack()
    {
        // (610, 445) is the 2x speed button, which shortens the wait; waitScene(19) runs until the
        // lose screen shows.
        GameDriver game = new GameDriver().startStage(3).closeStageMessage().tap(610, 445).waitScene(19);
        assertEquals(0, BattleManager.hp);
        game.tap(473, 282).frames(30);
        assertEquals(39, GameScreen.state);
        assertEquals(10, BattleManager.hp);
        // Step one frame at a time until the intro begins, so the enemy position is sampled while
        // the intro runs.
        while (GameScreen.introState == 0)
        {
            game.frames(1);
        }
        // If enemies moved during the intro, posX would differ after the 30 frames below.
        int startX = BattleManager.enemies[0].monster.posX;
        game.frames(30);
        assertFalse(BattleManager.enemiesOnField);
        assertEquals(startX, BattleManager.enemies[0].monster.posX);
        // Lose again the same way, then (323, 282) is back on the lose screen, which leads to the
        // level ring for the same stage.
        game.closeStageMessage().tap(610, 445).waitScene(19).tap(323, 282).frames(30);
        assertEquals(98, GameScreen.state);
        assertEquals(3, GameController.stageIndex);
    }
}
