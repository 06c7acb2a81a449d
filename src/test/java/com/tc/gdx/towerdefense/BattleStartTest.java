/*
 * Plays stage 0 from the menus and checks the order the script sets: overlay 13 first, then the
 * teach overlay 21, then a message during which the enemies hold still, then walking enemies once
 * the message closes. After the 2x speed button (610,445) is tapped, it runs frames until the next
 * wave opens. It then checks the count of 6, which is two enemies left plus four new, and checks
 * that life was lost.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 17, 37 and 38: stage 1's script shows the banners, two teach boxes and a message; then the waves walk and cost the home its life; the third wave opens when two enemies of the first two are left. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BattleStartTest
{
    @Test
    public void scriptTeachesThenWavesWalkAndCostLife()
    {
        GameDriver game = new GameDriver().startStage(0);
        assertEquals(13, GameScreen.currentScene());
        game.waitScene(21).tap(240, 390).frames(20);
        assertEquals(2, BattleManager.teachKind);
        int startX = BattleManager.enemies[0].monster.posX;
        game.tap(600, 390).frames(40);
        assertEquals(1, GameScreen.introState);
        // While the message shows, the first enemy has not moved from where it stood.
        assertEquals(startX, BattleManager.enemies[0].monster.posX);
        assertEquals(1, BattleManager.currentWave);
        assertEquals(6, BattleManager.enemyTotal);
        game.closeStageMessage().frames(60);
        assertTrue(BattleManager.enemies[0].monster.posX > startX);
        game.tap(610, 445);
        // Bounded at 600 frames, so a wave that never comes ends in failed asserts instead of an
        // endless loop.
        for (int i = 0; i < 600 && BattleManager.currentWave < 2; i++)
        {
            game.frames(1);
        }
        assertEquals(2 + 4, BattleManager.enemyTotal);
        assertTrue(BattleManager.hp < 10);
    }
}
