/*
 * One long play on stage 3 with the battle paused, in which each tap depends on the state the
 * previous tap left, so the steps cannot be reordered. It covers the whole tower lifecycle: a
 * refused path tile, a build, selection, an upgrade, refused purchases when gold runs short,
 * deselection by a tap elsewhere, and a sale.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 18 to 21 (battle paused): a path tile refuses; a tile builds from its menu; a built tile selects its tower (a tap elsewhere deselects); upgrade; an unaffordable build or upgrade does nothing; sell refunds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BuildTowerTest
{
    @Test
    public void buildSelectUpgradeRefuseAndSell()
    {
        // (210,150) is a path tile: no menu opens, though the tapped tile's centre y, 150, is
        // still recorded.
        GameDriver game = new GameDriver().startStage(3).closeStageMessage().tap(680, 445).tap(210, 150);
        assertFalse(BattleManager.buildMenuOpen);
        assertEquals(150, BattleManager.buildTileY);
        game.tap(270, 270).tap(330, 210);
        assertEquals(38, BattleManager.towers[0].typeId);
        // Building type 38 costs 150 of the starting 380.
        assertEquals(380 - 150, BattleManager.gold);
        game.tap(270, 270);
        assertFalse(BattleManager.buildMenuOpen);
        assertEquals(0, BattleManager.selectedTower);
        game.tap(330, 270);
        assertEquals(39, BattleManager.towers[0].typeId);
        // The upgrade to type 39 costs 210, leaving 230 - 210 = 20, and it clears the selection.
        assertEquals(230 - 210, BattleManager.gold);
        assertEquals(-1, BattleManager.selectedTower);
        // With 20 gold, the build on the second tile is refused; the menu stays open and slot 1
        // stays empty.
        game.tap(510, 270).tap(450, 210);
        assertTrue(BattleManager.buildMenuOpen);
        assertNull(BattleManager.towers[1]);
        game.tap(100, 100).tap(270, 270);
        // State 2: the next upgrade is not payable with 20 gold, so the later upgrade tap changes
        // neither type nor gold.
        assertEquals(2, BattleManager.towers[0].menuUpgradeState);
        game.tap(630, 90);
        assertEquals(-1, BattleManager.selectedTower);
        assertFalse(BattleManager.buildMenuOpen);
        game.tap(270, 270).tap(330, 270);
        assertEquals(39, BattleManager.towers[0].typeId);
        assertEquals(20, BattleManager.gold);
        game.tap(270, 270).tap(210, 270);
        assertNull(BattleManager.towers[0]);
        // Selling the upgraded tower refunds 126.
        assertEquals(20 + 126, BattleManager.gold);
    }
}
