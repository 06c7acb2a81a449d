/*
 * Plays stage 0 to its win screen as a new user and presses back without paying. It then checks
 * that PayPoint.stocks[0] stays 1, no items were granted, and the shop refuses to open. Setting
 * stocks[0] to 0 stands for the full game bought; after that the shop opens to scene 23 and closes
 * back to the level ring.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 35 and 27: a new user's "back" on the win screen asks for the full game; unpaid, it goes to level select and the shop stays shut until the full game is bought. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PaywallTest
{
    @Test
    public void unpaidFullGameKeepsShopShut()
    {
        // Stage 0 takes two more taps, with frames between them, before closeStageMessage.
        GameDriver game = new GameDriver().startStage(0).frames(70).tap(240, 390).frames(40).tap(600, 390)
            .closeStageMessage().playToEnd();
        assertEquals(18, GameScreen.currentScene());
        // Back on the win screen asks for the full game; left unpaid, 30 frames reach the level
        // ring, state 98.
        game.tap(323, 282).frames(30);
        assertEquals(98, GameScreen.state);
        assertEquals(1, PayPoint.stocks[0]);
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0}, BattleManager.itemCounts);
        // (478, 450) is the shop button on the level ring.
        game.tap(478, 450);
        assertEquals(1, GameScreen.introState); // "商城尚未开启", no shop
        assertFalse(GameScreen.hasSystemEvent());
        PayPoint.stocks[0] = 0; // the full game bought, as td_ppdata would hold
        // The first tap clears the refusal message, so the second reaches the shop button again.
        game.tap(400, 240).tap(478, 450);
        assertEquals(23, GameScreen.currentScene());
        // (747, 45) closes the shop, which must leave no system event behind.
        game.tap(747, 45);
        assertFalse(GameScreen.hasSystemEvent());
        assertEquals(98, GameScreen.state);
    }
}
