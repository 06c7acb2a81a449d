/*
 * Calls BattleManager, Enemy, Spawner, Bullet, GameUi and ScriptEval directly instead of playing
 * through the menus. The @Before method rebuilds the shared statics each test leans on: two tower
 * types (100 gold, upgrading to a 160-gold type with no further upgrade), 96 empty tower slots,
 * 150 gold, empty stocks and item counts, and a Random whose no-argument nextInt always returns
 * 99. Each test then sets only the extra state its rule needs.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidInput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The battle rules jobs 17 to 24 rest on, without starting the game: build cost, sell price, upgrade cost, random tower card, damage and kill reward, beams, obstacle reward, life lost and lose, stars and unlock at the win, script conditions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BattleRulesTest
{
    @Before
    public void battle()
    {
        Gdx.files = new AndroidFiles(RuntimeEnvironment.getApplication()); // DrawTools loads its font
        GameController.towerTypes = new Tower[] {type(100, 1), type(160, -1)};
        BattleManager.towers = new Tower[96];
        BattleManager.gold = 150;
        PayPoint.stocks = new byte[8];
        BattleManager.itemCounts = new int[6];
        GameController.buttons = new Button[8];
        GameScreen.closeScene(); // no overlay open; closing one resets the overlay buttons
        DrawTools.random = new Random()
        {
            @Override
            public int nextInt()
            {
                return 99; // every drop roll fails
            }
        };
    }

    /**
     * Sell price is 60% of cost, rounded down: 100 gives 60 and 160 gives 96. An upgrade of -1
     * means no next type, and the sprite sits on the tile centred at (270,270).
     */
    private static Tower type(int cost, int upgrade)
    {
        Tower tower = new Tower();
        tower.cost = cost;
        tower.sellPrice = (short) (cost * 6 / 10);
        tower.upgradeType = (short) upgrade;
        tower.sprite = new Monster((short) 30);
        tower.sprite.posX = 270;
        tower.sprite.posY = 270;
        return tower;
    }

    @Test
    public void buildMenuBuildsOnlyWhatGoldPays()
    {
        // Panel at (180,180), 120 wide and 60 high, over two slots; x 210 falls in the left half
        // (100 gold, payable from 150) and x 270 in the right half (160 gold, not payable).
        BattleManager.pendingPanelRect = new int[] {180, 180, 120, 60};
        BattleManager.pendingTowerSlots = new short[] {0, 1};
        BattleManager.buildMenuOpen = true;
        assertTrue(GameUi.hitBuildMenu(210, 210));
        assertFalse(GameUi.hitBuildMenu(270, 210));
        // A refused slot leaves the menu open; only the tap outside the panel closes it.
        assertTrue(BattleManager.buildMenuOpen);
        assertFalse(GameUi.hitBuildMenu(100, 100));
        assertFalse(BattleManager.buildMenuOpen);
    }

    @Test
    public void sellRefundsTheSellPrice()
    {
        BattleManager.towers[0] = type(100, 1);
        BattleManager.sellTower(0);
        // The sell price of the 100-gold type is 100 * 6 / 10 = 60.
        assertEquals(150 + 60, BattleManager.gold);
        assertNull(BattleManager.towers[0]);
    }

    @Test
    public void upgradeRingShowsCostAndWhetherGoldPays()
    {
        BattleManager.towers[0] = type(100, 1);
        // A tap on the tower's centre selects slot 0 and fills its upgrade ring with type 1's
        // cost, 160.
        BattleManager.onMapTap(270, 270);
        assertEquals(0, BattleManager.selectedTower);
        assertEquals(160, BattleManager.towers[0].menuUpgradeCost);
        // 2 marks an upgrade that gold cannot pay (150 < 160); with exactly 160 gold it becomes 1,
        // and a type with upgrade -1 shows 3.
        assertEquals(2, BattleManager.towers[0].menuUpgradeState);
        BattleManager.gold = 160;
        BattleManager.onMapTap(270, 270);
        assertEquals(1, BattleManager.towers[0].menuUpgradeState);
        BattleManager.towers[0] = type(160, -1);
        BattleManager.onMapTap(270, 270);
        assertEquals(3, BattleManager.towers[0].menuUpgradeState);
    }

    @Test
    public void randomCardRefusesATileWithATowerBehindAnEmptySlot()
    {
        // With no obstacles, only the tower check can refuse the tile.
        BattleManager.decks = new Spawner[0];
        BattleManager.towers[1] = type(100, 1);
        // Slot 0 is empty but the tower on (270,270) is in slot 1, so the occupancy check has to
        // look past the first empty slot.
        BattleManager.newTowerSlot = 1;
        BattleManager.itemCounts[0] = 1;
        BattleManager.placeRandomTower(270, 270);
        // Refused: the card is not spent and nothing is placed in slot 0.
        assertEquals(1, BattleManager.itemCounts[0]);
        assertNull(BattleManager.towers[0]);
    }

    private static Enemy enemy(int x, int hp)
    {
        Enemy enemy = new Enemy();
        enemy.monster = new Monster((short) 42);
        enemy.monster.visible = true;
        enemy.monster.posX = x;
        enemy.monster.posY = 150;
        enemy.hp = hp;
        return enemy;
    }

    @Test
    public void beamsHitPastFinishedTargetsAndEndWithTheirTower()
    {
        // Enemy 0 is already finished (hp 0) and lies on the beam before enemy 1, so the beam has
        // to pass it to reach enemy 1.
        BattleManager.enemies = new Enemy[] {enemy(300, 0), enemy(400, 100)};
        Bullet beam = new Bullet();
        beam.behavior = 8;
        beam.hitEffectId = -1;
        beam.frameIndex = 2;
        beam.frameSequence = new int[8];
        beam.posX = 100;
        beam.posY = 150;
        beam.targetX = 600;
        beam.targetY = 150;
        beam.targetEnemies = new ArrayList(Arrays.asList(0, 1));
        beam.targetDecks = new ArrayList();
        beam.update();
        // Only enemy 1 is hurt, losing 5 hp.
        assertEquals(95, BattleManager.enemies[1].hp);

        Bullet lost = new Bullet(); // a turning beam whose tower was sold
        lost.behavior = 6;
        lost.rotateSpeed = 20;
        // Tower slot 5 is empty after @Before, so this beam has no source and must remove itself
        // from the bullet list.
        lost.sourceIndex = 5;
        lost.targetIndex = 1;
        BattleManager.bullets.add(lost);
        lost.update();
        assertFalse(BattleManager.bullets.contains(lost));

        Bullet frameless = new Bullet(); // a type with no frames
        frameless.bulletType = 99;
        frameless.update();
        // With no frames for type 99, the frame index stays at 0 instead of advancing.
        assertEquals(0, frameless.frameIndex);
    }

    @Test
    public void damageLowersHpAndOnlyTheKillPaysOnce()
    {
        Enemy enemy = enemy(0, 100);
        enemy.reward = 14;
        BattleManager.enemyTotal = 3;
        // A hit of 60 leaves 100 - 60 = 40 and pays nothing.
        enemy.takeDamage(60, -1, null, 0);
        assertEquals(40, enemy.hp);
        assertEquals(150, BattleManager.gold);
        enemy.takeDamage(60, -1, null, 0);
        // The second hit takes the hp below zero, paying the reward of 14 and lowering enemyTotal
        // from 3 to 2. The third hit lands on a finished enemy and pays nothing more.
        enemy.takeDamage(60, -1, null, 0);
        assertEquals(150 + 14, BattleManager.gold);
        assertEquals(2, BattleManager.enemyTotal);
        assertTrue(enemy.isFinished());
    }

    @Test
    public void obstaclePaysItsRewardOnce()
    {
        Spawner deck = new Spawner();
        deck.active = true;
        deck.hp = 50;
        deck.reward = 50;
        deck.typeIds = new byte[0];
        BattleManager.decks = new Spawner[] {deck};
        // Both hits exceed 50 hp, yet only the first, which deactivates the deck, pays its 50.
        deck.takeDamage(60, -1, null, 0);
        deck.takeDamage(60, -1, null, 0);
        assertEquals(150 + 50, BattleManager.gold);
        assertFalse(deck.active);
    }

    @Test
    public void enemyAtPathEndCostsLifeAndZeroLifeLoses()
    {
        Gdx.input = new AndroidInput(RuntimeEnvironment.getApplication());
        // One path ending at (690,150); each enemy starts at point 1, the path's end, and finishes
        // after a single update.
        BattleManager.enemyPaths = new short[][][] {{{0, 150}, {690, 150}}};
        BattleManager.enemiesOnField = true;
        BattleManager.hp = 4;
        for (int i = 0; i < 2; i++)
        {
            Enemy enemy = new Enemy();
            enemy.monster = new Monster((short) 42);
            enemy.monster.state = -2;
            enemy.point = 1;
            enemy.damage = 3;
            enemy.hp = 100;
            enemy.update();
            assertTrue(enemy.isFinished());
        }
        // Life 4 drops to 1 after the first enemy's damage of 3. The second enemy would take it to
        // -2, but it is held at 0, and the lose overlay 19 opens.
        assertEquals(0, BattleManager.hp);
        assertEquals(19, GameScreen.currentScene());
    }

    @Test
    public void winScoresStarsByLifeKeepsTheBestAndOpensTheNextStage()
    {
        Gdx.files = new AndroidFiles(RuntimeEnvironment.getApplication());
        GameController.waveCounts = new short[] {2, 2, 2, 2, 2};
        GameController.levelUnlocked = new boolean[5];
        BattleManager.bestStars = new int[10];
        BattleManager.rankUnlocked = new boolean[10];
        BattleManager.rankSeen = new boolean[10];
        BattleManager.unlockRanks = new short[] {1};
        BattleManager.maxHp = 10;
        // Each pair is the life left and the stars showResult must give out of maxHp 10; the best
        // result comes last, after lower ones.
        int[][] hpStars = {{4, 1}, {9, 2}, {1, 1}, {10, 3}};
        for (int[] hs : hpStars)
        {
            BattleManager.hp = hs[0];
            BattleManager.showResult();
            assertEquals(hs[1], BattleManager.stars);
        }
        // The best of the four results, 3, is what stays recorded for stage 0.
        assertEquals(3, BattleManager.bestStars[0]);
        // After the win, the stage listed in unlockRanks, 1, is open.
        assertTrue(BattleManager.rankUnlocked[1]);
        assertEquals(18, GameScreen.currentScene());
    }

    @Test
    public void scriptConditionsCompareGroupedAndNegatedOperands() throws Exception
    {
        // The right side is grouped, so this reads as 3 > 2 and is true.
        FutureTask<Boolean> grouped = new FutureTask<>(() -> ScriptEval.evalCondition("3>(1+1)"));
        Thread thread = new Thread(grouped);
        thread.setDaemon(true); // a condition that never returns fails the test instead of hanging it
        thread.start();
        assertTrue(grouped.get(10, TimeUnit.SECONDS));
        assertTrue(ScriptEval.evalCondition("^2+3=1"));
        // The negation of the grouped condition above, so false.
        assertFalse(ScriptEval.evalCondition("!(3>(1+1))"));
    }

    @Test
    public void sceneWithNoUnitsToUpdateTicks()
    {
        // With the scene emptied, step runs over no units and leaves no slot selected.
        SceneLoader.clearScene();
        SceneLoader.step();
        assertEquals(-1, SceneLoader.selectedSlot);
    }
}
