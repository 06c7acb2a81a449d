/*
 * Plays stage 3 with DrawTools.random seeded at 7, so drops come out the same each run. It picks
 * and drops an enemy target, then picks an obstacle and waits for it to be shot down for 50 gold.
 * It collects the dropped coin by a tap, then adds an item card to BattleManager.drops by hand and
 * collects it by a tap.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 22 to 24: a tap picks an enemy and a second tap drops the pick; a picked obstacle is shot down for its gold; a dropped coin and an item card are collected by a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TargetDropTest
{
    @Test
    public void pickTargetsDestroyObstacleCollectDrops()
    {
        GameDriver game = new GameDriver().startStage(3).closeStageMessage();
        DrawTools.random = new Random(7);
        Enemy first = BattleManager.enemies[0];
        // Step until the first enemy passes x 120, capped at 300 frames, so the tap lands on it.
        for (int i = 0; i < 300 && first.monster.posX < 120; i++)
        {
            game.frames(1);
        }
        // The pause tap holds the enemy still; the pick sets kind 1 and index 0.
        game.tap(680, 445).tap(first.monster.posX, first.monster.posY);
        assertEquals(1, BattleManager.selectedTargetKind);
        assertEquals(0, BattleManager.selectedTarget);
        // Tapping the picked enemy again clears the pick, kind 0.
        game.tap(first.monster.posX, first.monster.posY);
        assertEquals(0, BattleManager.selectedTargetKind);
        // The taps made while paused end with an obstacle picked, kind 2; the last two resume and
        // switch to 2x.
        game.tap(570, 150).tap(510, 210).tap(450, 150).tap(330, 90).tap(270, 30).tap(680, 445).tap(610, 445);
        assertEquals(2, BattleManager.selectedTargetKind);
        int gold = BattleManager.gold;
        // gold is taken before each frame, so when deck 0 turns inactive it holds the value from
        // just before that frame. The check then asks that frame alone to add 50.
        for (int i = 0; i < 600 && BattleManager.decks[0].active; i++)
        {
            gold = BattleManager.gold;
            game.frames(1);
        }
        assertEquals(gold + 50, BattleManager.gold);
        assertEquals(0, BattleManager.selectedTargetKind);
        // Wait, at most 600 frames, for the destroyed obstacle's drop.
        for (int i = 0; i < 600 && BattleManager.drops.isEmpty(); i++)
        {
            game.frames(1);
        }
        Coin coin = (Coin) BattleManager.drops.elementAt(0);
        // This tap pauses again, so the coin stays in place for the tap.
        game.tap(680, 445);
        gold = BattleManager.gold;
        // The tap lands 15 left of and 30 above the coin's x and y; the card at (270, 330) is
        // tapped at (255, 300) with the same offset.
        game.tap(coin.x - 15, coin.y - 30);
        assertEquals(6, coin.kind);
        assertEquals(gold + coin.amount, BattleManager.gold);
        Coin card = new Coin();
        card.copyFromAt(PakLoader.dropTable[2], 270, 330);
        BattleManager.drops.addElement(card);
        game.tap(255, 300);
        // The count equals card.amount only because slot 2 starts at 0 for a new user.
        assertEquals(card.amount, BattleManager.itemCounts[2]);
        assertFalse(BattleManager.drops.contains(card));
    }
}
