/*
 * Plays stage 3 with a hand-set item stock and uses each item from the bar at y 469, giving each
 * its follow-up tap where it needs one. The checks cover gold, scene, tower position and tower
 * level. The last check is that every used count fell to zero and that a count-0 item starts no
 * purchase.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 25: items from the item bar with their follow-up taps; an item with count 0 as a new user buys nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ItemBarTest
{
    @Test
    public void itemsTakeTheirTargetTapAndAreCharged()
    {
        GameDriver game = new GameDriver().startStage(3).closeStageMessage();
        // Slots 0, 1, 2 and 4 hold one item each; slots 3 and 5 stay empty, so the final all-zero
        // check proves each used item was charged exactly once.
        System.arraycopy(new int[] {1, 1, 1, 0, 1, 0}, 0, BattleManager.itemCounts, 0, 6); // cards as collected
        PayPoint.stocks[7] = 0; // the gold tower bought, as its record would hold
        // Gold is read before the cake so the later check can measure its gain alone; the 80
        // frames give its coins time to be counted.
        int gold = BattleManager.gold;
        game.tap(282, 469).frames(80); // cake: ten coins of 100
        assertEquals(gold + 1000, BattleManager.gold);
        // These two taps build the first tower, BattleManager.towers[0], at the tile later
        // targeted at (270, 270).
        game.tap(270, 270).tap(210, 210);
        game.tap(342, 469);
        // Scene 25 means the card is now waiting for its follow-up tap rather than acting at once.
        assertEquals(25, GameScreen.currentScene());
        game.tap(450, 90); // random-tower card: a free tile
        assertEquals(450, BattleManager.towers[1].sprite.posX);
        // The level field reads 2 after this card and 3 after the gold card, so each card is
        // checked by the exact value it leaves.
        game.tap(462, 469).tap(270, 270); // level-3 card on the built tower
        assertEquals(2, BattleManager.towers[0].sprite.level);
        game.tap(222, 469);
        assertEquals(27, GameScreen.currentScene());
        game.tap(270, 270); // gold card on the level-3 tower
        assertEquals(3, BattleManager.towers[0].sprite.level);
        // Slot 3 was set to 0, and PayPoint.stocks[0] is left as a new user has it.
        game.tap(402, 469); // count 0, full game not bought: nothing starts
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0}, BattleManager.itemCounts);
        // No system event, no busy purchase and no pause together show the count-0 tap started
        // nothing at all.
        assertFalse(GameScreen.hasSystemEvent() || PayPoint.busy || BattleManager.isPaused());
    }
}
