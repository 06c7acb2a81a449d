/*
 * Runs stage 3 through the shop overlay 23 and the item bar, checking which pay point each buy
 * selects and that no purchase changes item counts or stocks. A stock of 1 means unsold, as the
 * final array shows. Setting stocks[0] to 0 therefore marks the full game as bought, which the
 * later purchases depend on. Each purchase is answered within the tap's frames, so nothing stays
 * pending or paused.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs 27, 26 and 39: the shop pauses the battle, pages and selects cards and closes; before the full game
 * its buy starts nothing; after it, buy and an item with count 0 start purchases the billing stand-in
 * answers unpaid: nothing is granted and the battle goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BuyItemTest
{
    @Test
    public void shopAndPurchasesStayUnpaid()
    {
        GameDriver game = new GameDriver().startStage(3).closeStageMessage().tap(30, 60);
        assertEquals(23, GameScreen.currentScene());
        assertTrue(BattleManager.isPaused());
        // Item 3 is the third card on the second page; the buy selects pay point 0 but starts no
        // purchase.
        game.tap(752, 250).tap(590, 215).tap(667, 423); // next page, third card, buy
        assertEquals(3, BattleManager.selectedItem);
        assertEquals(0, PayPoint.selectedIndex); // point 0 unsold: no purchase
        game.tap(747, 45);
        // Closing the shop resumes the battle and leaves no overlay open.
        assertFalse(GameScreen.hasSystemEvent() || BattleManager.isPaused());
        PayPoint.stocks[0] = 0; // the full game bought, as td_ppdata would hold
        game.tap(342, 469); // item 2, count 0 -> pay point 3
        assertEquals(3, PayPoint.selectedIndex);
        // The answer arrives within the tap's frames: nothing is pending, paused or open.
        assertFalse(PayPoint.busy || BattleManager.isPaused() || GameScreen.hasSystemEvent());
        game.tap(57, 455).tap(390, 215).tap(667, 423); // shop: second card, buy -> pay point 2
        assertEquals(2, PayPoint.selectedIndex);
        assertFalse(PayPoint.busy);
        // No item was granted, and only stock 0 changed, by the test itself.
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0}, BattleManager.itemCounts);
        assertArrayEquals(new byte[] {0, 1, 1, 1, 1, 1, 1, 1}, PayPoint.stocks);
    }
}
