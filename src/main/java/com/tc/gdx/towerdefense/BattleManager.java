/*
 * Runs one tower-defense battle: static loaders turn script data into the level header, enemy type
 * tables, enemy paths, routes, decks and queued waves, and initLevel resets the round and starts
 * its intro scenes. update() then advances the script, the camera, tower targeting and firing,
 * wave release, enemies, decks, bullets and the tutorial waits once per tick. draw() renders the
 * field in state 39 and then whichever overlay scene GameScreen reports, and several overlays
 * change game state when their animation ends. Almost all state lives in static fields shared by
 * every method, and the three pause sources shopPaused, paused and PayPoint.busy combine in
 * isPaused(). Script steps wait through waitFor(), which stores one callback, and the check that
 * sees its condition met calls clearPendingAction() to run it; initLevel reads decks and the enemy
 * image ids, so loadDecks and loadEnemyTypes must run before it.
 */
package com.tc.gdx.towerdefense;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class BattleManager {
    /**
     * Indexed by path, then by point, then 0 for x and 1 for y. loadPath fills one path at a time,
     * shifting every point by +30 in x and -30 in y. Path 0 also anchors the carrot, the
     * path-start marker, the tip bubble and the tile that canBuildAt keeps free.
     */
    static short[][][] enemyPaths;
    /**
     * Every enemy of every queued wave, built at once by buildEnemyWaves and stored wave after
     * wave: wave w begins at the sum of the counts of waves 0 to w-1, which activateWave and
     * refreshWave recompute from waveTable.
     */
    static Enemy[] enemies;
    /**
     * A permutation of enemy indices. initEnemyOrder fills it in array order and sortEnemies
     * reorders it each unpaused tick; the automatic targeting in update() scans it front to back
     * and takes the first enemy that qualifies.
     */
    static int[] enemyOrder;
    /**
     * Fixed tower table, reallocated with 96 entries by initLevel. A null entry is a free slot,
     * freeTowerSlot returns the lowest one, and each Tower keeps its own slot number so
     * createTower can rebuild it in place.
     */
    static Tower[] towers;
    /**
     * Spawners placed by loadDecks. Towers and the player target them by index, and updateDecks
     * pays their reward when one's hp reaches 0 while it is still active.
     */
    static Spawner[] decks;
    /**
     * Percentage applied to each deck type's hp in loadDecks; zero or a negative value counts as
     * 100.
     */
    static short deckHpScale;
    static short deckSpeedScale;
    /**
     * Rank indices that showResult unlocks in phase zero; loadLevelHeader makes it the next stage
     * there and an empty array otherwise.
     */
    static short[] unlockRanks;
    /**
     * Starts at the level's gold in initLevel and grows by each enemy's reward as buildEnemyWaves
     * creates it.
     */
    static int totalBounty;
    /**
     * Position and step of the 120 win-screen sparks; showWinScreen starts each at (240, 100) with
     * a random step in -5..5 per axis that is never zero on both axes.
     */
    static int[] sparkX;
    static int[] sparkY;
    static int[] sparkDx;
    static int[] sparkDy;
    static int sparkIndex;
    /**
     * Zoom of the win screen and its buttons: 0.1 when scene 18 opens, raised by 0.2 per frame and
     * held at 1.0 once it gets there.
     */
    static float uiScale;
    /**
     * Frames since the win screen opened; drawStars starts revealing stars only after 10.
     */
    static int spinTicks;
    /**
     * Star reveal counter of drawStars; each star owns 12 steps, so star i first appears once
     * spinStep passes 12 * i.
     */
    static int spinStep;
    /**
     * Lose screen fade-in step from 0 to 10, read as fadeTable[fadeInStep * 30 / 10] by scene 19
     * and by its buttons.
     */
    static int fadeInStep;
    static GameController battleHost;
    /**
     * Frame counter shared by the target overlays of scenes 25, 27 and 28: the first 20 frames
     * show the prompt image, later frames draw growing markers. useItem and the shop teach reset
     * it.
     */
    static int animTick;
    /**
     * Frame counter of the coin animation in scene 8; useItem sets it to 0 for item 1.
     */
    static int coinTick;
    /**
     * Frames left for the refusal marker on the build tile: onMapTap sets 9 when a tile cannot
     * take a tower and 0 when the menu opens, and draw counts it down.
     */
    static int hintTick;
    /**
     * Frames left for the cursor hint set by flashHint; draw shows it on 6 of every 9 frames and
     * counts it down.
     */
    static int cursorHintTicks;
    static short cursorHintX;
    static short cursorHintY;
    /**
     * Build menu panel as x, y, width and height, computed by onMapTap and read by draw while
     * buildMenuOpen is set.
     */
    static int[] pendingPanelRect;
    /**
     * Build menu cells in row-major order; -1 marks an empty cell, which drawTowerMenu fills with
     * a pulsing marker on the build tile instead of a tower icon.
     */
    static short[] pendingTowerSlots;
    /**
     * Compared with enemyMin at the end of update(): once enemyTotal is at or below enemyMin and a
     * later wave exists, the next wave is released and its count is added here.
     */
    static int enemyTotal;
    static int enemyMin;
    /**
     * Highest wave released so far; buildEnemyWaves starts it at 1 when at least two waves exist
     * and at 0 otherwise.
     */
    static int currentWave;
    /**
     * Per-item counters that gate the item bar on stage 1: item 2 shows only once itemHints[2] is
     * nonzero and the full row only once itemHints[0] is nonzero. initLevel zeroes them.
     */
    static int[] itemHints;
    /**
     * Rise of the path-start marker in scene 15: it grows by one per frame while sceneOffset is
     * positive and lifts the marker 3 px each time.
     */
    static int introScroll;
    /**
     * Tower type index that drawTowerInfo shows, set by showTowerInfo.
     */
    static int infoTowerType;
    /**
     * Shop animation phase: 0 slides the frame in, 1 bounces it, 2 unfolds the cards and 3 shows
     * the text. drawShop moves on when shopTicks passes the phase's length, and setShopPhase
     * resets the counter; scene 26 reuses both fields.
     */
    static int shopPhase;
    /**
     * Frames spent in the current shopPhase.
     */
    static int shopTicks;
    /**
     * Item index from 0 to 5 that useItem and canUseItem act on; -1 means none, which both treat
     * as nothing to do.
     */
    static int selectedItem;
    /**
     * Count held of each of the six items; canUseItem refuses a purchase once a count reaches 99.
     */
    static int[] itemCounts;
    /**
     * Frame of the scene 26 animation, moved up and down according to introStage.
     */
    static byte introIndex;
    /**
     * Index into teachPositions choosing where the tutorial box sits and from which side it slides
     * in.
     */
    static int teachPosition;
    /**
     * Current tutorial: startTeach picks the button layout from it, updateTutorialStep the step
     * handler and scene 21 the drawing. Teach kind 15 sets it to -1 when it completes.
     */
    static int teachKind;
    /**
     * While true scene 21 slides and fades the box toward full; once false both run back to 0 and
     * the scene closes through closeSceneAndAction, which also runs the pending action.
     */
    static boolean teachActive;
    /**
     * Step within the current tutorial; several handlers index fixed five-entry tables with it, so
     * it has to stay below 5 while those are drawn.
     */
    static int teachIndex;
    /**
     * teachSlide runs from 0 to teachSlideMax and teachFade from 0 to teachFadeMax, one step per
     * scene 21 frame.
     */
    static int teachSlide;
    static int teachFade;
    /**
     * Frames since the current tutorial step began; step 2 of kind 0 and step 4 of kind 3 wait for
     * it to pass 20.
     */
    static int teachTicks;
    /**
     * Rank number from header[0]. drawTowerInfo picks frames by whether it lies in 0-9, 10-18 or
     * 19-27, and scene 18 holds the win scene when it is 36 or more.
     */
    static byte rankNumber;
    /**
     * One row per route with five columns: path id, current point, direction code, start x and
     * start y, filled by loadRoutes.
     */
    static short[][] routeInfo;
    /**
     * Three identical rows per route of direction code, start x and start y, copied from routeInfo
     * by loadRoutes.
     */
    static short[][][] routeSteps;
    /**
     * Fill of the hp bar in scene 24, from 0 to 10 tenths of 213 px, raised once per frame after
     * the scene's 15th tick.
     */
    static int introBarTicks;
    /**
     * Monster 50 placed at the start of path 0 by createCarrot and kept hidden until hitCarrot
     * shows it.
     */
    static Monster carrot;
    /**
     * While true drawCarrot raises rankChangeTicks to rankMaxTicks, then adds one to wavesPassed
     * and lets the counter fall back to 0 and on to -1.
     */
    public static boolean rankChanging;
    /**
     * When overlayOn is set, draw fills the whole screen with overlayColor, passing
     * overlayDuration as the last fillRect argument.
     */
    static boolean overlayOn;
    static int overlayColor;
    static int overlayDuration;
    static boolean guideVisible;
    static byte guideType;
    /**
     * Reset to 0 by checkTowerTask once the awaited tower exists.
     */
    static int taskStep;
    static byte markerType;
    /**
     * Set while a script task blocks play; checkTowerTask, checkButtonTask and the tile-select
     * wait clear it when their condition is met.
     */
    static boolean taskBlocking;
    /**
     * Name the tower on targetTile must carry before checkTowerTask runs the pending action.
     */
    static String targetTowerKey;
    /**
     * Waiting for a tower named targetTowerKey to stand on targetTile; checkTowerTask tests it
     * every update, but not while building is set.
     */
    static boolean waitTowerBuilt;
    static boolean spareSwitch;
    static byte arrowDirection;
    /**
     * While set, update() moves the view toward cameraTarget by cameraSpeed each tick and runs the
     * pending action once it arrives.
     */
    static boolean cameraMoving;
    /**
     * Map point the camera tries to centre; clampCamera jumps there at once and update() glides
     * there while cameraMoving.
     */
    static int cameraTargetX;
    static int cameraTargetY;
    /**
     * Slot used by the last placement; canBuildAt ignores the tower in this slot when testing
     * whether a tile is taken.
     */
    static byte newTowerSlot;
    /**
     * Tower type that buildTower creates on the remembered tile.
     */
    static int newTowerLevel;
    /**
     * True while a build is in progress; it keeps the script from stepping and checkTowerTask from
     * matching, and buildTower clears it once the tower exists.
     */
    static boolean building;
    /**
     * While true the script does not step.
     */
    static boolean buildBlocked;
    /**
     * Index of the enemy or deck the player picked; selectedTargetKind tells which: 0 none, 1
     * enemy, 2 deck.
     */
    static short selectedTarget;
    static byte selectedTargetKind;
    /**
     * Set when a tower on lockedTile is tapped; onMapTap ignores every tap while it is set, and
     * checkButtonTask clears it.
     */
    static boolean tileLocked;
    /**
     * Whether the last map tap landed on a tower, including one that took the tap without opening
     * its menu.
     */
    static boolean towerTapped;
    /**
     * Build menu visible; a map tap while it is open only closes it.
     */
    static boolean buildMenuOpen;
    /**
     * Centre of the last tapped empty tile, where buildTower puts the new tower and where the
     * refusal hint flashes.
     */
    static int buildTileX;
    static int buildTileY;
    /**
     * Menu cell lying under the tapped tile, kept empty so the tile stays visible through the
     * menu.
     */
    static int buildSlot;
    /**
     * Waiting for every enemy to finish; checkWaveCleared then returns towers to idle and runs the
     * pending action.
     */
    static boolean waitWaveClear;
    /**
     * The single callback the script waits on. waitFor stores it and clearPendingAction runs it
     * once with pendingArg; a second waitFor before that replaces the first.
     */
    static ScriptRunner pendingAction;
    static short pendingArg;
    static boolean spareResult;
    static short lastSelected;
    static String levelName;
    /**
     * Waiting for the release of the button whose id is waitButtonId; checkButtonTask compares
     * Button.lastReleasedId each update.
     */
    static boolean waitButton;
    static short waitButtonId;
    /**
     * Waiting until a tower on lockedTile is tapped, which update() sees through tileLocked.
     */
    static boolean waitTileSelect;
    /**
     * Waiting until gold, stageParam and hp are all below their statLimits entries.
     */
    static boolean waitStatsLow;
    /**
     * Pause set by the shop and freezeBattle; resumeFromMenu clears only this flag, resume clears
     * it together with paused.
     */
    static boolean shopPaused;
    /**
     * Position where sellTower's flash plays.
     */
    private static int sellFlashX;
    private static int sellFlashY;
    /**
     * Scale of the shop buttons; the shop starts it at 0.0001 and phase 3 eases it toward 1 in
     * drawShop and drawCardPanel.
     */
    private static float shopScale;
    /**
     * Build menu zoom: onMapTap sets 0.1 and drawTowerMenu adds 0.2 per frame until it reaches
     * 1.0.
     */
    private static float menuScale;
    /**
     * Rows {type slot, count, lane slot}, one per wave, copied from waveQueue by buildEnemyWaves.
     */
    private static byte[][] waveTable;
    /**
     * Map theme and two-digit map number from the header, passed to dataStore.load by initLevel.
     */
    static String mapTheme;
    static String mapNumber;
    /**
     * Map style from the header, copied to GameMap.mapStyle by initLevel.
     */
    static byte mapStyle;
    /**
     * Index into the six tracks of playBgm; a negative value keeps the current music.
     */
    static byte bgmIndex;
    /**
     * Spendable gold: paid for building, refunded on sale, earned from decks and from the coin
     * item.
     */
    static int gold;
    /**
     * Header value compared with statLimits[1] by the stats wait.
     */
    static int stageParam;
    /**
     * Number of waves of the level; the carrot shows waveLimit - wavesPassed.
     */
    static int waveLimit;
    /**
     * Carrot health: loadLevelHeader sets it to maxHp, phase one also loses a point over time,
     * item 5 adds one, and showResult turns what is left into stars.
     */
    static int hp;
    static int maxHp;
    /**
     * Value read from header[11].
     */
    static int bonusValue;
    /**
     * Best stars per rank, raised but never lowered by showResult; totalStars sums them over
     * unlocked ranks only.
     */
    static int[] bestStars;
    static int totalStars;
    /**
     * Sized by initRoundArrays to the number of ranks; rankUnlocked gates ranks and rankSeen
     * records a clear with every deck destroyed.
     */
    static boolean[] rankUnlocked;
    static boolean[] rankSeen;
    static int stars;
    /**
     * Decks destroyed and decks placed this round; initLevel resets both and showResult compares
     * them.
     */
    static int decksCleared;
    static int deckCount;
    /**
     * Parallel tables indexed by enemy type slot and filled by loadEnemyTypes: type id, name and
     * image id text, which buildEnemyWaves parses as a number.
     */
    static short[] enemyTypeIds;
    static String[] enemyNames;
    static String[] enemyImageIds;
    /**
     * Set by pauseBattle and the shop teach; through isPaused() it stops targeting, firing, status
     * ticks and the phase-one hp drain.
     */
    public static boolean paused;
    static boolean spareReady = false;
    /**
     * Waves counted as passed; the carrot shows waveLimit minus this.
     */
    static int wavesPassed = 0;
    /**
     * Cleared by update() once every enemy has reached action -2.
     */
    static boolean awaitAllGone = false;
    /**
     * Ticks consumed per update by lifeTimer, the deck hurt and status timers and the tower buff
     * timers; tower shot timers ignore it.
     */
    static byte speedFactor = 1;
    /**
     * Coins on the field; draw ticks them and type 61 towers collect them.
     */
    static Vector drops = new Vector<>();
    public static boolean spawnFlag = false;
    static boolean showMarkers = false;
    static boolean placeLocked = false;
    static boolean sellFlag = false;
    static boolean dragging = false;
    static boolean menuOpened = false;
    static boolean recordFlags = false;
    static int slotCount;
    static boolean rankChangePending = false;
    /**
     * Frame of the sale flash, -1 when none; draw plays 9 frames and then sets it back to -1.
     */
    private static int sellFlashTicks = -1;
    static byte loseFrame = 0;
    /**
     * Horizontal shift of the banner scenes. resetFlash sets -10, and each frame moves it by
     * flashStep toward 0, holds it there for flashHold frames and then moves it on to flashMax,
     * where the banner closes. With the values of resetFlash that is 5 frames in, 30 held and 5
     * out.
     */
    private static int flashOffset = 0;
    private static int flashMax = 0;
    private static int flashHold = 0;
    private static int flashStep = 0;
    /**
     * Transition state of the scenes started by switchScene: after 5 ticks sceneOffset climbs by
     * sceneStep from -fadeSpan to 0, after 30 ticks it climbs on to fadeSpan, and then the scene
     * closes and nextScene starts unless it is 0.
     */
    private static int sceneTicks = 0;
    private static int sceneStep = 0;
    private static int sceneOffset = 0;
    private static int fadeSpan = 10;
    private static byte nextScene = 0;
    /**
     * Set by startIntroScene so that the end of its transition runs the pending action.
     */
    private static boolean teachPending = false;
    /**
     * Tip bubble frame, -1 when idle; draw plays frames 0 to 39 and then sets it back to -1.
     * clampCountdown starts it.
     */
    static int tipTicks = -1;
    /**
     * Frames of shop phases 0, 1 and 2, and of the text easing in phase 3.
     */
    static int shopOpenTicks = 5;
    static int shopBounceTicks = 10;
    static int shopCardTicks = 8;
    static int shopTextTicks = 3;
    static String[] itemDescriptions = {
            "可以将你的炮塔升级成黄金塔！一次购买|即可获得10张，另外赠送所有道具各1个。",
            "立刻增加1000蛋糕，造塔升级全靠它！一次|购买即可获得10张，另外赠送所有道具各1个。",
            "放在地上会随机变成各种炮塔哦！一次购买|即可获得10张，另外赠送所有道具各1个。",
            "对地图上的所有怪物造成巨大的伤害！一次|购买即可获得10张，另外赠送所有道具各1个。",
            "将任意水果升到第三级！一次购买|即可获得10张，另外赠送其他道具各1个。",
            "恢复萝卜的血量，这可是3星过关的保证！一次|购买即可获得10张，另外赠送所有道具各1个。",
            "精彩的游戏还将继续，现在开通关卡即赠5张黄金卡，另外|赠送所有道具各1个，不容错过哦！"};
    /**
     * Scene 26 animation counters, zeroed by showGiftScene.
     */
    static byte introTicks = 0;
    static byte introStage = 0;
    static byte introFrame = 0;
    /**
     * Anchors of the tutorial box for teachPosition 0, 1 and 2. Scene 21 draws the box 180 px
     * above the anchor and slides it 240 px in from the left, or from the right for position 2.
     */
    static short[][] teachPositions = {{180, 240}, {0, 240}, {540, 240}};
    /**
     * Frames the tutorial box takes to slide in and to fade in.
     */
    static int teachSlideMax = 5;
    static int teachFadeMax = 5;
    /**
     * Tower type whose bullet images loadTowerImages always loads.
     */
    static byte defaultTowerType = 33;
    /**
     * First image id that initLevel queues.
     */
    static byte hudImageId = 11;
    /**
     * Set by upgradeToGold during step 2 of teach kind 15 and cleared by loadLevelHeader.
     */
    static boolean teachUpgradeDone = false;
    /**
     * Number of real entries in towerTypes, -1 before initLevel counts them; unlockTowers runs
     * only when it is positive.
     */
    static int towerTypeCount = -1;
    static int spareIndex = -1;
    /**
     * Build menu types ending in a -1 sentinel, which onMapTap never places in a cell.
     */
    static short[] towerTypes = {-1};
    /**
     * Build menu cells are 60 px squares laid out in 3 columns.
     */
    static byte menuCellSize = 60;
    static byte menuColumns = 3;
    /**
     * Wave rows queued by addWave and emptied by buildEnemyWaves.
     */
    private static Vector waveQueue = new Vector<>();
    static byte spareWave = 0;
    /**
     * Pixels the camera moves per update while cameraMoving is set.
     */
    static byte cameraSpeed = 32;
    /**
     * Half the screen size, subtracted from the camera target to get the scroll that centres it.
     */
    static int cameraHalfW = GameMap.screenWidth / 2;
    static int cameraHalfH = GameMap.screenHeight / 2;
    /**
     * Tile centres where canBuildAt never allows a tower.
     */
    private static short[][] blockedTiles = {{30, 450}, {90, 450}, {150, 450}, {210, 450}, {270, 450}, {330, 450},
            {390, 450}, {450, 450}, {600, 450}, {660, 450}, {30, 450}, {810, 90}, {810, 150}, {810, 210},
            {810, 270}, {810, 330}, {810, 390}, {810, 450}, {810, 30}};
    /**
     * Slot of the tower whose menu is open, -1 for none.
     */
    static byte selectedTower = -1;
    /**
     * When set, taps reach only a tower standing on this tile.
     */
    static short[] lockedTile = null;
    static boolean randomPlacing = false;
    static boolean spareToggle = false;
    static boolean randomCardUsed = false;
    /**
     * Set while enemies are on the field; checkWaveCleared and initLevel clear it, and it makes
     * the item 3 reminder flash.
     */
    static boolean enemiesOnField = false;
    /**
     * Set by hitCarrot; drawCarrot clears it and runs the pending action when the carrot's
     * reaction reaches its end frame.
     */
    static boolean carrotReacting = false;
    /**
     * Frame of the carrot's wave number animation, -1 when idle, rising to rankMaxTicks and back.
     */
    public static int rankChangeTicks = -1;
    public static int rankMaxTicks = 10;
    /**
     * Phase-one countdown to the next hp loss, refilled to 24.
     */
    static int lifeTimer = 24;
    static short[] guidePosition = new short[2];
    static short[] markerValues = new short[4];
    /**
     * Tile centre that checkTowerTask waits on.
     */
    static short[] targetTile = new short[2];
    /**
     * Upper bounds on gold, stageParam and hp for waitStatsLow; all three must be strictly below
     * at once.
     */
    static short[] statLimits = new short[3];
    /**
     * Live bullets; updateBullets removes those off screen and steps the rest, and drawBullets
     * draws them.
     */
    public static ArrayList bullets = new ArrayList<>();
    /**
     * Position within the frame sequence of the carrot's current mood.
     */
    private int carrotFrame;
    /**
     * Index into the 4-entry bob tables of scene 18.
     */
    byte starFrame = 0;
    /**
     * Rotation of the win screen's backdrop, lowered by 2 degrees per frame.
     */
    int spinAngle = 0;
    int[] sellOffsets = {400, 200, 100, 0, -100, -200, -400, -800};
    int[] upgradeOffsets = {210, 120, 60, 0, -60, -120, -240, -480};
    /**
     * Angles of two rings drawn around the path end, turned 3 degrees per frame in opposite
     * directions.
     */
    int orbitAngleA = 0;
    int orbitAngleB = 180;
    /**
     * Frame sequence per carrot mood; drawCarrot loops through the row of the current mood.
     */
    private int[][] carrotFrames = {{0, 1, 2, 1}, {0, 1, 2, 1}, {0, 1, 2, 1}, {0, 1, 2, 1}, {0, 1, 2, 1}};

    /**
     * battleHost and the item tables are static, so each new instance replaces the host and zeroes
     * the item counts and hints for every user of the class.
     */
    public BattleManager(GameController host) {
        battleHost = host;
        initItemCounts();
    }

    /**
     * Stops the music and loads the track chosen by bgmIndex, which must be below 6; a negative
     * index leaves the current music alone.
     */
    public static void playBgm() {
        if (bgmIndex >= 0) {
            SoundManager.stopMusic();
            String[] tracks = {"bgm_01.ogg", "bgm_02.ogg", "bgm_03.ogg",
                    "bgm_04.ogg", "bgm_open.ogg", "bgm_chooserank.ogg"};
            SoundManager.loadMusic(tracks[bgmIndex]);
        }
    }

    public static void initLevel() {
        // The map data for the header's theme and number is loaded before anything below reads it.
        GameController.dataStore.load(mapTheme, mapNumber);
        System.out.println("// 初始化，加载中调init() ------------------------------");
        // A restart keeps the images already loaded and skips building the whole list.
        if (!GameController.restarting) {
            Vector imageIds = new Vector<>();
            // The list holds image ids as text and skips duplicates, so each image is queued once.
            imageIds.addElement("" + (int) hudImageId);
            imageIds.addElement("50");
            // markedCells is read at every fourth index and the same index selects the tower type,
            // so only the first type of each group of four is considered.
            for (int i = 0; i < GameController.markedCells.length; i += 4) {
                if (GameController.markedCells[i] != 0) {
                    String typeText = "" + (int) GameController.towerTypes[i].typeId;
                    if (!imageIds.contains(typeText)) {
                        imageIds.addElement(typeText);
                    }
                }
            }
            // Deck drop tables can yield tower types that no marked cell has, so their images are
            // queued too.
            for (int i = 0; i < decks.length; i++) {
                ArrayList candidates = decks[i].collectCandidates();
                for (int j = 0; j < candidates.size(); j++) {
                    String typeText = "" + (int) GameController.towerTypes[((Integer) candidates.get(j)).intValue()].typeId;
                    if (!imageIds.contains(typeText)) {
                        imageIds.addElement(typeText);
                    }
                }
            }
            System.out.println("load image 从装饰物的掉落表抽取需要用的炮塔图片");
            for (int i = 0; i < enemyImageIds.length; i++) {
                String text = "" + enemyImageIds[i];
                if (!imageIds.contains(text)) {
                    imageIds.addElement(text);
                }
            }
            imageIds.copyInto(new String[imageIds.size()]);
            DrawTools.loadGroupSafe(8);
            loadTowerImages();
        }
        // A fresh table drops every tower of the previous round.
        towers = new Tower[96];
        towerTypeCount = countSoldierTypes();
        GameMap.mapStyle = mapStyle;
        spareResult = false;
        // resume() refuses while PayPoint.busy; paused is cleared again below either way, but
        // shopPaused would then stay set.
        resume();
        GameScreen.closeScene();
        if (towerTypeCount > 0) {
            unlockTowers();
        }
        speedFactor = 1;
        totalBounty = gold;
        waitWaveClear = false;
        enemiesOnField = false; // a lost round leaves it set: enemies would walk through the next intro
        spareResult = false;
        paused = false;
        waitTowerBuilt = false;
        awaitAllGone = false;
        cameraMoving = false;
        building = false;
        buildBlocked = false;
        taskBlocking = false;
        waitTowerBuilt = false;
        spareSwitch = false;
        tileLocked = false;
        buildMenuOpen = false;
        lockedTile = null;
        selectedTarget = 0;
        selectedTargetKind = 0;
        // deckCount becomes the number of decks placed; showResult needs decksCleared to reach it
        // before it raises rankSeen.
        int deckTotal = decks.length;
        decksCleared = 0;
        deckCount = deckTotal;
        // Phase one opens with scene 24, which fills the hp bar, at step 1; other phases open with
        // scene 13, which shows the level numbers, at step 2. Both hand over to scene 14.
        if (GameController.isPhaseOne()) {
            introBarTicks = 0;
            switchScene((byte) 24, (byte) 14, 1, true);
        } else {
            switchScene((byte) 13, (byte) 14, 2, true);
        }
        playBgm();
        randomCardUsed = false;
        // Coins of the last round are dropped and every item hint is reset.
        if (!drops.isEmpty()) {
            drops.removeAllElements();
        }
        for (int i = 0; i < itemHints.length; i++) {
            itemHints[i] = 0;
        }
        // State held by other classes is reset for the new round as well.
        Enemy.tutorialState = -1;
        SceneLoader.needsReload = false;
    }

    /**
     * Collects the button ids of the enabled towers and passes them to GameUi.loadButtons. Phase
     * one gets the ten ids of the first group; other phases add id 31, for eleven.
     */
    public static void unlockTowers() {
        Vector groups = new Vector<>();
        groups.addElement(new int[]{28, 29, 30, 37, 40, 39, 41, 38, 42, 43});
        if (!GameController.isPhaseOne()) {
            groups.addElement(new int[]{31});
        }
        // The groups are flattened in order into one short array.
        int total = 0;
        for (int i = 0; i < groups.size(); i++) {
            total = ((int[]) groups.elementAt(i)).length + total;
        }
        short[] ids = new short[total];
        int k = 0;
        for (int i = 0; i < groups.size(); i++) {
            int[] group = (int[]) groups.elementAt(i);
            for (int j = 0; j < group.length; j++) {
                ids[k] = (short) group[j];
                k++;
            }
        }
        GameUi.loadButtons(ids);
    }

    /**
     * Outside phase one, moves sprite rect 31 to 20 px left of and 60 px above the end of path 0
     * and loads the eleven button ids that include 31; in phase one it does nothing.
     */
    public static void unlockTeachTower() {
        if (!GameController.isPhaseOne()) {
            short[][] spot = enemyPaths[0];
            int spotX = GameMap.centerX(spot[spot.length - 1][0]);
            int spotY = GameMap.centerX(spot[spot.length - 1][1]);
            PakLoader.spriteRects[31][0] = (short) (spotX - 20);
            PakLoader.spriteRects[31][1] = (short) (spotY - 60);
            GameUi.loadButtons(new short[]{28, 29, 30, 31, 37, 40, 39, 41, 38, 42, 43});
        }
    }

    static void buildEnemyWaves() {
        // With nothing queued only a log line is printed and enemies keeps its earlier value.
        if (waveQueue.size() != 0) {
            // The array holds every queued enemy; counts are bytes, so a single wave brings at
            // most 127.
            int total = 0;
            for (int i = 0; i < waveQueue.size(); i++) {
                total = ((byte[]) waveQueue.elementAt(i))[1] + total;
            }
            enemies = new Enemy[total];
            int end = 0;
            int start = 0;
            for (int wave = 0; wave < waveQueue.size(); wave++) {
                byte[] entry = (byte[]) waveQueue.elementAt(wave);
                byte typeSlot = entry[0];
                byte count = entry[1];
                byte laneSlot = entry[2];
                // end is one past the wave's last index and start adds the previous wave's count,
                // so with counts 3 and 2 wave 0 fills indices 0-2 and wave 1 fills 3-4.
                end += count;
                if (wave > 0) {
                    start = ((byte[]) waveQueue.elementAt(wave - 1))[1] + start;
                }
                for (int idx = start; idx < end; idx++) {
                    enemies[idx] = new Enemy();
                    // The type slot indexes the three tables from loadEnemyTypes, and
                    // enemyImageIds must hold numeric text for parseInt.
                    short typeId = enemyTypeIds[typeSlot];
                    short imageId = (short) Integer.parseInt(enemyImageIds[typeSlot]);
                    String nameVal = enemyNames[typeSlot];
                    enemies[idx].setup(typeId, imageId, laneSlot, nameVal, idx, wave);
                    // enemies of one wave queue up behind each other, against their walking direction
                    switch (enemies[idx].monster.direction) {
                        // idx counts across the whole array, not within the wave, so later waves
                        // start further back. Enemy 0 sits 8 px behind its start point; enemy 7
                        // sits 7 * hitWidth + 8 px behind. The direction codes are 0 toward smaller
                        // y, 1 toward larger x, 2 toward larger y and 3 toward smaller x, the same
                        // codes loadRoutes derives.
                        case 0:
                            enemies[idx].monster.posY += Enemy.hitWidth * idx + 8;
                            enemies[idx].startPos = enemies[idx].monster.posY;
                            break;
                        case 1:
                            enemies[idx].monster.posX -= Enemy.hitWidth * idx + 8;
                            enemies[idx].startPos = enemies[idx].monster.posX;
                            break;
                        case 2:
                            enemies[idx].monster.posY -= Enemy.hitWidth * idx + 8;
                            enemies[idx].startPos = enemies[idx].monster.posY;
                            break;
                        case 3:
                            enemies[idx].monster.posX += Enemy.hitWidth * idx + 8;
                            enemies[idx].startPos = enemies[idx].monster.posX;
                            break;
                        default:
                            break;
                    }
                    totalBounty += enemies[idx].reward;
                }
            }
            // waveTable gets one 3-byte row per queued wave; copyInto copies the row references
            // from the queue.
            int[] dims = {waveQueue.size(), 3};
            waveTable = (byte[][]) Array.newInstance(byte.class, dims);
            waveQueue.copyInto(waveTable);
            // Two waves start released when the level has at least two, a single wave otherwise.
            // With counts 5, 4 and 6, currentWave is 1, enemyTotal 9 and enemyMin 4, so wave 2
            // follows once enemyTotal falls to 4.
            if (waveTable.length < 2) {
                currentWave = waveTable.length - 1;
            } else {
                currentWave = 1;
            }
            enemyMin = enemyMinForWave(currentWave);
            int sum = 0;
            for (int wave = 0; wave <= currentWave; wave++) {
                sum += waveTable[wave][1];
            }
            enemyTotal = sum;
            // Each released wave has all its enemies marked as looping.
            for (int wave = 0; wave <= currentWave; wave++) {
                refreshWave(wave);
            }
            System.out.println("enemyWave = " + currentWave + ", enemyMax = " + enemyMin);
            // The queue is emptied so the next level starts a new list, and enemyOrder is rebuilt
            // for the new array.
            waveQueue.removeAllElements();
            initEnemyOrder();
            return;
        }
        System.out.println("没有敌人数据");
    }

    /**
     * Jumps the view so cameraTarget sits in the centre, limited to the map. A map narrower than
     * the screen gets a negative scroll that centres it: a 700 px map on an 800 px screen scrolls
     * to -50.
     */
    public static void clampCamera() {
        GameMap.scrollX = (short) (cameraTargetX - cameraHalfW);
        GameMap.scrollX = (short) Math.max(GameMap.scrollX, 0);
        if (GameMap.mapPixelWidth >= GameMap.screenWidth) {
            GameMap.scrollX = (short) Math.min(GameMap.scrollX, GameMap.mapPixelWidth - GameMap.screenWidth);
        } else {
            GameMap.scrollX = (GameMap.mapPixelWidth - GameMap.screenWidth) / 2;
        }
        GameMap.scrollY = (short) (cameraTargetY - cameraHalfH);
        GameMap.scrollY = (short) Math.max(GameMap.scrollY, 0);
        if (GameMap.mapPixelHeight >= GameMap.screenHeight) {
            GameMap.scrollY = (short) Math.min(GameMap.scrollY, GameMap.mapPixelHeight - GameMap.screenHeight);
        } else {
            GameMap.scrollY = (GameMap.mapPixelHeight - GameMap.screenHeight) / 2;
        }
    }

    /**
     * Returns the lowest free slot, or -1 when all 96 are taken.
     */
    static byte freeTowerSlot() {
        for (int idx = 0; idx < towers.length; idx++) {
            if (towers[idx] == null) {
                return (byte) idx;
            }
        }
        return -1;
    }

    /**
     * Does nothing when no tower is selected or its slot is empty; otherwise clears the tower's
     * flag and the selection.
     */
    static void deselectTower() {
        if (selectedTower == -1 || towers[selectedTower] == null) {
            return;
        }
        towers[selectedTower].selected = false;
        selectedTower = -1;
    }

    /**
     * Runs the stored action once with its argument and forgets it. The field is cleared after
     * runCommand() returns, so an action registered from inside runCommand() is cleared too.
     */
    static void clearPendingAction() {
        if (pendingAction != null) {
            pendingAction.runCommand((int) pendingArg);
            pendingAction = null;
        }
    }

    static void showResult() {
        // Selection is dropped before the result scene opens.
        selectedTower = -1;
        lastSelected = -1;
        // Star thresholds on the remaining hp; stars are the highest index whose threshold hp
        // reaches. Outside phase one with maxHp 10: hp 10 gives 3, 6 gives 2, 1 gives 1 and 0
        // gives none. In phase one with maxHp 100 the thresholds are 0, 1, 10 and 20.
        int[] thresholds = GameController.isPhaseOne()
                ? new int[]{0, 1, maxHp / 10, maxHp / 5}
                : new int[]{0, 1, maxHp / 2, maxHp};
        int i = thresholds.length - 1;
        while (true) {
            // Only a negative hp falls below every threshold; it ends at 0 stars.
            if (i < 0) {
                i = 0;
                break;
            }
            if (hp >= thresholds[i]) {
                break;
            }
            i--;
        }
        stars = i;
        int stage = GameController.stageIndex;
        // The stored best only ever rises.
        bestStars[stage] = stars > bestStars[stage] ? stars : bestStars[stage];
        int sum = 0;
        // The total counts only unlocked ranks, so stars of a locked rank are left out.
        for (int k = 0; k < rankUnlocked.length; k++) {
            if (rankUnlocked[k]) {
                sum += bestStars[k];
            }
        }
        totalStars = sum;
        // rankSeen is only ever raised; once true, a later partial clear leaves it set. Raising
        // it needs every deck destroyed.
        if (!rankSeen[GameController.stageIndex]) {
            rankSeen[GameController.stageIndex] = decksCleared >= deckCount;
        }
        // Phase zero unlocks the next stage and its season, as loadLevelHeader prepared them.
        if (GameController.isPhaseZero()) {
            for (int k = 0; k < unlockRanks.length; k++) {
                rankUnlocked[unlockRanks[k]] = true;
                int season = GameController.levelForPosition(unlockRanks[k]);
                GameController.levelUnlocked[season] = true;
                System.out.println("季节解锁 >> season = " + season);
                System.out.println("关卡解锁 >> rank = " + (int) unlockRanks[k]);
            }
        }
        // Every full 9 stars in total opens one more rank; the records are saved after all the
        // changes above, then the win screen opens.
        unlockRankRewards(totalStars);
        SaveManager.saveRecords();
        showWinScreen();
    }

    public static void showPathStart() {
        // Needs path 0 with at least two points.
        int startX = GameMap.centerX(enemyPaths[0][0][0]);
        int startY = GameMap.centerY(enemyPaths[0][0][1]);
        short x0 = enemyPaths[0][0][0];
        short y0 = enemyPaths[0][0][1];
        short x1 = enemyPaths[0][1][0];
        short y1 = enemyPaths[0][1][1];
        // Direction code of the first segment: 2 when y grows, 0 when it shrinks, 1 when x grows,
        // 3 when it shrinks, 0 for a diagonal. The angle is (code * 90 + 180) % 360, so a segment
        // toward larger x gives 270.
        EffectManager.addLoopingEffect(startX, startY, 23,
                ((x0 == x1 ? y1 > y0 ? 2 : 0 : y0 == y1 ? x1 > x0 ? 1 : 3 : 0) * 90 + 180) % 360, 0, 0, 1000);
    }

    /**
     * Creates the hidden carrot monster at the start of path 0; hitCarrot shows it later.
     */
    static void createCarrot() {
        short[][] path = enemyPaths[0];
        int startX = GameMap.centerX(path[0][0]);
        int startY = GameMap.centerX(path[0][1]);
        (carrot = new Monster((short) 50)).posX = startX;
        carrot.posY = startY;
        carrot.visible = false;
    }

    /**
     * In phase one the pending action runs at once. Otherwise the carrot plays action 17 when it
     * is already visible, or appears with action -3, and drawCarrot runs the pending action when
     * that animation reaches its end frame.
     */
    static void hitCarrot() {
        if (GameController.isPhaseOne()) {
            clearPendingAction();
        } else {
            carrotReacting = true;
            if (carrot.visible) {
                carrot.setAction((byte) 17);
            } else {
                carrot.setAction((byte) -3);
                carrot.visible = true;
            }
        }
    }

    /**
     * Phase one counts the wave at once; other phases start the carrot's number animation, and
     * drawCarrot adds to wavesPassed at its peak.
     */
    public static void markWavePassed() {
        if (GameController.isPhaseOne()) {
            wavesPassed++;
        } else {
            rankChangeTicks = 0;
            rankChanging = true;
        }
    }

    /**
     * Places buttons 0 and 1 for both result scenes; the fifth value of each row is not passed on.
     */
    private static void layoutWinButtons() {
        short[][] rects = {{410, 262, 127, 40, 0}, {260, 262, 127, 40, 0}};
        for (int i = 0; i < rects.length; i++) {
            GameController.buttons[i].set(i, rects[i][0], rects[i][1], rects[i][2], rects[i][3], 0);
        }
    }

    /**
     * Opens scene 18 with its zoom at 0.1 and resets the star counters and the 120 sparks.
     */
    private static void showWinScreen() {
        layoutWinButtons();
        SoundManager.playEffect(SoundManager.effectFiles[29]);
        GameScreen.setScene((byte) 18, true);
        uiScale = 0.1F;
        spinTicks = 0;
        spinStep = 0;
        sparkX = new int[120];
        sparkY = new int[120];
        sparkDx = new int[120];
        sparkDy = new int[120];
        sparkIndex = 0;
        for (int i = 0; i < 120; i++) {
            sparkX[i] = 240;
            sparkY[i] = 100;
            // A step of (0, 0) would leave the spark in place, so it is drawn again until one axis
            // moves.
            do {
                sparkDx[i] = DrawTools.randomRange(-5, 5);
                sparkDy[i] = DrawTools.randomRange(-5, 5);
            } while (sparkDx[i] == 0 && sparkDy[i] == 0);
        }
    }

    /**
     * Draws scene 7 over a dimmed screen: the panel, two frames of the tower picked by the rank
     * range, the wrapped subtitle, three rows of five level cells and a status label.
     */
    private static void drawTowerInfo() {
        DrawTools.fillRect(GameMap.scrollX, GameMap.scrollY, GameMap.screenWidth, GameMap.screenHeight, 587201024, 5000);
        DrawTools.drawImage(4, 21, 400, 33, 0, 1.0F, 1.0F, (byte) 3, (byte) 0, 5000, null);
        DrawTools.drawImage(4, 1, 400, 45, 0, 1.0F, 1.0F, (byte) 3, (byte) 0, 5000, null);
        // frame is the column from the type's sprite layout; the rank cases below shift or replace
        // it and pick the row.
        int frame = GameController.towerTypes[infoTowerType].spriteLayout[0];
        if (rankNumber <= 9) {
            DrawTools.drawFrame(4, 26, 400, 171, 5, 3, frame, 0, 0.0F, 0.0F, (byte) 4, 5000, null);
        } else if (rankNumber >= 10 && rankNumber <= 18) {
            switch (rankNumber) {
                case 11:
                    DrawTools.drawFrame(4, 26, 400, 171, 5, 3, frame, 2, 0.0F, 0.0F, (byte) 4, 5000, null);
                    break;
                case 12:
                    DrawTools.drawFrame(4, 26, 400, 171, 5, 3, frame, 0, 0.0F, 0.0F, (byte) 4, 5000, null);
                    break;
                case 16:
                    DrawTools.drawFrame(4, 26, 400, 171, 5, 3, 2, 2, 0.0F, 0.0F, (byte) 4, 5000, null);
                    break;
                default:
                    DrawTools.drawFrame(4, 26, 400, 171, 5, 3, frame, 1, 0.0F, 0.0F, (byte) 4, 5000, null);
                    break;
            }
        } else if (rankNumber >= 19 && rankNumber <= 27) {
            DrawTools.drawFrame(4, 26, 400, 171, 5, 3, frame, 2, 0.0F, 0.0F, (byte) 4, 5000, null);
        }
        if (rankNumber <= 9) {
            switch (rankNumber) {
                case 2:
                    DrawTools.drawFrame(4, 23, 400, 77, 3, 5, frame - 3, 1, 0.0F, 0.0F, (byte) 4, 5000, null);
                    break;
                case 4:
                    DrawTools.drawFrame(4, 23, 400, 77, 3, 5, frame - 3, 1, 0.0F, 0.0F, (byte) 4, 5000, null);
                    break;
                default:
                    DrawTools.drawFrame(4, 23, 400, 77, 3, 5, frame, 0, 0.0F, 0.0F, (byte) 4, 5000, null);
                    break;
            }
        } else if (rankNumber >= 10 && rankNumber <= 18) {
            switch (rankNumber) {
                case 10:
                    frame += 2;
                    DrawTools.drawFrame(4, 23, 400, 77, 3, 5, frame, 1, 0.0F, 0.0F, (byte) 4, 5000, null);
                    break;
                case 11:
                    DrawTools.drawFrame(4, 23, 400, 77, 3, 5, frame - 2, 4, 0.0F, 0.0F, (byte) 4, 5000, null);
                    break;
                case 12:
                    DrawTools.drawFrame(4, 23, 400, 77, 3, 5, 1, 1, 0.0F, 0.0F, (byte) 4, 5000, null);
                    break;
                case 13:
                    DrawTools.drawFrame(4, 23, 400, 77, 3, 5, frame - 4, 3, 0.0F, 0.0F, (byte) 4, 5000, null);
                    break;
                case 16:
                    DrawTools.drawFrame(4, 23, 400, 77, 3, 5, 0, 4, 0.0F, 0.0F, (byte) 4, 5000, null);
                    break;
                case 18:
                    DrawTools.drawFrame(4, 23, 400, 77, 3, 5, 0, 2, 0.0F, 0.0F, (byte) 4, 5000, null);
                    break;
                default:
                    break;
            }
        } else if (rankNumber >= 19 && rankNumber <= 27) {
            if (rankNumber == 26) {
                frame++;
                DrawTools.drawFrame(4, 23, 400, 77, 3, 5, frame, 3, 0.0F, 0.0F, (byte) 4, 5000, null);
            } else {
                DrawTools.drawFrame(4, 23, 400, 77, 3, 5, frame - 2, 4, 0.0F, 0.0F, (byte) 4, 5000, null);
            }
        }
        // Subtitle lines are 21 px apart, starting at y 206.
        String[] lines = GameScreen.wrapText(GameController.towerTypes[infoTowerType].subtitle);
        for (int i = 0; i < lines.length; i++) {
            DrawTools.drawTextStyled(lines[i], 260, i * 21 + 206, (byte) 3, -16777216, 5000, 18);
        }
        // Each stat is drawn as filled cells clamped to 1..5 followed by empty ones; a stat of 3
        // fills x 385, 415 and 445 and leaves empty cells at 478 and 508.
        int[] levels = {GameController.towerTypes[infoTowerType].extraFirst,
                GameController.towerTypes[infoTowerType].extraSecond, GameController.towerTypes[infoTowerType].extraThird};
        for (int i = 0; i < levels.length; i++) {
            int filled = DrawTools.clamp(levels[i], 1, 5);
            int rowY = i * 40 + 255;
            for (int j = 0; j < filled; j++) {
                DrawTools.drawCellImage(4, 3, j * 30 + 385, rowY, (byte) 0, (byte) 0, 5000);
            }
            int empty = 5 - filled;
            int emptyX = filled * 31 + 385;
            int emptyY = i * 40 + 255;
            for (int j = 0; j < empty; j++) {
                DrawTools.drawCellImage(4, 2, j * 30 + emptyX, emptyY, (byte) 0, (byte) 0, 5000);
            }
        }
        // Column 3 of the type's buffData row picks one of five labels, the first one empty, so it
        // has to be 0 to 4.
        short effect = GameController.buffData[GameController.towerTypes[infoTowerType].hpBonus][3];
        DrawTools.drawTextEntry((new String[]{"", "\u51cf\u901f", "\u4e2d\u6bd2", "\u51b0\u51bb", "\u707c\u70e7"})[effect],
                381, (byte) 0, -65536, -1, 5000, 32);
    }

    /**
     * Starts the banner slide used by the banner scenes and clears GameUi.towerSelected, which the
     * teach banners wait for.
     */
    private static void resetFlash() {
        flashMax = 10;
        flashHold = 30;
        flashStep = 2;
        flashOffset = -10;
        GameUi.towerSelected = false;
    }

    /**
     * Both tables have six entries, one per shop item.
     */
    private static void initItemCounts() {
        itemCounts = new int[6];
        itemHints = new int[6];
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = 0;
            itemHints[i] = 0;
        }
    }

    /**
     * One large button for the gift scene.
     */
    private static void layoutIntroButton() {
        short[][] rects = {{240, 300, 260, 100, 0}};
        for (int i = 0; i < rects.length; i++) {
            GameController.buttons[i].set(i, rects[i][0], rects[i][1], rects[i][2], rects[i][3], 0);
        }
    }

    /**
     * Handles the teach kind 12 button. Step 0 marks every uncollected coin as collected and moves
     * button 1; step 1 uses item 2 through useItem and ends the tutorial. Each call then resets
     * the fade and advances the step.
     */
    private static void onTakeCardTeach() {
        switch (teachIndex) {
            case 0:
                // Every coin still on the field is taken at once, whatever its distance.
                for (int i = drops.size() - 1; i >= 0; i--) {
                    if (!((Coin) drops.elementAt(i)).collected) {
                        ((Coin) drops.elementAt(i)).collected = true;
                        ((Coin) drops.elementAt(i)).fadeTimer = 0;
                        System.out.println("\u6536\u53d6\u602a\u4e22\u4e0b\u7684\u5361\u7247");
                    }
                }
                GameController.buttons[1].set(1, 311, 419, 60, 60, 0);
                buildMenuOpen = false;
                break;
            case 1:
                // An exception from useItem is printed, and the tutorial still ends below.
                try {
                    System.out.println("\u4f7f\u7528\u53d8\u8eab\u5361");
                    selectedItem = 2;
                    useItem();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                teachActive = false;
                break;
            default:
                break;
        }
        teachFade = 0;
        teachTicks = 0;
        teachIndex++;
        System.out.println("takeCardButtonReleased teachIndex = " + teachIndex);
    }

    /**
     * Handles the teach kind 3 button: it opens the shop, picks item 0, grants one and finally
     * starts teach kind 15. Each call advances teachIndex; step 1 has no action here, and scene 21
     * also advances it once the shop reaches phase 3.
     */
    private static void onShopTeach() {
        System.out.println("Rank teachShopButtonReleased teachIndex:" + teachIndex);
        switch (teachIndex) {
            // Opens the shop like enterShop, but pauses through paused instead of shopPaused and
            // places only buttons 3 and 4.
            case 0: {
                Button.initButtons();
                SoundManager.playEffect(SoundManager.effectFiles[6]);
                paused = true;
                SoundManager.pauseMusic();
                shopTicks = 0;
                selectedItem = -1;
                shopPhase = 0;
                shopScale = 0.0001F;
                short[][] rects = {{690, 22, 115, 46, 0}, {610, 400, 115, 46, 0}};
                for (int i = 0; i < rects.length; i++) {
                    GameController.buttons[i + 3].set(i + 3, rects[i][0], rects[i][1], rects[i][2], rects[i][3], 0);
                }
                GameUi.initDragWindow(4, 0, 6, 218, 275, 80, 3);
                break;
            }
            case 2:
                SoundManager.playEffect(SoundManager.effectFiles[2]);
                selectedItem = 0;
                GameController.buttons[1].set(1, 610, 400, 115, 46, 0);
                break;
            case 3:
                SoundManager.playEffect(SoundManager.effectFiles[2]);
                GameController.buttons[1].set(1, 700, 12, 115, 46, 0);
                itemCounts[0]++;
                // On stage 1 every hint counter rises, which makes the item bar show; this stops
                // once itemHints[0] has passed 98.
                if (GameController.stageIndex == 1 && itemHints[0] <= 98) {
                    for (int i = 0; i < itemHints.length; i++) {
                        itemHints[i]++;
                    }
                }
                SoundManager.playEffect(SoundManager.effectFiles[6]);
                break;
            // Ends the shop tutorial and chains straight into teach kind 15 at position 0.
            case 4:
                GameScreen.closeScene();
                SoundManager.playEffect(SoundManager.effectFiles[6]);
                teachTicks = 0;
                animTick = 0;
                startTeach(15, 0);
                SoundManager.playEffect(SoundManager.effectFiles[2]);
                break;
            default:
                break;
        }
        teachIndex++;
    }

    /**
     * Button 0 covers a 780 by 480 area, so any tap lands on it in the target scenes.
     */
    private static void layoutFullScreenButton() {
        GameController.buttons[0].set(0, 0, 0, 780, 480, 0);
    }

    /**
     * Scene 25: during the first 20 frames the prompt grows over 5 frames, drawn only at teach
     * step 2; after that every tile canPlaceRandom accepts gets a marker that grows over 5 frames
     * and alternates between two frames every 3.
     */
    private static void drawRandomTargets() {
        if (animTick < 20) {
            int step = Math.min(animTick, 5);
            int alpha = DrawTools.fadeTable[step * 30 / 5];
            float scale = step / 5.0F;
            if (teachIndex == 2) {
                DrawTools.drawImage(4, 71, 400, 240, alpha, scale, scale, (byte) 4, (byte) 0, 3000, null);
            }
        } else {
            float scale = Math.min(animTick - 20, 5) / 5.0F + 0.01F;
            // Tiles are sampled over one screen starting at 0, without the scroll.
            for (int px = 0; px < GameMap.screenWidth; px = GameMap.tileWidth + px) {
                for (int py = 0; py < GameMap.screenHeight; py = GameMap.tileHeight + py) {
                    int tileX = GameMap.centerX(px);
                    int tileY = GameMap.centerY(py);
                    if (canPlaceRandom(tileX, tileY)) {
                        DrawTools.drawTargetMarker(tileX, tileY, GameScreen.frame / 3 % 2 == 0 ? 0 : 60, scale, scale, 999);
                    }
                }
            }
        }
        animTick++;
    }

    /**
     * Scene 8: ten coins leave 4 frames apart and each flies 20 frames from (400, 240) to (60,
     * 460). A coin adds 100 gold when it arrives, 1000 in all; once the last one passes its 20th
     * frame, at coinTick 57, the scene closes and play resumes.
     */
    private static void drawCoinGain() {
        for (int i = 0; i < 10; i++) {
            int left = coinTick - i * 4;
            if (i == 9 && left > 20) {
                GameScreen.closeScene();
                resume();
                return;
            }
            if (left <= 20 && left >= 0) {
                if (left == 20) {
                    SoundManager.playEffect(SoundManager.effectFiles[17]);
                    gold += 100;
                }
                int coinX = (20 - left) * 340 / 20 + 60;
                int coinY = (20 - left) * -220 / 20 + 460;
                int alpha = DrawTools.fadeTable[(20 - left) * 30 / 20];
                DrawTools.drawImageAlpha(0, 51, coinX, coinY, alpha, (byte) 3, (byte) 0, 3000);
                DrawTools.drawDigits(100, 2, coinX, coinY + 10, -1, alpha, (byte) 3, 3000);
            }
        }
        coinTick++;
    }

    /**
     * Scene 27: after the same 20-frame prompt, marks each level 2 tower, the ones item 0 can
     * upgrade.
     */
    private static void drawGoldTargets() {
        if (animTick < 20) {
            int step = Math.min(animTick, 5);
            float scale;
            DrawTools.drawImage(4, 71, 400, 240, DrawTools.fadeTable[step * 30 / 5], scale = step / 5.0F, scale,
                    (byte) 4, (byte) 0, 3000, null);
        } else {
            float scale = Math.min(animTick - 20, 5) / 5.0F + 0.01F;
            for (int i = 0; i < towers.length; i++) {
                if (towers[i] != null && towers[i].sprite.level == 2) {
                    DrawTools.drawTargetMarker(towers[i].sprite.posX, towers[i].sprite.posY,
                            GameScreen.frame / 3 % 2 == 0 ? 0 : 60, scale, scale, 1500);
                }
            }
        }
        animTick++;
    }

    /**
     * Drops the level tables and starts empty bullet and effect lists; the cleared fields are null
     * until the next level loads them, so nothing may read them in between.
     */
    static void clearAll() {
        enemyTypeIds = null;
        enemyNames = null;
        enemyImageIds = null;
        enemyPaths = null;
        towers = null;
        enemies = null;
        decks = null;
        bullets = new ArrayList<>();
        EffectManager.activeEffects = new Vector<>();
    }

    private static void setShopPhase(byte phase) {
        shopPhase = phase;
        shopTicks = 0;
    }

    /**
     * Opens scene with a transition that later hands over to followScene, 0 for none. step is the
     * offset change per frame, so with fadeSpan 10 a step of 2 slides in over 5 frames.
     */
    private static void switchScene(byte scene, byte followScene, int step, boolean reset) {
        SoundManager.playEffect(SoundManager.effectFiles[6]);
        GameScreen.setScene(scene, reset);
        nextScene = followScene;
        sceneTicks = 0;
        sceneStep = step;
        sceneOffset = -fadeSpan;
    }

    /**
     * Draws the buttons of the given scene at layer 8100: for each listed button id a background
     * and an icon centred on the button, shrunk to 95 percent while pressed and multiplied by the
     * scene's scale.
     */
    public static void drawSceneButtons(int scene) {
        byte[][] iconExtras = new byte[GameController.buttons.length][];
        byte[][] backExtras = new byte[GameController.buttons.length][];
        float scale;
        byte[] backImages;
        byte[] iconImages;
        byte[] buttonIds;
        int alpha;
        switch (scene) {
            // Scene 7 has one button, so its two background entries are the normal and the pressed
            // image.
            case 7:
                buttonIds = new byte[1];
                backImages = new byte[]{20, 70};
                iconImages = null;
                scale = 1.0F;
                alpha = 0;
                break;
            case 11: {
                buttonIds = new byte[]{2, 0, 1, 3, 4};
                iconImages = new byte[]{11, 17, 16, 25, 25};
                backImages = new byte[]{18, 19, 19, -1, -1, 18, 19, 19, -1, -1};
                iconExtras = new byte[5][];
                byte[] musicExtra = new byte[4];
                // Buttons 3 and 4 of the pause menu get extra frame data; its second value is 0
                // while the music or effects are off and 45 otherwise.
                musicExtra[1] = (byte) (SoundManager.musicMuted ? 0 : 45);
                musicExtra[2] = 46;
                musicExtra[3] = 44;
                iconExtras[4] = musicExtra;
                iconExtras[3] = new byte[]{45, (byte) (SoundManager.effectsPaused ? 0 : 45), 46, 44};
                scale = 1.0F;
                alpha = 0;
                break;
            }
            // The win screen's buttons zoom together with the screen.
            case 18:
                buttonIds = new byte[]{0, 1};
                iconImages = new byte[]{11, 16};
                backImages = new byte[]{18, 19, 18, 19};
                scale = uiScale;
                alpha = 0;
                break;
            case 19:
                buttonIds = new byte[]{0, 1};
                iconImages = new byte[]{6, 16};
                backImages = new byte[]{18, 19, 18, 19};
                // The lose screen fades its buttons in with fadeInStep.
                alpha = DrawTools.fadeTable[fadeInStep * 30 / 10];
                scale = 1.0F;
                break;
            case 23:
                // The shop hides its left arrow (button 5) on the first page and its right arrow
                // (button 6) on the last page, taken as dragWindow[7] - 3.
                if (GameUi.dragBaseIndex == 0) {
                    buttonIds = new byte[]{3, 4, 6};
                    backImages = new byte[]{52, 54, 80, 52, 54, 80};
                } else if (GameUi.dragBaseIndex == GameUi.dragWindow[7] - 1 - 2) {
                    buttonIds = new byte[]{3, 4, 5};
                    backImages = new byte[]{52, 54, 81, 52, 54, 81};
                } else {
                    buttonIds = new byte[]{3, 4, 5, 6};
                    backImages = new byte[]{52, 54, 81, 80, 52, 54, 81, 80};
                }
                // The shop buttons share the shop's eased scale.
                scale = shopScale;
                alpha = 0;
                iconImages = null;
                break;
            default:
                scale = 1.0F;
                backImages = null;
                iconImages = null;
                buttonIds = null;
                alpha = 0;
                break;
        }
        if (buttonIds != null) {
            // the second half of an image list holds the pressed variants
            boolean pressedIcons = iconImages != null && iconImages.length == buttonIds.length * 2;
            boolean pressedBacks = backImages != null && backImages.length == buttonIds.length * 2;
            for (int i = 0; i < buttonIds.length; i++) {
                byte id = buttonIds[i];
                boolean pressed = GameController.buttons[id].pressState == 1;
                float buttonScale = (pressed ? 0.95F : 1.0F) * scale;
                short width = GameController.buttons[id].width;
                short height = GameController.buttons[id].height;
                int centerX = GameController.buttons[id].x + width / 2;
                int centerY = GameController.buttons[id].y + height / 2;
                // A -1 in a background list skips that button's background.
                if (backImages != null && backImages[i] != -1) {
                    if (pressed && pressedBacks) {
                        DrawTools.drawCellBytes(4, backImages[buttonIds.length + i], centerX, centerY, alpha, buttonScale,
                                buttonScale, backExtras[i], (byte) 4, (byte) 0, 8100, null);
                    } else {
                        DrawTools.drawCellBytes(4, backImages[i], centerX, centerY, alpha, buttonScale, buttonScale,
                                backExtras[i], (byte) 4, (byte) 0, 8100, null);
                    }
                }
                if (iconImages != null) {
                    if (pressed && pressedIcons) {
                        DrawTools.drawCellBytes(4, iconImages[buttonIds.length + i], centerX, centerY, alpha, buttonScale,
                                buttonScale, iconExtras[i], (byte) 4, (byte) 0, 8100, null);
                    } else {
                        DrawTools.drawCellBytes(4, iconImages[i], centerX, centerY, alpha, buttonScale, buttonScale,
                                iconExtras[i], (byte) 4, (byte) 0, 8100, null);
                    }
                }
            }
        }
    }

    public static void drawCardPanel(int item, int offsetX) {
        if (shopPhase >= 2) {
            int[] delays = {0, 1, 2, 3, 4, 5, 6};
            // delays equals the item index, so each card starts unfolding one tick after the one
            // before; item 2 at shopTicks 4 is at step 2, a vertical scale of about 0.67.
            int step = DrawTools.clamp(shopTicks - delays[item], 0, 3);
            int cardX = offsetX + 188;
            float scaleY = shopPhase == 2 ? step / 3.0F + 0.001F : 1.0F;
            DrawTools.drawImage(11, item == selectedItem ? 2 : 3, cardX, 89, 0, 1.0F, scaleY, (byte) 3, (byte) 0, 8010,
                    null);
        }
        if (shopPhase >= 3) {
            // This also sets shopScale, which the shop buttons read.
            float eased = shopScale = DrawTools.clampScale(shopTicks * 1.0F / shopTextTicks);
            // The count's scale snaps to 1 once shopTicks passes shopTextTicks + 1.
            float textScale = shopTicks > shopTextTicks + 1 ? 1.0F : eased;
            int iconX = offsetX + 171;
            DrawTools.drawCellImage(11, item + 22, iconX + 20, 135, (byte) 3, (byte) 0, 8010);
            int[] rows = {0, 1, 2, 3, 4, 5};
            DrawTools.drawCell(11, 21, iconX, 100, 1, 6, 0, rows[item], (byte) 3, 8010);
            DrawTools.drawSizedCell(itemCounts[item], 11, 13, iconX + 40, 320, -8, textScale, 1.0F, (byte) 4, 8010,
                    null);
            int current = selectedItem;
            // A selection of -1 or past the table draws no description.
            if (current >= 0 && current < itemDescriptions.length) {
                String[] lines = ScriptEval.split(itemDescriptions[current], "|");
                for (int i = 0; i < lines.length; i++) {
                    DrawTools.drawTextStyled(lines[i], 85, i * 30 + 374, (byte) 0, -1, 8900, 22);
                }
            }
        }
    }

    /**
     * Queues one wave row; all three values are narrowed to bytes, so a count above 127 wraps.
     */
    public static void addWave(int typeSlot, int count, int laneSlot) {
        waveQueue.addElement(new byte[]{(byte) typeSlot, (byte) count, (byte) laneSlot});
    }

    /**
     * Builds a tower of type on a tile in the lowest free slot with the given tier. A tower
     * already on the tile blocks the build unless replace is set, in which case it is sold first
     * and its price refunded. Every call ends by starting teach kind 3.
     */
    static void placeTower(int tileX, int tileY, int type, byte tier, boolean replace) {
        // The slot is chosen before any sale, so the sold tower's slot is not the one reused by
        // this call.
        newTowerSlot = freeTowerSlot();
        int centerX = GameMap.centerX(tileX);
        int centerY = GameMap.centerY(tileY);
        int found = 0;
        while (true) {
            if (found >= towers.length) {
                found = -1;
                break;
            }
            // A tile counts as taken when a tower's sprite sits on its centre.
            if (towers[found] != null && towers[found].sprite.posX == centerX && towers[found].sprite.posY == centerY) {
                break;
            }
            found++;
        }
        if (found != -1) {
            if (!replace) {
                return;
            }
            sellTower(found);
        }
        towers[newTowerSlot] = new Tower(newTowerSlot);
        towers[newTowerSlot].applyType(GameController.towerTypes[type]);
        towers[newTowerSlot].setTile(tileX, tileY);
        // createTower rebuilds the slot from the sprite's own position, so the tier is set
        // afterwards, on the rebuilt tower.
        createTower(towers[newTowerSlot].slot, type, towers[newTowerSlot].sprite.posX, towers[newTowerSlot].sprite.posY);
        towers[newTowerSlot].tier = tier;
        EffectManager.addEffect(towers[newTowerSlot].sprite.posX, towers[newTowerSlot].sprite.posY, 18, 0);
        EffectManager.addEffect(towers[newTowerSlot].sprite.posX, towers[newTowerSlot].sprite.posY, 19, 2000);
        startTeach(3, 0);
    }

    /**
     * Replaces whatever is in slot with a fresh tower of type at the given position, so the old
     * tower's tier, selection and target go with it.
     */
    static void createTower(int slot, int type, int tileX, int tileY) {
        towers[slot] = new Tower(slot);
        towers[slot].applyType(GameController.towerTypes[type]);
        towers[slot].setTile(tileX, tileY);
    }

    /**
     * Sizes the per-rank tables to firstRank plus every season's size and unlocks firstRank:
     * firstRank 0 with sizes {12, 12} gives 24 ranks with rank 0 open.
     */
    static void initRoundArrays(int firstRank, short[] seasonSizes) {
        int total = firstRank;
        for (int i = 0; i < seasonSizes.length; i++) {
            total += seasonSizes[i];
        }
        bestStars = new int[total];
        rankUnlocked = new boolean[total];
        rankSeen = new boolean[total];
        rankUnlocked[firstRank] = true;
    }

    /**
     * Only one action waits at a time; a new call replaces one that has not run yet.
     */
    static void waitFor(ScriptRunner action, short arg) {
        pendingAction = action;
        pendingArg = arg;
    }

    /**
     * Shows the cursor hint at the given point for 9 frames.
     */
    static void flashHint(short hintX, short hintY) {
        cursorHintTicks = 9;
        cursorHintX = hintX;
        cursorHintY = hintY;
    }

    /**
     * Reads one level header through the script tables and resets the per-level state; numeric
     * values are narrowed to short or byte as they are stored.
     */
    public static void loadLevelHeader(short[] header) {
        rankNumber = (byte) ScriptEval.resolveValue(header[0], SceneLoader.dataTable, SceneLoader.valueTable);
        levelName = ScriptEval.resolveText(header[1], SceneLoader.dataTable);
        mapTheme = ScriptEval.resolveText(header[2], SceneLoader.dataTable);
        // mapNumber becomes the header number minus one, padded to two digits: 5 becomes "04" and
        // 12 becomes "11".
        int number = Integer.parseInt(mapNumber = ScriptEval.resolveText(header[3], SceneLoader.dataTable));
        // Boss flags and the kind 15 teach flag start clear for each level.
        Enemy.bossActive = false;
        Enemy.bossTriggered = false;
        teachUpgradeDone = false;
        if (number - 1 < 10) {
            mapNumber = "0" + String.valueOf(number - 1);
        } else {
            mapNumber = String.valueOf(number - 1);
        }
        mapStyle = (byte) ScriptEval.resolveValue(header[4], SceneLoader.dataTable, SceneLoader.valueTable);
        bgmIndex = (byte) ScriptEval.resolveValue(header[5], SceneLoader.dataTable, SceneLoader.valueTable);
        gold = (short) ScriptEval.resolveValue(header[6], SceneLoader.dataTable, SceneLoader.valueTable);
        stageParam = (short) ScriptEval.resolveValue(header[7], SceneLoader.dataTable, SceneLoader.valueTable);
        waveLimit = (short) ScriptEval.resolveValue(header[8], SceneLoader.dataTable, SceneLoader.valueTable);
        // In phase one, maxHp comes from unlockTowerCosts for the stage instead of from the header.
        if (!GameController.isPhaseOne()) {
            maxHp = (short) ScriptEval.resolveValue(header[9], SceneLoader.dataTable, SceneLoader.valueTable);
        } else {
            maxHp = PakLoader.unlockTowerCosts[GameController.stageIndex];
        }
        bonusValue = (short) ScriptEval.resolveValue(header[11], SceneLoader.dataTable, SceneLoader.valueTable);
        deckHpScale = (short) ScriptEval.resolveValue(header[12], SceneLoader.dataTable, SceneLoader.valueTable);
        deckSpeedScale = (short) ScriptEval.resolveValue(header[13], SceneLoader.dataTable, SceneLoader.valueTable);
        if (GameController.isPhaseZero()) {
            unlockRanks = new short[]{(short) (GameController.stageIndex + 1)};
        } else {
            unlockRanks = new short[0];
        }
        GameController.prepareLevel();
        // The round starts at full health with a fresh drain timer and no passed waves.
        hp = maxHp;
        lifeTimer = 24;
        wavesPassed = 0;
    }

    /**
     * Draws the build menu at (left, top) with menuScale; affordable types use the icon's own row
     * and unaffordable ones the row 3 further on.
     */
    private static void drawTowerMenu(short[] slots, int left, int top) {
        for (int i = 0; i < slots.length; i++) {
            // Index i sits in column i % 3 and row i / 3, so cell 4 is centred at (left + 90, top
            // + 90).
            int cellX = i % menuColumns * menuCellSize + menuCellSize / 2;
            int cellY = i / menuColumns * menuCellSize + menuCellSize / 2;
            if (slots[i] == -1) {
                DrawTools.drawTargetMarker(buildTileX, buildTileY, GameScreen.frame / 3 % 2 == 0 ? 0 : 60, menuScale,
                        menuScale, 999);
            } else {
                boolean affordable = gold >= GameController.towerTypes[slots[i]].cost;
                byte[] icon = GameController.towerTypes[slots[i]].spriteLayout;
                float scale = menuScale;
                DrawTools.drawFrame(0, 25, left + cellX, top + cellY, 5, 6, icon[0],
                        affordable ? (int) icon[1] : icon[1] + 3, scale, scale, (byte) 4, 5000, null);
            }
        }
        // The zoom runs 0.1, 0.3, 0.5, 0.7, 0.9, 1.1 and is then set to 1.0, so it overshoots for
        // one frame.
        if (menuScale < 1.0F) {
            menuScale = (float) (menuScale + 0.2);
        } else {
            menuScale = 1.0F;
        }
    }

    /**
     * Fills the three parallel type tables from script references, one row per type slot; the
     * table's length sets their size.
     */
    public static void loadEnemyTypes(short[][] table) {
        int length = table.length;
        System.out.println("len:" + length + "\u521d\u59cb\u5316\u654c\u4eba\u6570\u636e");
        enemyTypeIds = new short[length];
        enemyNames = new String[length];
        enemyImageIds = new String[length];
        for (int i = 0; i < length; i++) {
            enemyTypeIds[i] = (short) ScriptEval.resolveValue(table[i][0], SceneLoader.dataTable, SceneLoader.valueTable);
            enemyNames[i] = ScriptEval.resolveText(table[i][1], SceneLoader.dataTable);
            enemyImageIds[i] = ScriptEval.resolveText(table[i][2], SceneLoader.dataTable);
        }
    }

    /**
     * Builds one deck per placement row of type, x, y and flip, taking image, layer, offset and
     * size from the image row that matches the type. A null placement table leaves decks as it
     * was.
     */
    static void loadDecks(short[][] placements, short[][] images) {
        if (placements != null) {
            decks = new Spawner[placements.length];
            for (int i = 0; i < decks.length; i++) {
                decks[i] = new Spawner();
                decks[i].typeId = placements[i][0];
                decks[i].posX = placements[i][1];
                decks[i].posY = placements[i][2];
                decks[i].flip = (byte) placements[i][3];
                int imageIndex = GameMap.imageIndexOf(decks[i].typeId);
                decks[i].imageIndex = imageIndex;
                decks[i].imageId = images[imageIndex][1];
                decks[i].layer = GameMap.layerFor(images[imageIndex][2], decks[i].posY);
                decks[i].offsetX = images[imageIndex][3];
                decks[i].offsetY = images[imageIndex][4];
                decks[i].width = images[imageIndex][5];
                decks[i].height = images[imageIndex][6];
                Spawner deck = decks[i];
                deck.index = i;
                // posY is the deck's bottom edge, so its centre lies half a height above it; the
                // targeting radius is half its width.
                deck.centerX = deck.posX + deck.width / 2;
                deck.centerY = deck.posY - deck.height / 2;
                deck.radius = deck.width / 2;
                deck.active = true;
                // A type past the known deck types keeps the default hp, reward and drops.
                int type = deck.typeId;
                if (type >= GameController.deckTypes.length) {
                    System.out.println("Deck[initDeckProperty]:no info ! type = " + type);
                } else {
                    // Hp scales the type's hp by deckHpScale percent: scale 150 on a 200 hp type
                    // gives 300, stored as both hp and maxHp.
                    deck.maxHp = deck.hp = (deckHpScale <= 0 ? (short) 100 : deckHpScale)
                            * GameController.deckTypes[type].hp / 100;
                    deck.reward = GameController.deckTypes[type].reward;
                    deck.typeIds = GameController.deckTypes[type].typeIds;
                    deck.spawnChance = GameController.deckTypes[type].spawnChance;
                }
            }
        }
    }

    /**
     * Rebuilds every tower below level 3 as type upgradeType / 4 * 4 + 3, the last type of its
     * group of four; upgradeType 9 becomes 11. Each upgraded tower plays the upgrade sound and
     * effects.
     */
    private static void upgradeAllTowers() {
        for (int i = 0; i < towers.length; i++) {
            if (towers[i] != null && towers[i].sprite.level != 3) {
                SoundManager.playEffect(SoundManager.effectFiles[28]);
                createTower(towers[i].slot, towers[i].upgradeType / 4 * 4 + 3, towers[i].sprite.posX,
                        towers[i].sprite.posY);
                EffectManager.addEffect(towers[i].sprite.posX, towers[i].sprite.posY, 18, 0);
                EffectManager.addEffect(towers[i].sprite.posX, towers[i].sprite.posY, 27, 2000);
                GameUi.towerUpgrading = false;
                GameUi.towerDragging = false;
            }
        }
        SoundManager.playEffect(SoundManager.effectFiles[9]);
    }

    /**
     * Places nine fixed (x, y, type) towers at tier 0, skipping tiles already taken.
     */
    private static void placeDemoTowers() {
        int[][] demo = {{150, 150, 24}, {210, 390, 12}, {270, 390, 32}, {330, 90, 28}, {330, 390, 24}, {450, 210, 8},
                {450, 270, 36}, {510, 390, 12}, {570, 150, 44}};
        for (int i = 0; i < demo.length; i++) {
            placeTower(demo[i][0], demo[i][1], demo[i][2], (byte) 0, false);
        }
    }

    /**
     * True when any tower is at level 0 or 1, the ones item 4 can upgrade.
     */
    private static boolean hasUpgradableTower() {
        for (int i = 0; i < towers.length; i++) {
            if (towers[i] != null && towers[i].sprite.level <= 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scene 28: like scene 27, but marks towers at level 0 or 1.
     */
    private static void drawUpgradeTargets() {
        if (animTick < 20) {
            int step = Math.min(animTick, 5);
            float scale;
            DrawTools.drawImage(4, 71, 400, 240, DrawTools.fadeTable[step * 30 / 5], scale = step / 5.0F, scale,
                    (byte) 4, (byte) 0, 3000, null);
        } else {
            float scale = Math.min(animTick - 20, 5) / 5.0F + 0.01F;
            for (int i = 0; i < towers.length; i++) {
                if (towers[i] != null && towers[i].sprite.level <= 1) {
                    DrawTools.drawTargetMarker(towers[i].sprite.posX, towers[i].sprite.posY,
                            GameScreen.frame / 3 % 2 == 0 ? 0 : 60, scale, scale, 1500);
                }
            }
        }
        animTick++;
    }

    /**
     * Fills towerTypes with each type index whose markedCells entry is exactly 1, checking every
     * fourth index, then appends the -1 sentinel; returns the count without it. initLevel's image
     * list instead takes any nonzero entry.
     */
    private static int countSoldierTypes() {
        ArrayList types = new ArrayList<>();
        for (int i = 0; i < GameController.markedCells.length; i += 4, i = (short) i) {
            if (GameController.markedCells[i] == 1) {
                types.add(Short.valueOf((short) i));
            }
        }
        types.add(Short.valueOf((short) -1));
        towerTypes = new short[types.size()];
        for (int i = 0; i < towerTypes.length; i++) {
            towerTypes[i] = (Short) types.get(i);
        }
        int count = 0;
        for (int i = 0; i < towerTypes.length; i++) {
            if (towerTypes[i] != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Queues four consecutive bullet image ids per variant, for defaultTowerType, every marked
     * type and every deck candidate type, skipping duplicates, then loads image group 28.
     */
    private static void loadTowerImages() {
        Vector imageIds = new Vector<>();
        byte group = GameController.towerTypes[defaultTowerType].variant;
        int image;
        int first = image = GameController.bulletTypes[group].imageIndex;
        for (; image < first + 4; image++) {
            if (!imageIds.contains(new StringBuilder(String.valueOf(image)).toString())) {
                imageIds.addElement(new StringBuilder(String.valueOf(image)).toString());
            }
        }
        for (int i = 0; i < GameController.markedCells.length; i += 4) {
            if (GameController.markedCells[i] != 0) {
                byte typeGroup = GameController.towerTypes[i].variant;
                for (int j = 0; j < 4; j++) {
                    String name = "" + (GameController.bulletTypes[typeGroup].imageIndex + j);
                    if (!imageIds.contains(name)) {
                        imageIds.addElement(name);
                    }
                }
            }
        }
        for (int i = 0; i < decks.length; i++) {
            ArrayList candidates = decks[i].collectCandidates();
            for (int j = 0; j < candidates.size(); j++) {
                byte typeGroup = GameController.towerTypes[((Integer) candidates.get(j)).intValue()].variant;
                int typeImage;
                int typeFirst = typeImage = GameController.bulletTypes[typeGroup].imageIndex;
                for (; typeImage < typeFirst + 4; typeImage++) {
                    if (!imageIds.contains(new StringBuilder(String.valueOf(typeImage)).toString())) {
                        imageIds.addElement(new StringBuilder(String.valueOf(typeImage)).toString());
                    }
                }
            }
        }
        imageIds.copyInto(new String[imageIds.size()]);
        DrawTools.loadGroupSafe(28);
    }

    /**
     * True only when every enemy is at action -2; an empty array counts as true.
     */
    private static boolean allEnemiesGone() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].monster.action != -2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws the bottom bar with gold, item icons and counts. On stage 1 nothing past the gold
     * shows while itemHints[2] is 0, and only item 2 shows until itemHints[0] is set.
     */
    private static void drawItemBar() {
        DrawTools.drawCellImage(0, 74, 0, 480, (byte) 2, (byte) 0, 3000);
        DrawTools.drawCellPart(gold, 0, 67, 450, -3, (byte) 1, 3000);
        GameUi.updateButtons(3000);
        // Icons go one per 64 px from x 182, each drawing the row this table maps to its position.
        int[] iconRows = {3, 0, 1, 2, 4, 5};
        if (GameController.stageIndex == 1) {
            if (itemHints[2] == 0) {
                return;
            }
            DrawTools.drawCell(0, 77, 310, 480, 6, 1, iconRows[2], 0, (byte) 2, 3000);
            DrawTools.drawDigits(itemCounts[2], 76, 321, 430, -2, 3, (byte) 0, 3010);
            if (itemHints[0] == 0) {
                return;
            }
        }
        for (int i = 0; i < 6; i++) {
            DrawTools.drawCell(0, 77, i * 64 + 182, 480, 6, 1, iconRows[i], 0, (byte) 2, 3000);
        }
        for (int i = 0; i < itemCounts.length; i++) {
            // A reminder flashes over item 1 below 500 gold, item 3 while enemies are on the field
            // and item 5 below 10 hp. It shows during 30 of every 80 frames, and only while
            // PayPoint.stocks[0] is 0.
            if ((i == 1 && gold < 500 || i == 3 && enemiesOnField || i == 5 && hp < 10) && GameScreen.frame % 80 < 30
                    && PayPoint.stocks[0] == 0) {
                DrawTools.drawCell(0, 83, i * 65 + 210, 420, 2, 1, GameScreen.frame / 4 % 2, 0, (byte) 5, 3010);
            }
            DrawTools.drawCellPart(itemCounts[i], 76, i * 65 + 211, 429, -2, (byte) 3, 8000);
        }
    }

    /**
     * Runs when waitWaveClear is set and every enemy is finished; a single unfinished enemy keeps
     * it waiting.
     */
    private static void checkWaveCleared() {
        if (waitWaveClear && enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if (!enemies[i].isFinished()) {
                    return;
                }
            }
            System.out.println("\u672c\u8f6e\u602a\u5168\u90e8\u6b7b\u4ea1");
            enemiesOnField = false;
            for (int i = 0; i < towers.length; i++) {
                // Towers not yet facing 2 go back to idle facing 2.
                if (towers[i] != null && towers[i].sprite.facing != 2) {
                    towers[i].sprite.setAction((byte) -1);
                    towers[i].sprite.facing = 2;
                }
            }
            // The pending action runs before the wait flag is cleared.
            clearPendingAction();
            waitWaveClear = false;
        }
    }

    /**
     * Outside phase one, draws for each route the carrot, the waves-left number at the route's
     * start, and the mood figure, rings and hp bubble at the end of its path. Each pass updates
     * the carrot and turns the rings again, so with several routes they advance several times per
     * frame.
     */
    private void drawCarrot() {
        if (!GameController.isPhaseOne() && routeInfo != null) {
            for (int i = 0; i < routeInfo.length; i++) {
                short[][] path = enemyPaths[routeInfo[i][0]];
                int startX = GameMap.centerX(path[0][0]);
                int startY = GameMap.centerY(path[0][1]);
                int startLayer = startY + 1000;
                if (carrot != null) {
                    // The reaction counts as done when isReady reports action -3 at 8 or action 17
                    // at 9.
                    if (carrotReacting && (carrot.isReady((byte) -3, (byte) 8) || carrot.isReady((byte) 17, (byte) 9))) {
                        carrotReacting = false;
                        clearPendingAction();
                    }
                    carrot.update();
                    carrot.draw(carrot.posY + 1000);
                }
                if (carrot.visible) {
                    int wavesLeft = waveLimit - wavesPassed;
                    int numberY = startY - 8;
                    // -1 means no change animation, so the number is drawn plain.
                    if (rankChangeTicks == -1) {
                        DrawTools.drawNumberFx(wavesLeft, 0, 5, startX, numberY - 5, 10, -3, 0, 0.0F, 0.0F, (byte) 4,
                                startLayer, null);
                    } else {
                        int ticks = rankChangeTicks;
                        int alpha;
                        float scale;
                        // During the change the number grows by 0.2 per frame, to 3.0 at
                        // rankMaxTicks 10, and wavesPassed rises at the peak so the new value
                        // shows as it shrinks back.
                        if (rankChangeTicks > 0) {
                            alpha = DrawTools.fadeTable[rankChangeTicks * 30 / rankMaxTicks];
                            scale = ticks * 0.2F + 1.0F;
                        } else {
                            alpha = 0;
                            scale = 0.0F;
                        }
                        DrawTools.drawNumberFx(wavesLeft, 0, 5, startX, numberY - 5, 10, -3, alpha, scale, scale,
                                (byte) 4, startLayer, null);
                        if (rankChanging) {
                            if (rankChangeTicks < rankMaxTicks) {
                                rankChangeTicks++;
                            } else {
                                rankChanging = false;
                                wavesPassed++;
                            }
                        }
                        if (!rankChanging) {
                            if (rankChangeTicks > 0) {
                                rankChangeTicks--;
                            } else {
                                System.out.println("drawChangeRank finish");
                                rankChangeTicks = -1;
                            }
                        }
                    }
                }
                int endX = GameMap.centerX(path[path.length - 1][0]);
                int endY = GameMap.centerX(path[path.length - 1][1]);
                int mood;
                int frameDelay;
                // Mood from hp: 7 to 9 gives 1, 5 and 6 give 2, 0 to 4 give 3, and anything else,
                // 10 and up included, gives 0 at half the frame rate.
                if (hp >= 7 && hp <= 9) {
                    mood = 1;
                    frameDelay = 2;
                } else if (hp >= 5 && hp <= 6) {
                    mood = 2;
                    frameDelay = 2;
                } else if (hp >= 3 && hp <= 4) {
                    mood = 3;
                    frameDelay = 2;
                } else if (hp >= 0 && hp <= 2) {
                    mood = 3;
                    frameDelay = 2;
                } else {
                    mood = 0;
                    frameDelay = 4;
                }
                // Moods 0 and 1 animate only in the first 48 of every 80 frames; moods 2 and 3
                // animate throughout.
                if ((GameScreen.frame % 80 < 48 || mood >= 2) && GameScreen.frame % frameDelay == 0) {
                    if (++carrotFrame >= carrotFrames[mood].length) {
                        carrotFrame = 0;
                    }
                }
                int orbitY = endY + 7;
                int endLayer = endY + 1000;
                orbitAngleA += 3;
                int[] rotationA = {orbitAngleA, endX, orbitY};
                DrawTools.drawImage(0, 4, rotationA[1], rotationA[2], 0, 0.0F, 0.0F, (byte) 4, (byte) 0, endLayer, rotationA);
                orbitAngleB -= 3;
                int[] rotationB = {orbitAngleB, endX, orbitY};
                DrawTools.drawImage(0, 4, rotationB[1], rotationB[2], 0, 0.0F, 0.0F, (byte) 4, (byte) 0, endLayer, rotationB);
                DrawTools.drawCell(0, 10, endX, endY + GameMap.tileHeight / 2, 3, 4, carrotFrames[mood][carrotFrame], mood,
                        (byte) 5, endY + 1000);
                // The hp bubble hangs above the end tile, never above y 2, and bobs by one pixel
                // over an 8-frame cycle.
                int bubbleY = GameMap.tileHeight / 2 + endY - 60 - 22 + 3;
                int bubbleLayer = endY + 1000;
                int top = Math.max(2, bubbleY);
                byte[] bob = {0, 0, 1, 1, 0, 0, -1, -1};
                DrawTools.drawImage(0, 18, endX, bob[GameScreen.frame % bob.length] + (top - 37), 0, 0.0F, 0.0F,
                        (byte) 3, (byte) 0, bubbleLayer, null);
                DrawTools.drawCellPart(hp, 20, endX + 6, top - 32 + bob[GameScreen.frame % bob.length], 1, (byte) 3,
                        bubbleLayer);
            }
        }
    }

    /**
     * Ends the tower wait once a tower not in action 14 stands on targetTile under the name
     * targetTowerKey, running the action and then clearing the task state.
     */
    private static void checkTowerTask() {
        if (waitTowerBuilt && !building) {
            for (int i = 0; i < towers.length; i++) {
                if (towers[i] != null && towers[i].sprite.action != 14 && towers[i].sprite.posX == targetTile[0]
                        && towers[i].sprite.posY == targetTile[1] && towers[i].name.equals(targetTowerKey)) {
                    clearPendingAction();
                    waitTowerBuilt = false;
                    taskBlocking = false;
                    taskStep = 0;
                    return;
                }
            }
        }
    }

    /**
     * Ends a button wait on the matching release: it closes the build menu, unselects every tower
     * and runs the action.
     */
    private static void checkButtonTask() {
        if (waitButton && Button.lastReleasedId == waitButtonId) {
            waitButton = false;
            taskBlocking = false;
            tileLocked = false;
            buildMenuOpen = false;
            for (int i = 0; i < towers.length; i++) {
                if (towers[i] != null) {
                    towers[i].selected = false;
                }
            }
            selectedTower = -1;
            clearPendingAction();
        }
    }

    /**
     * The order starts as each enemy's own index.
     */
    private static void initEnemyOrder() {
        if (enemies != null) {
            enemyOrder = new int[enemies.length];
            for (int i = 0; i < enemies.length; i++) {
                enemyOrder[i] = enemies[i].index;
            }
        }
    }

    /**
     * Reorders enemyOrder by falling point, then falling distance, then falling index, comparing
     * each position with every later one and swapping when the later enemy ranks higher. Nothing
     * changes while paused.
     */
    private static void sortEnemies() {
        if (!isPaused() && enemies != null) {
            for (int i = 0; i < enemyOrder.length - 1; i++) {
                for (int j = i + 1; j < enemyOrder.length; j++) {
                    Enemy first = enemies[enemyOrder[i]];
                    Enemy second = enemies[enemyOrder[j]];
                    // Swaps when the later enemy has a higher point, the same point and a larger
                    // distance, or both equal and a larger index; an enemy at point 3 with
                    // distance 10 therefore ends before one at point 3 with distance 5.
                    if (first.point <= second.point
                            && (first.point != second.point || first.distance <= second.distance)
                            && (first.point != second.point || first.distance != second.distance
                                    || first.index < second.index)) {
                        int swap = enemyOrder[i];
                        enemyOrder[i] = enemyOrder[j];
                        enemyOrder[j] = swap;
                    }
                }
            }
        }
    }

    /**
     * Removes off-screen bullets and steps the rest, unless paused.
     */
    private static void updateBullets() {
        if (!isPaused()) {
            for (int i = 0; i < bullets.size(); i++) {
                if (((Bullet) bullets.get(i)).isOffScreen()) {
                    bullets.remove(i);
                    // Stepping back after a removal keeps the bullet that moved into this index
                    // from being skipped.
                    i--;
                } else {
                    ((Bullet) bullets.get(i)).update();
                }
            }
        }
    }

    private static void drawBullets() {
        for (int i = 0; i < bullets.size(); i++) {
            ((Bullet) bullets.get(i)).draw();
        }
    }

    /**
     * Counts down each deck's hurt flash, runs its status effects, and pays for and resets a deck
     * whose hp reached 0.
     */
    private static void updateDecks() {
        if (decks != null) {
            for (int i = 0; i < decks.length; i++) {
                Spawner deck = decks[i];
                // Hurt timing counts down by speedFactor even while paused, and the hurt frame is
                // cleared once it runs out.
                if (deck.hurtTicks > 0) {
                    deck.hurtTicks -= speedFactor;
                } else if (deck.hurtFrame != 0) {
                    deck.hurtFrame = 0;
                }
                if (!isPaused() && !deck.isDead() && deck.statusEffects != null) {
                    for (int j = 0; j < deck.statusEffects.length; j++) {
                        // Column 1 is the time left and column 2 the interval; only effect 4 deals
                        // damage, column 0 each time the time left crosses a multiple of the
                        // interval. At interval 10 and speedFactor 2 the test % 10 < 2 still
                        // catches each crossing.
                        if (deck.statusEffects[j][1] > 0) {
                            deck.statusEffects[j][1] -= speedFactor;
                            int interval = deck.statusEffects[j][2];
                            switch (j) {
                                case 4:
                                    if (deck.statusEffects[j][1] % interval < speedFactor) {
                                        deck.hp -= deck.statusEffects[j][0];
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // The reward is paid while active is still set. The handlers then run in order:
                // activate, spawnItems, reset.
                if (deck.hp <= 0 && deck.active) {
                    gold += deck.reward;
                    SoundManager.playEffect(SoundManager.effectFiles[3]);
                    deck.activate();
                    deck.spawnItems();
                    deck.reset();
                }
            }
        }
    }

    /**
     * Draws each deck's hp bar, status icons, selection mark, destruction burst and body.
     */
    private static void drawDecks() {
        if (decks != null) {
            for (int i = 0; i < decks.length; i++) {
                Spawner deck = decks[i];
                int barLayer = deck.posY + 1000;
                // hpBarTicks drops by one per frame here, so the bar shows only while it stays
                // positive, and only for a deck that is damaged but alive; the fill is hp * 48 /
                // maxHp, 12 px at 50 of 200.
                if (--deck.hpBarTicks > 0 && deck.active && deck.hp > 0 && deck.hp < deck.maxHp) {
                    DrawTools.drawImageBox(deck.posX + deck.width / 2 - 20, Math.max(0, deck.posY - deck.height - 8), 50, 10,
                            (byte) 0, -16777216, barLayer);
                    DrawTools.drawImageBox(deck.posX + deck.width / 2 - 18, Math.max(2, deck.posY - deck.height - 6),
                            deck.hp * 48 / deck.maxHp, 6, (byte) 0, -16711936, barLayer);
                }
                if (!deck.isDead() && deck.statusEffects != null) {
                    if (deck.statusEffects[4][1] > 0) {
                        DrawTools.drawCell(0, 15, deck.centerX, deck.centerY - 10, 6, 1, GameScreen.frame % 6, 0, (byte) 4,
                                deck.posY + 1000);
                    }
                    for (int j = 0; j < deck.statusEffects.length; j++) {
                        if (deck.statusEffects[j][1] > 0) {
                            switch (j) {
                                case 2:
                                    DrawTools.drawCell(0, 17, deck.centerX, deck.centerY, 1, 2, 0, GameScreen.frame / 3 % 2,
                                            (byte) 4, deck.posY + 1000);
                                    break;
                                case 3:
                                case 4:
                                    DrawTools.drawCell(0, 15, deck.centerX, deck.centerY - 10, 6, 1, GameScreen.frame % 6,
                                            0, (byte) 4, deck.posY + 1000);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                if (deck.active && deck.isSelected()) {
                    // The mark rises 10 px further while the hp bar shows and never goes above the
                    // top of the view.
                    int markY = Math.max(deck.posY - deck.height - (deck.hpBarTicks > 0 ? 27 : 17), GameMap.scrollY);
                    DrawTools.drawCell(0, 23, deck.posX + deck.width / 2, markY, 4, 1, GameScreen.frame / 3 % 4, 0,
                            (byte) 3, 3000);
                }
                int burstLayer = deck.posY + 2000;
                // The burst plays up to burstFrames frames of an 84 px strip and fades from tick
                // 5, showing the reward above it when the deck is finished; past burstDuration it
                // stops at -1.
                if (deck.burstTicks != -1) {
                    if (deck.burstTicks > deck.burstDuration) {
                        deck.burstTicks = -1;
                    } else {
                        int alpha;
                        if (deck.burstTicks >= 5) {
                            alpha = DrawTools.fadeTable[(deck.burstDuration - deck.burstTicks) * 30 / (deck.burstDuration - 5)];
                        } else {
                            alpha = 0;
                        }
                        int frame = Math.min(deck.burstFrames, deck.burstTicks);
                        DrawTools.drawRegion(50, deck.centerX, deck.centerY, frame * 84, 0, 84, 84, alpha, (byte) 4,
                                burstLayer);
                        if (deck.finished) {
                            int reward = deck.reward;
                            int rewardX = deck.centerX;
                            int rewardY = Math.max(0, deck.centerY - frame * 5 - 15 - 20);
                            DrawTools.drawImageAlpha(0, 51, rewardX, rewardY, alpha, (byte) 3, (byte) 0, burstLayer);
                            DrawTools.drawDigits(reward, 2, rewardX + 9, rewardY + 7, -1, alpha, (byte) 3, burstLayer);
                        }
                        deck.burstTicks++;
                    }
                }
                // Only active decks draw their body, with hurtFrame as the alpha argument.
                if (deck.active) {
                    DrawTools.drawImageAlpha(2, deck.imageId, deck.posX + deck.offsetX, deck.posY + deck.offsetY,
                            deck.hurtFrame, (byte) 2, deck.flip, deck.layer);
                }
            }
        }
    }

    /**
     * Opens scene 7 for the type with button 0 at its fixed rectangle.
     */
    static void showTowerInfo(int type) {
        infoTowerType = type;
        short[] rect = {330, 408, 130, 60, 0};
        GameController.buttons[0].set(0, rect[0], rect[1], rect[2], rect[3], 0);
        SoundManager.playEffect(SoundManager.effectFiles[29]);
        GameScreen.setScene((byte) 7, true);
    }

    /**
     * Starts tutorial kind at anchor position with step, slide, fade and ticks at 0, lays out
     * buttons for that kind and opens scene 21. The default OK rectangle is 120 by 60, 120 px
     * below the anchor: (180, 360) for position 0.
     */
    public static void startTeach(int kind, int position) {
        teachActive = true;
        teachKind = kind;
        teachPosition = position;
        teachIndex = 0;
        teachSlide = 0;
        teachFade = 0;
        teachTicks = 0;
        short[] anchor = teachPositions[position];
        Button.initButtons();
        int[] rect = new int[5];
        rect[0] = anchor[0];
        rect[1] = anchor[1] + 120;
        rect[2] = 120;
        rect[3] = 60;
        // Button 1 is where the pointer aims; kind 12 makes it the whole screen.
        switch (teachKind) {
            case 0:
                GameController.buttons[1].set(1, 240, 240, 60, 60, 0);
                break;
            case 3:
                GameController.buttons[1].set(1, 600, 300, 60, 60, 0);
                break;
            case 4:
                GameController.buttons[1].set(1, 240, 180, 60, 60, 0);
                break;
            case 6:
                GameController.buttons[0].set(0, rect[0], rect[1], rect[2], rect[3], 0);
                GameController.buttons[1].set(1, 420, 240, 120, 120, 0);
                break;
            case 12:
                GameController.buttons[1].set(1, 0, 0, GameMap.screenWidth, GameMap.screenHeight, 0);
                break;
            case 15:
                GameController.buttons[1].set(1, 480, 60, 60, 60, 0);
                break;
            default:
                GameController.buttons[0].set(0, rect[0], rect[1], rect[2], rect[3], 0);
                break;
        }
        GameScreen.setScene((byte) 21, true);
        SoundManager.playEffect(SoundManager.effectFiles[6]);
        // Opening a tutorial closes the build menu.
        buildMenuOpen = false;
    }

    /**
     * Draws the pointing hand: a four-frame clip stepped every 3 frames, drawn twice with
     * different anchors and flips, plus a finger that swings up to 30 px along the diagonal over
     * 60 frames.
     */
    private static void drawPointer(int pointX, int pointY, int layer) {
        DrawTools.drawClip(15, 47, pointX, pointY, GameMain.frameCount % 12 / 3 * 50, 0, 50, 100, (byte) 7, (byte) 0, layer);
        DrawTools.drawClip(15, 47, pointX, pointY, GameMain.frameCount % 12 / 3 * 50, 0, 50, 100, (byte) 1, (byte) 1, layer);
        int swing = Math.abs(GameScreen.frame % 60 - 30);
        DrawTools.drawCellImage(15, 46, pointX + swing - 10, swing + (pointY - 20), (byte) 0, (byte) 0, layer);
    }

    /**
     * Turns a flat x, y list into path points with +30 in x and -30 in y; an odd trailing value is
     * dropped.
     */
    static void loadPath(int pathIndex, short[] points) {
        int[] dims = {points.length / 2, 2};
        enemyPaths[pathIndex] = (short[][]) Array.newInstance(short.class, dims);
        for (int i = 0; i < enemyPaths[pathIndex].length; i++) {
            enemyPaths[pathIndex][i][0] = (short) (points[i * 2] + 30);
            enemyPaths[pathIndex][i][1] = (short) (points[i * 2 + 1] - 30);
        }
    }

    /**
     * Builds one routeInfo row per path id at point 0 and the path's first point, with the
     * direction of the first segment; a path of one point gets -1. routeSteps then copies
     * direction and start three times per route.
     */
    static void loadRoutes(short[] pathIds) {
        int[] dims = {pathIds.length, 5};
        routeInfo = (short[][]) Array.newInstance(short.class, dims);
        int[] stepDims = {pathIds.length, 3, 3};
        routeSteps = (short[][][]) Array.newInstance(short.class, stepDims);
        for (int i = 0; i < routeInfo.length; i++) {
            routeInfo[i][0] = pathIds[i];
            routeInfo[i][1] = 0;
            routeInfo[i][3] = enemyPaths[routeInfo[i][0]][0][0];
            routeInfo[i][4] = enemyPaths[routeInfo[i][0]][0][1];
            int point = routeInfo[i][1];
            short pathId = routeInfo[i][0];
            short[] target;
            int direction;
            if (point >= enemyPaths[pathId].length - 1) {
                target = routeInfo[i];
                direction = -1;
            } else {
                short fromX = enemyPaths[pathId][point][0];
                short fromY = enemyPaths[pathId][point][1];
                short toX = enemyPaths[pathId][point + 1][0];
                short[][] path = enemyPaths[pathId];
                point++;
                short toY = path[point][1];
                // A vertical segment stores 2 or 0 here and skips the shared store below.
                if (fromX == toX) {
                    routeInfo[i][2] = toY > fromY ? (short) 2 : (short) 0;
                    continue;
                }
                // A diagonal segment stores nothing and keeps the initial 0.
                if (fromY != toY) {
                    continue;
                }
                target = routeInfo[i];
                if (toX > fromX) {
                    direction = 1;
                } else {
                    direction = 3;
                }
            }
            target[2] = (short) direction;
        }
        for (int i = 0; i < routeSteps.length; i++) {
            for (int j = 0; j < routeSteps[i].length; j++) {
                routeSteps[i][j][0] = routeInfo[i][2];
                routeSteps[i][j][1] = routeInfo[i][3];
                routeSteps[i][j][2] = routeInfo[i][4];
            }
        }
    }

    /**
     * Any of the shop pause, the battle pause or a busy PayPoint counts as paused.
     */
    public static boolean isPaused() {
        return shopPaused || paused || PayPoint.busy;
    }

    /**
     * Sets the battle pause only; resumeFromMenu leaves it set and resume clears it.
     */
    public static void pauseBattle() {
        paused = true;
        SoundManager.pauseMusic();
    }

    /**
     * Marks every enemy of wave as held, finding the wave's first index by adding the counts
     * before it: with counts 3 and 2, wave 1 covers indices 3 and 4.
     */
    static void activateWave(int wave) {
        int first = 0;
        for (int i = 0; i < wave; i++) {
            first += waveTable[i][1];
        }
        int end = waveTable[wave][1] + first;
        for (; first < end; first++) {
            enemies[first].held = true;
        }
    }

    /**
     * Spends one of the selected item on a random tower at the tapped tile. A tile canPlaceRandom
     * refuses closes the scene and resumes without spending the item, and randomPlacing stays as
     * it was.
     */
    static void placeRandomTower(int touchX, int touchY) {
        int tileX = GameMap.centerX(touchX);
        int tileY = GameMap.centerY(touchY);
        if (!canPlaceRandom(tileX, tileY)) {
            GameScreen.closeScene();
            resume();
        } else {
            itemCounts[selectedItem]--;
            SoundManager.playEffect(SoundManager.effectFiles[28]);
            newTowerSlot = freeTowerSlot();
            towers[newTowerSlot] = new Tower(newTowerSlot);
            // The random number is rounded down to a multiple of four, the first type of a group:
            // 27 becomes 24.
            int type = DrawTools.randomRange(0, 51) / 4 * 4;
            towers[newTowerSlot].applyType(GameController.towerTypes[type]);
            towers[newTowerSlot].setTile(tileX, tileY);
            GameScreen.closeScene();
            resume();
            randomPlacing = false;
        }
    }

    /**
     * Places a tower of type at each point pair, moved half a tile right and half a tile up to the
     * tile centre.
     */
    static void placeStartTowers(int type, short[] points) {
        int count = points.length / 2;
        for (int i = 0; i < count; i++) {
            newTowerSlot = freeTowerSlot();
            int tileX = points[i * 2] + GameMap.tileWidth / 2;
            int tileY = points[i * 2 + 1] - GameMap.tileHeight / 2;
            createTower(newTowerSlot, type, tileX, tileY);
            EffectManager.addEffect(tileX, tileY, 18, 0);
            EffectManager.addEffect(tileX, tileY, 19, 2000);
        }
    }

    /**
     * Sets the shop pause; resumeFromMenu or resume clears it.
     */
    public static void freezeBattle() {
        shopPaused = true;
        SoundManager.pauseMusic();
    }

    /**
     * Refunds the tower's sell price, starts the sale flash at its position and frees the slot.
     */
    static void sellTower(int slot) {
        SoundManager.playEffect(SoundManager.effectFiles[17]);
        gold += towers[slot].sellPrice;
        int towerX = towers[slot].sprite.posX;
        int towerY = towers[slot].sprite.posY;
        sellFlashTicks = 0;
        sellFlashX = towerX;
        sellFlashY = towerY;
        towers[slot] = null;
        System.out.println("\u5356\u51fa\u690d\u7269,,,,,,,,,");
    }

    /**
     * Turns each level 2 tower on the tapped tile into its upgradeType and closes the scene;
     * useItem charged the item already. During step 2 of teach kind 15 it also records
     * teachUpgradeDone, whether or not a tower matched.
     */
    static void upgradeToGold(int touchX, int touchY) {
        int tileX = GameMap.centerX(touchX);
        int tileY = GameMap.centerY(touchY);
        if (teachKind == 15 && teachIndex == 2) {
            teachUpgradeDone = true;
        }
        for (int i = 0; i < towers.length; i++) {
            if (towers[i] != null && towers[i].sprite.level == 2 && towers[i].sprite.posX == tileX
                    && towers[i].sprite.posY == tileY) {
                SoundManager.playEffect(SoundManager.effectFiles[28]);
                SoundManager.playEffect(SoundManager.effectFiles[9]);
                // The level is set on the old sprite, and createTower then replaces the tower with
                // one built from upgradeType.
                towers[i].sprite.level = 3;
                createTower(towers[i].slot, towers[i].upgradeType, towers[i].sprite.posX, towers[i].sprite.posY);
                System.out.println("\u5347\u5230\u7b2c\u56db\u7ea7");
                EffectManager.addEffect(towers[i].sprite.posX, towers[i].sprite.posY, 18, 0);
                EffectManager.addEffect(towers[i].sprite.posX, towers[i].sprite.posY, 27, 2000);
                GameScreen.closeScene();
                resume();
            }
        }
    }

    /**
     * Draws the three empty star slots and, once spinTicks passes 10, reveals up to count stars 12
     * steps apart. A star drops in at scales 3 and 2 on its first two steps and bursts with an
     * effect and a 4-frame shake on the third; star 1 does this at spinStep 13 to 15.
     */
    private static void drawStars(int count) {
        int[][] spots = {{305, 100}, {405, 100}, {505, 100}};
        for (int i = 0; i < spots.length; i++) {
            DrawTools.drawImageFx(4, 13, spots[i][0], spots[i][1], 0, uiScale, uiScale, (byte) 4, (byte) 0, 5002, null,
                    null);
        }
        if (spinTicks > 10) {
            for (int i = 0; i < count && spinStep > i * 12; i++) {
                float[] shake;
                int fade;
                float scale;
                if (spinStep >= i * 12 + 12 - 9) {
                    if (spinStep == i * 12 + 12 - 9) {
                        EffectManager.addEffect(spots[i][0], spots[i][1], 10, 5001);
                        GameController.shakeFrames = 4;
                    }
                    shake = null;
                    fade = 30;
                    scale = 0.0F;
                } else {
                    int left = 12 - spinStep % 12 - 9;
                    fade = (12 - left) * 30 / 12;
                    shake = new float[]{left * 0.1F, -left * 0.1F, 2.0F};
                    scale = left * 3.0F / 3.0F + 1.0F;
                }
                DrawTools.drawImageFx(4, i + 1 <= count ? 14 : 13, spots[i][0], spots[i][1], DrawTools.fadeTable[fade],
                        scale, scale, (byte) 4, (byte) 0, 5002, null, shake);
            }
            spinStep++;
        }
    }

    /**
     * Upgrades each level 0 or 1 tower on the tapped tile: a level 1 tower becomes its upgradeType
     * and a level 0 tower upgradeType + 1. useItem charged the item already.
     */
    static void upgradeTowerAt(int touchX, int touchY) {
        int tileX = GameMap.centerX(touchX);
        int tileY = GameMap.centerY(touchY);
        for (int i = 0; i < towers.length; i++) {
            if (towers[i] != null && towers[i].sprite.level <= 1 && towers[i].sprite.posX == tileX
                    && towers[i].sprite.posY == tileY) {
                SoundManager.playEffect(SoundManager.effectFiles[28]);
                createTower(towers[i].slot, towers[i].sprite.level == 1 ? (int) towers[i].upgradeType
                        : towers[i].upgradeType + 1, towers[i].sprite.posX, towers[i].sprite.posY);
                System.out.println("\u5347\u5230\u7b2c3\u7ea7tower[i].upgrade:" + (int) towers[i].upgradeType);
                EffectManager.addEffect(towers[i].sprite.posX, towers[i].sprite.posY, 18, 0);
                EffectManager.addEffect(towers[i].sprite.posX, towers[i].sprite.posY, 19, 2000);
                GameScreen.closeScene();
                resume();
            }
        }
    }

    /**
     * Clears only shopPaused; a paused flag set by pauseBattle() stays.
     */
    public static boolean resumeFromMenu() {
        if (PayPoint.busy) {
            return false;
        }
        shopPaused = false;
        SoundManager.playMusic();
        return true;
    }

    /**
     * Marks every enemy of wave as looping, over the same index range activateWave uses.
     */
    private static void refreshWave(int wave) {
        System.out.println("refresh wave = " + wave);
        int first = 0;
        for (int i = 0; i < wave; i++) {
            first += waveTable[i][1];
        }
        int end = waveTable[wave][1] + first;
        for (; first < end; first++) {
            enemies[first].looping = true;
        }
    }

    /**
     * Builds newTowerLevel on the remembered tile only when the tap hits the build menu. Gold is
     * charged after the tower exists and is floored at 0.
     */
    static void buildTower(int touchX, int touchY) {
        // Touches are in screen space, so the scroll is added before the menu hit test.
        if (GameUi.hitBuildMenu(GameMap.scrollX + touchX, GameMap.scrollY + touchY)) {
            createTower(newTowerSlot = freeTowerSlot(), newTowerLevel, buildTileX, buildTileY);
            EffectManager.addEffect(buildTileX, buildTileY, 18, 0);
            EffectManager.addEffect(buildTileX, buildTileY, 19, 2000);
            gold -= towers[newTowerSlot].cost;
            SoundManager.playEffect(SoundManager.effectFiles[28]);
            if (gold < 0) {
                gold = 0;
            }
            building = false;
            buildMenuOpen = false;
        }
    }

    /**
     * Lifts both pauses and restarts the music, unless PayPoint.busy, in which case nothing
     * changes and it returns false.
     */
    public static boolean resume() {
        if (PayPoint.busy) {
            return false;
        }
        paused = false;
        shopPaused = false;
        SoundManager.playMusic();
        return true;
    }

    /**
     * With fewer than two waves the threshold is 0, so no later wave exists to release; otherwise
     * it is the wave's own count.
     */
    private static int enemyMinForWave(int wave) {
        byte min;
        if (waveTable.length < 2) {
            min = 0;
        } else {
            min = waveTable[wave][1];
            System.out.println("getEnemyMin = " + (int) min);
        }
        return min;
    }

    /**
     * Advances one tick: the script, the camera glide, the towers, wave release, enemies, the
     * sort, decks, screen shake, the wave-clear wait, bullets, the phase-one hp drain and the
     * script waits, in that order.
     */
    public static void update() {
        // The script steps only while the shop pause and PayPoint are idle, hp is left, no system
        // event is pending and no build is under way; the battle pause alone does not stop it.
        if (!shopPaused && !PayPoint.busy && hp > 0 && !GameScreen.hasSystemEvent() && !building && !buildBlocked) {
            SceneLoader.step();
        }
        if (cameraMoving) {
            // The camera moves cameraSpeed px per tick and snaps once closer: a gap of 70 px takes
            // 32, 32, then 6.
            if (Math.abs(cameraTargetX - GameMap.scrollX - cameraHalfW) > cameraSpeed) {
                if (cameraTargetX - GameMap.scrollX - cameraHalfW >= cameraSpeed) {
                    GameMap.scrollX += cameraSpeed;
                } else {
                    GameMap.scrollX -= cameraSpeed;
                }
            } else {
                GameMap.scrollX = (short) (cameraTargetX - cameraHalfW);
            }
            // Each axis is then clamped as in clampCamera.
            GameMap.scrollX = (short) Math.max(GameMap.scrollX, 0);
            if (GameMap.mapPixelWidth >= GameMap.screenWidth) {
                GameMap.scrollX = (short) Math.min(GameMap.scrollX, GameMap.mapPixelWidth - GameMap.screenWidth);
            } else {
                GameMap.scrollX = (GameMap.mapPixelWidth - GameMap.screenWidth) / 2;
            }
            if (Math.abs(cameraTargetY - GameMap.scrollY - cameraHalfH) > cameraSpeed) {
                if (cameraTargetY - GameMap.scrollY - cameraHalfH >= cameraSpeed) {
                    GameMap.scrollY += cameraSpeed;
                } else {
                    GameMap.scrollY -= cameraSpeed;
                }
            } else {
                GameMap.scrollY = (short) (cameraTargetY - cameraHalfH);
            }
            GameMap.scrollY = (short) Math.max(GameMap.scrollY, 0);
            if (GameMap.mapPixelHeight >= GameMap.screenHeight) {
                GameMap.scrollY = (short) Math.min(GameMap.scrollY, GameMap.mapPixelHeight - GameMap.screenHeight);
            } else {
                GameMap.scrollY = (GameMap.mapPixelHeight - GameMap.screenHeight) / 2;
            }
            // The goal is the clamped target; once both axes reach it the glide stops and runs the
            // pending action.
            if (cameraMoving) {
                short clampedX = (short) Math.max((short) (cameraTargetX - cameraHalfW), 0);
                int goalX = GameMap.mapPixelWidth >= GameMap.screenWidth
                        ? (int) (short) Math.min(clampedX, GameMap.mapPixelWidth - GameMap.screenWidth)
                        : (short) (GameMap.mapPixelWidth - GameMap.screenWidth) / 2;
                short clampedY = (short) Math.max((short) (cameraTargetY - cameraHalfH), 0);
                int goalY = GameMap.mapPixelHeight > GameMap.screenHeight
                        ? (int) (short) Math.min(clampedY, GameMap.mapPixelHeight - GameMap.screenHeight)
                        : (GameMap.mapPixelHeight - GameMap.screenHeight) / 2;
                if (GameMap.scrollX == goalX && GameMap.scrollY == goalY) {
                    cameraMoving = false;
                    clearPendingAction();
                }
            }
        }
        for (int i = 0; i < towers.length; i++) {
            if (towers[i] != null) {
                Tower tower = towers[i];
                if (!isPaused()) {
                    // A deck target that died, or an enemy target that finished, returns the tower
                    // to idle without a target.
                    if (tower.targetsDecks()) {
                        if (decks[tower.targetIndex].isDead()) {
                            tower.sprite.setAction((byte) -1);
                            tower.targetIndex = -1;
                        }
                    } else if (tower.targetsEnemies() && enemies[tower.targetIndex].isFinished()) {
                        tower.sprite.setAction((byte) -1);
                        tower.targetIndex = -1;
                    }
                    // a target picked by the player comes first
                    boolean deckFocused;
                    if (!(selectedTargetKind == 2 && selectedTarget >= 0)) {
                        deckFocused = false;
                    } else {
                        Spawner deck = decks[selectedTarget];
                        if (!(deck.active && !deck.isDead())) {
                            selectedTargetKind = 0;
                            selectedTarget = -1;
                            deckFocused = false;
                        } else if (!Tower.inRange(decks[selectedTarget].centerX, decks[selectedTarget].centerY,
                                tower.sprite.posX, tower.sprite.posY, tower.range, decks[selectedTarget].radius)) {
                            deckFocused = false;
                        } else {
                            tower.focusTarget((byte) 1);
                            deckFocused = true;
                        }
                    }
                    boolean focused;
                    if (!deckFocused) {
                        boolean enemyFocused;
                        if (!(selectedTargetKind == 1 && selectedTarget >= 0)) {
                            enemyFocused = false;
                        } else if (!Tower.isTargetable(enemies[selectedTarget])) {
                            selectedTargetKind = 0;
                            selectedTarget = -1;
                            enemyFocused = false;
                        } else if (!Tower.inRange(enemies[selectedTarget].monster.posX, enemies[selectedTarget].monster.posY,
                                tower.sprite.posX, tower.sprite.posY, tower.range, Enemy.hitRadius)) {
                            enemyFocused = false;
                        } else {
                            tower.focusTarget((byte) 0);
                            enemyFocused = true;
                        }
                        focused = enemyFocused;
                    } else {
                        focused = true;
                    }
                    // Automatic targeting runs only when no player pick applies and the tower is
                    // idle.
                    if (!focused && tower.sprite.action == -1) {
                        if (enemies == null) {
                            tower.targetIndex = -1;
                        } else {
                            boolean found;
                            // Every type but 12 takes the first qualifying enemy in enemyOrder.
                            if (tower.typeId != 12) {
                                int k = 0;
                                while (true) {
                                    if (k >= enemyOrder.length) {
                                        found = false;
                                        break;
                                    }
                                    int candidate = enemyOrder[k];
                                    if (!enemies[candidate].isUntargetable() && Tower.isTargetable(enemies[candidate])
                                            && Tower.inRange(enemies[candidate].monster.posX, enemies[candidate].monster.posY,
                                                    tower.sprite.posX, tower.sprite.posY, tower.range, Enemy.hitRadius)) {
                                        tower.targetIndex = candidate;
                                        tower.mode = 0;
                                        found = true;
                                        break;
                                    }
                                    k++;
                                }
                            } else {
                                // prefers an enemy that is not slowed yet, else the first one in range
                                int k = 0;
                                int fallback = -1;
                                while (true) {
                                    if (k >= enemyOrder.length) {
                                        if (fallback >= 0) {
                                            tower.targetIndex = fallback;
                                            tower.mode = 0;
                                            found = true;
                                            break;
                                        }
                                        found = false;
                                        break;
                                    }
                                    int candidate = enemyOrder[k];
                                    if (!enemies[candidate].isUntargetable() && Tower.isTargetable(enemies[candidate])
                                            && Tower.inRange(enemies[candidate].monster.posX, enemies[candidate].monster.posY,
                                                    tower.sprite.posX, tower.sprite.posY, tower.range, Enemy.hitRadius)) {
                                        fallback = fallback == -1 ? candidate : fallback;
                                        // Effect slot 2 with time left marks an enemy that is
                                        // already slowed.
                                        int[] slow = enemies[candidate].effects[2];
                                        if (slow == null || slow[1] <= 0) {
                                            tower.targetIndex = candidate;
                                            tower.mode = 0;
                                            found = true;
                                            break;
                                        }
                                    }
                                    k++;
                                }
                            }
                            if (!found) {
                                tower.targetIndex = -1;
                            }
                        }
                    }
                    if (tower.targetIndex != -1) {
                        if (tower.targetsDecks()) {
                            tower.sprite.aimAt(decks[tower.targetIndex].centerX, decks[tower.targetIndex].centerY);
                        } else if (tower.targetsEnemies()) {
                            tower.sprite.aimAt(enemies[tower.targetIndex].monster.posX, enemies[tower.targetIndex].monster.posY);
                        }
                    }
                    if (tower.typeId != 61 && tower.typeId != 62) {
                        // shotTimer drops by one per unpaused tick, whatever speedFactor is. An
                        // attack starts only at 0, and shotTimer is reloaded from cooldownFrames() at
                        // that point.
                        if (tower.shotTimer > 0) {
                            tower.shotTimer--;
                        } else if (tower.targetIndex != -1) {
                            Monster turret = tower.sprite;
                            boolean aligned;
                            // Move types 1 and 4 turn before firing and wait until aim[0] equals
                            // targetAngle; other types fire at once.
                            switch (turret.moveType) {
                                case 1:
                                case 4:
                                    if (turret.aim[0] != turret.targetAngle) {
                                        aligned = false;
                                        break;
                                    }
                                default:
                                    aligned = true;
                                    break;
                            }
                            if (aligned && !tower.sprite.isAttacking()) {
                                tower.sprite.setAction((byte) -3);
                                tower.shotTimer = tower.cooldownFrames();
                            }
                        }
                        // finished marks the frame that releases the shot. If the target was lost
                        // in the meantime, the tower returns to action -1 without firing.
                        if (tower.sprite.finished && !isPaused()) {
                            if (tower.targetIndex == -1) {
                                tower.sprite.setAction((byte) -1);
                            } else {
                                if (tower.fireSound != null) {
                                    SoundManager.playEffect(tower.fireSound);
                                }
                                switch (tower.moveType) {
                                    case 3: {
                                        // Move type 3 fires 2, 2, 3 or 5 bullets by tier over 30 -
                                        // 5 * tier: tier 3 gives 5 bullets over 15.
                                        Bullet.spawnSpread(tower, (new byte[]{2, 2, 3, 5})[tower.tier], 30 - tower.tier * 5);
                                        break;
                                    }
                                    case 4: {
                                        // Move type 4 also loops a flame effect at the barrel
                                        // offset, turned half a circle from the aim: aim 90 gives
                                        // 270.
                                        int effect = tower.tier == 0 ? 24 : 25;
                                        int angle;
                                        if (tower.sprite.aim == null) {
                                            angle = 0;
                                        } else {
                                            angle = tower.sprite.aim[0];
                                        }
                                        int[] offset = DrawTools.polarOffset(angle, tower.textureIndex);
                                        angle += 180;
                                        int flameAngle = angle % 360;
                                        int flameX = tower.sprite.posX + offset[0];
                                        EffectManager.addLoopingEffect(flameX, offset[1] + tower.sprite.posY, effect, flameAngle, 0,
                                                tower.sprite.flip, 2000);
                                        Bullet.spawn(tower);
                                        break;
                                    }
                                    default: {
                                        Bullet.spawn(tower);
                                        break;
                                    }
                                }
                            }
                        }
                        tower.sprite.update();
                    } else {
                        // Type 61 picks up the first uncollected coin in range, sending it from 30
                        // px up and left of the tower, and plays its action when it takes one; it
                        // takes at most one coin per tick.
                        if (tower.typeId == 61) {
                            int d = 0;
                            while (true) {
                                boolean picked;
                                if (d >= drops.size()) {
                                    picked = false;
                                } else {
                                    Coin drop = (Coin) drops.elementAt(d);
                                    if (!Tower.inRange(drop.x, drop.y, tower.sprite.posX, tower.sprite.posY,
                                            tower.range, Enemy.hitRadius) || drop.collected) {
                                        d++;
                                        continue;
                                    }
                                    // Marking the coin collected keeps this tower and others from
                                    // taking it again.
                                    drop.collected = true;
                                    drop.startX = (short) (tower.sprite.posX - 30);
                                    drop.startY = (short) (tower.sprite.posY - 30);
                                    picked = true;
                                }
                                if (picked) {
                                    tower.sprite.setAction((byte) -3);
                                    tower.shotTimer = tower.cooldownFrames();
                                }
                                break;
                            }
                        }
                        // Type 62 sets the buff of every other tower in range to a share of its
                        // damage by tier: 0.2, 0.4, 0.8 or all of it, so damage 50 at tier 1 gives
                        // 20.
                        if (tower.typeId == 62) {
                            for (int k = 0; k < towers.length; k++) {
                                if (towers[k] != null && Tower.inRange(towers[k].sprite.posX, towers[k].sprite.posY,
                                        tower.sprite.posX, tower.sprite.posY, tower.range, Enemy.hitRadius)
                                        && towers[k] != tower) {
                                    if (tower.tier == 0) {
                                        towers[k].buff = (short) (tower.damage * 0.2);
                                    } else if (tower.tier == 1) {
                                        towers[k].buff = (short) (tower.damage * 0.4);
                                    } else if (tower.tier == 2) {
                                        towers[k].buff = (short) (tower.damage * 0.8);
                                    } else {
                                        towers[k].buff = (short) (tower.damage * 1);
                                    }
                                }
                            }
                        }
                        // A ring effect starts every 90 pulse ticks, sized from twice the range
                        // against 193; the counter wraps to 1 at 900.
                        int ringEffect = tower.typeId == 61 ? 3 : 2;
                        if (tower.pulseTicks++ % 90 == 0) {
                            EffectManager.addLoopingEffect(tower.sprite.posX, tower.sprite.posY + 10, ringEffect, 0,
                                    tower.range * 2 * 100 / 193, 0, tower.sprite.posY + 1000);
                        }
                        if (tower.pulseTicks >= 900) {
                            tower.pulseTicks = 1;
                        }
                        tower.sprite.update();
                    }
                }
            }
        }
        // Releases the next wave once the released count is at or below the threshold; at most one
        // wave per tick.
        if (waveTable != null && currentWave < waveTable.length - 1 && enemyTotal <= enemyMin) {
            currentWave++;
            enemyTotal += waveTable[currentWave][1];
            enemyMin = enemyMinForWave(currentWave);
            refreshWave(currentWave);
            System.out.println("enemyWave = " + currentWave + ", num = " + enemyTotal + ", enemyMin = " + enemyMin);
        }
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].update();
            }
            if (awaitAllGone && allEnemiesGone()) {
                awaitAllGone = false;
            }
        }
        // The order is refreshed after enemies move, for the next tick's targeting.
        sortEnemies();
        updateDecks();
        GameController.updateShake();
        checkWaveCleared();
        updateBullets();
        // Phase one drains hp over time: lifeTimer falls by speedFactor and the tick after it
        // reaches 0 costs one hp, every 25 ticks at speed 1 and every 13 at speed 2. At 0 hp the
        // lose screen opens.
        if (GameController.isPhaseOne() && !isPaused()) {
            if (lifeTimer > 0) {
                lifeTimer -= speedFactor;
            } else {
                hp--;
                lifeTimer = 24;
                if (hp <= 0) {
                    hp = 0;
                    showLoseScreen();
                }
            }
        }
        checkTowerTask();
        checkButtonTask();
        // The tile wait ends once a tap on lockedTile set tileLocked.
        if (waitTileSelect && lockedTile != null && tileLocked) {
            waitTileSelect = false;
            taskBlocking = false;
            clearPendingAction();
        }
        // All three stats must be below their limits at the same time.
        if (waitStatsLow && gold < statLimits[0] && stageParam < statLimits[1] && hp < statLimits[2]) {
            waitStatsLow = false;
            clearPendingAction();
        }
    }

    /**
     * Picks or unpicks the enemy or deck under a tap and returns whether anything was hit. Enemies
     * that canBeHit are tested first, each by a tile-sized box around its position, then active
     * decks by their image box above posY; tapping the current pick again clears it. A miss leaves
     * the pick unchanged.
     */
    static boolean selectTarget(int touchX, int touchY) {
        byte previousKind = selectedTargetKind;
        short previousTarget = selectedTarget;
        byte tileWidth = GameMap.tileWidth;
        byte tileHeight = GameMap.tileHeight;
        boolean enemyHit;
        if (enemies != null) {
            short k = 0;
            while (true) {
                if (k >= enemies.length) {
                    enemyHit = false;
                    break;
                }
                if (enemies[k].canBeHit() && DrawTools.rectsOverlap(touchX, touchY, 1, 1,
                        enemies[k].monster.posX - tileWidth / 2, enemies[k].monster.posY - tileHeight / 2, (int) tileWidth,
                        (int) tileHeight)) {
                    if (selectedTargetKind == 1 && selectedTarget == k) {
                        selectedTargetKind = 0;
                        selectedTarget = -1;
                    } else {
                        selectedTargetKind = 1;
                        selectedTarget = k;
                    }
                    enemyHit = true;
                    break;
                }
                k++;
            }
        } else {
            enemyHit = false;
        }
        boolean hit;
        if (!enemyHit) {
            boolean deckHit;
            if (decks != null) {
                byte k = 0;
                while (true) {
                    if (k >= decks.length) {
                        deckHit = false;
                        break;
                    }
                    if (decks[k].active && DrawTools.rectsOverlap(touchX, touchY, 1, 1, decks[k].posX,
                            decks[k].posY - decks[k].height, decks[k].width, decks[k].height)) {
                        if (selectedTargetKind == 2 && selectedTarget == k) {
                            selectedTargetKind = 0;
                            selectedTarget = -1;
                        } else {
                            selectedTargetKind = 2;
                            selectedTarget = k;
                        }
                        deckHit = true;
                        break;
                    }
                    k++;
                }
            } else {
                deckHit = false;
            }
            hit = deckHit;
        } else {
            hit = true;
        }
        if (!hit) {
            return false;
        }
        // towers aimed at the previous pick go back to idle
        if (previousKind == 1) {
            // Pick kind 1 (enemy) pairs with tower mode 0, and pick kind 2 (deck) with mode
            // 1 below.
            for (int i = 0; i < towers.length; i++) {
                if (towers[i] != null && towers[i].mode == 0 && towers[i].targetIndex == previousTarget) {
                    towers[i].sprite.setAction((byte) -1);
                }
            }
        }
        if (previousKind == 2) {
            for (int i = 0; i < towers.length; i++) {
                if (towers[i] != null && towers[i].mode == 1 && towers[i].targetIndex == previousTarget) {
                    towers[i].sprite.setAction((byte) -1);
                }
            }
        }
        // Towers lose their aim even when the same target was picked again, and take it up again
        // in the next update.
        return true;
    }

    /**
     * Lays out the five pause menu buttons and opens scene 11.
     */
    static void showPauseMenu() {
        int[][] rects = {{342, 174, 120, 40, 0}, {342, 222, 120, 40, 0}, {342, 126, 120, 40, 0}, {342, 267, 46, 46, 0},
                {420, 267, 46, 46, 0}};
        for (int i = 0; i < rects.length; i++) {
            GameController.buttons[i].set(i, rects[i][0], rects[i][1], rects[i][2], rects[i][3], 0);
        }
        GameScreen.setScene((byte) 11, true);
    }

    /**
     * Opens one rank per full 9 stars: 20 stars opens positions 0 and 1 of level group 4. It stops
     * at the first position past the rank table.
     */
    private static void unlockRankRewards(int starCount) {
        for (int need = 9; need <= starCount; need += 9) {
            int rank = GameController.positionOfLevel(4, need / 9 - 1);
            if (rank >= rankUnlocked.length) {
                System.out.println("openBossRank error! rank = " + rank + ", rank len = " + rankUnlocked.length);
                break;
            }
            if (!rankUnlocked[rank]) {
                rankUnlocked[rank] = true;
            }
        }
    }

    /**
     * Handles a map tap: a tap on a tower selects it and prepares its menu, a tap on an empty
     * buildable tile opens the build menu, any tap while the menu is open only closes it, and
     * every tap is ignored while tileLocked is set.
     */
    static void onMapTap(int touchX, int touchY) {
        if (!tileLocked) {
            if (!buildMenuOpen) {
                // The tap is in screen space, so the scroll is added before snapping to a tile
                // centre.
                int tileX = GameMap.centerX(GameMap.scrollX + touchX);
                int tileY = GameMap.centerY(GameMap.scrollY + touchY);
                int idx = 0;
                boolean tapped;
                while (true) {
                    if (idx >= towers.length) {
                        tapped = false;
                        break;
                    }
                    // With lockedTile set, only a tower standing on it counts.
                    if (towers[idx] == null || towers[idx].sprite.posX != tileX || towers[idx].sprite.posY != tileY
                            || lockedTile != null && (lockedTile == null || towers[idx].sprite.posX != lockedTile[0]
                                    || towers[idx].sprite.posY != lockedTile[1])) {
                        idx++;
                        continue;
                    }
                    // With PayPoint.stocks[0] set, a tower whose upgradeType ends a group of four
                    // (upgradeType % 4 == 3) takes the tap without opening its menu. Teach kind 15
                    // is the exception.
                    if (PayPoint.stocks[0] > 0 && towers[idx].upgradeType % 4 == 3 && teachKind != 15) {
                        tapped = true;
                    } else {
                        selectedTower = (byte) idx;
                        Tower tower = towers[idx];
                        tower.selected = true;
                        tower.menuTower = selectedTower;
                        tower.menuSellPrice = towers[selectedTower].sellPrice;
                        tower.menuSellState = 0;
                        // Upgrade state: 3 when there is no upgrade, 1 when gold covers its cost,
                        // 2 when it does not.
                        if (towers[selectedTower].upgradeType == -1) {
                            tower.menuUpgradeState = 3;
                        } else {
                            if (GameController.towerTypes[towers[selectedTower].upgradeType].cost <= gold) {
                                tower.menuUpgradeState = 1;
                            } else {
                                tower.menuUpgradeState = 2;
                            }
                            tower.menuUpgradeCost = GameController.towerTypes[towers[selectedTower].upgradeType].cost;
                        }
                        // The sell button goes menuSpread px left and the upgrade button right,
                        // kept within x 30 to 770. When clamping leaves an offset of 0 the button
                        // moves 60 px down for a tower in the upper half and 60 px up otherwise:
                        // with menuSpread 60, a tower at x 30 gets its sell button below or above
                        // it.
                        tower.sellOffsetX = DrawTools.clamp(tower.sprite.posX - tower.menuSpread, 30, 770) - tower.sprite.posX;
                        tower.sellOffsetY = tower.sellOffsetX == 0 ? tower.sprite.posY < 240 ? 60 : -60 : 0;
                        tower.upgradeOffsetX = DrawTools.clamp(tower.sprite.posX + tower.menuSpread, 30, 770)
                                - tower.sprite.posX;
                        tower.upgradeOffsetY = tower.upgradeOffsetX == 0 ? tower.sprite.posY < 240 ? 60 : -60 : 0;
                        // Selecting the tower on lockedTile ends the tile wait.
                        if (lockedTile != null) {
                            tileLocked = true;
                        }
                        tapped = true;
                    }
                    break;
                }
                towerTapped = tapped;
                if (!tapped) {
                    buildTileX = tileX;
                    buildTileY = tileY;
                    boolean open;
                    if (canBuildAt(tileX, tileY)) {
                        SoundManager.playEffect(SoundManager.effectFiles[27]);
                        hintTick = 0;
                        // The sentinel counts toward the size: 4 types plus -1 make 5 entries, a
                        // panel 180 wide with two rows, 120 high, centred on the tile and kept on
                        // screen above the bottom 60 px.
                        int count = towerTypes.length;
                        int panelWidth = Math.min(count, menuColumns) * menuCellSize;
                        int rows = (count - 1) / menuColumns + 1;
                        int panelHeight = menuCellSize * rows;
                        int halfHeight = rows / 2 * menuCellSize + menuCellSize / 2;
                        pendingPanelRect = new int[]{
                                DrawTools.clamp(buildTileX - menuColumns * menuCellSize / 2, 0, GameMap.screenWidth - panelWidth),
                                DrawTools.clamp(buildTileY - halfHeight, 0, GameMap.screenHeight - panelHeight - 60), panelWidth,
                                panelHeight};
                        // the cell under the tapped tile stays empty
                        int gap = buildSlot = (buildTileX - pendingPanelRect[0]) / menuCellSize
                                + (buildTileY - pendingPanelRect[1]) / menuCellSize * menuColumns;
                        short[] types = towerTypes;
                        // The menu has length / 3 * 3 + 3 cells, 6 for 5 entries. Types fill the
                        // cells in order, skipping the gap and stopping before the sentinel, and
                        // every other cell is -1.
                        short[] slots = new short[types.length / menuColumns * menuColumns + menuColumns];
                        int next = 0;
                        for (int k = 0; k < slots.length; k++) {
                            if (k != gap && next < types.length - 1) {
                                slots[k] = types[next];
                                next++;
                            } else {
                                slots[k] = -1;
                            }
                        }
                        pendingTowerSlots = slots;
                        menuScale = 0.1F;
                        open = true;
                    } else {
                        // A refused tile flashes the hint for 9 frames and the menu stays closed.
                        hintTick = 9;
                        open = false;
                    }
                    buildMenuOpen = open;
                }
                return;
            }
            buildMenuOpen = false;
        }
    }

    /**
     * Opens scene 19 with the result buttons and its fade at 0.
     */
    static void showLoseScreen() {
        fadeInStep = 0;
        layoutWinButtons();
        SoundManager.playEffect(SoundManager.effectFiles[7]);
        GameScreen.setScene((byte) 19, true);
    }

    /**
     * Draws image shifted by flashOffset and steps the slide: in from -10 toward 0, held at 0 for
     * flashHold frames, then on to flashMax. The scenes that use it close once flashOffset equals
     * flashMax.
     */
    private static void drawBannerImage(int image, int alpha) {
        DrawTools.drawImageFx(4, image, 400, 240, alpha, 0.0F, 0.0F, (byte) 4, (byte) 0, 5000, null,
                new float[]{flashOffset, 0.0F, 4.0F});
        if (flashHold == 0 && flashOffset < flashMax) {
            flashOffset += flashStep;
        }
        if (flashOffset == 0 && flashHold > 0) {
            flashHold--;
        }
        if (flashOffset < 0) {
            flashOffset += flashStep;
        }
    }

    /**
     * Opens scene 15 with no follow-up and sets teachPending, so the action waiting on the script
     * runs when it ends.
     */
    static void startIntroScene() {
        switchScene((byte) 15, (byte) 0, 2, true);
        introScroll = 0;
        teachPending = true;
    }

    /**
     * Like drawBannerImage, except flashHold never counts down: the banner stays at 0 until
     * GameUi.towerSelected drops flashHold to 0.
     */
    private static void drawTeachBanner(int image, int alpha) {
        DrawTools.drawImageFx(15, image, 400, 240, alpha, 0.0F, 0.0F, (byte) 4, (byte) 0, 5000, null,
                new float[]{flashOffset, 0.0F, 4.0F});
        if (flashHold == 0 && flashOffset < flashMax) {
            flashOffset += flashStep;
        }
        if (flashOffset == 0 && GameUi.towerSelected) {
            flashHold = 0;
        }
        if (flashOffset < 0) {
            flashOffset += flashStep;
        }
    }

    /**
     * Plays effect 0, opens scene 16 and starts the slide; scene 16 resumes and closes itself when
     * the slide ends.
     */
    static void showBossBanner() {
        SoundManager.playEffect(SoundManager.effectFiles[0]);
        GameScreen.setScene((byte) 16, true);
        resetFlash();
    }

    /**
     * Accepts a tile only when no tower other than the one in newTowerSlot stands on it, it lies
     * off every path segment, it is not in blockedTiles and, outside phase one, it is not the tile
     * at the end of path 0.
     */
    private static boolean canBuildAt(int tileX, int tileY) {
        int idx = 0;
        boolean free;
        while (true) {
            if (idx >= towers.length) {
                free = true;
                break;
            }
            if (idx != newTowerSlot && towers[idx] != null && towers[idx].sprite.posX == tileX
                    && towers[idx].sprite.posY == tileY) {
                free = false;
                break;
            }
            idx++;
        }
        if (free) {
            boolean offPath;
            if (enemyPaths != null) {
                int p = 0;
                paths: while (true) {
                    if (p >= enemyPaths.length) {
                        offPath = true;
                        break;
                    }
                    for (int s = 1; s < enemyPaths[p].length; s++) {
                        int fromX = GameMap.centerX(enemyPaths[p][s - 1][0]);
                        int fromY = GameMap.centerY(enemyPaths[p][s - 1][1]);
                        int toX = GameMap.centerX(enemyPaths[p][s][0]);
                        int toY = GameMap.centerY(enemyPaths[p][s][1]);
                        // Each segment between consecutive points is tested as its bounding box
                        // widened by one pixel on every side, so a vertical segment from (90, 30)
                        // to (90, 210) rules out the tile centres at x 90 between those points.
                        if (DrawTools.pointInRect(new int[]{Math.min(fromX, toX) - 1, Math.min(fromY, toY) - 1,
                                Math.abs(fromX - toX) + 2, Math.abs(fromY - toY) + 2}, new int[]{tileX, tileY})) {
                            offPath = false;
                            break paths;
                        }
                    }
                    p++;
                }
            } else {
                offPath = true;
            }
            if (offPath) {
                int b = 0;
                while (true) {
                    boolean unblocked;
                    if (b >= blockedTiles.length) {
                        unblocked = true;
                    } else {
                        if (tileX != blockedTiles[b][0] || tileY != blockedTiles[b][1]) {
                            b++;
                            continue;
                        }
                        unblocked = false;
                    }
                    if (unblocked) {
                        if (!GameController.isPhaseOne()) {
                            short[][] path = enemyPaths[0];
                            if (DrawTools.pointInRect(new int[]{GameMap.centerX(path[path.length - 1][0]) - 30,
                                    GameMap.centerX(path[path.length - 1][1]) - 30, GameMap.tileWidth, GameMap.tileHeight}, new int[]{tileX, tileY})) {
                                break;
                            }
                        }
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Opens scene 30, whose banner waits for a tower selection and then places the demo towers.
     */
    static void startDemoBuild() {
        SoundManager.playEffect(SoundManager.effectFiles[0]);
        GameScreen.setScene((byte) 30, true);
        resetFlash();
        SoundManager.playEffect(SoundManager.effectFiles[30]);
    }

    /**
     * Accepts a tile canBuildAt accepts that no living deck's box overlaps, that holds no tower at
     * all, the newTowerSlot tower included, and that is not one of the listed centres on row 450.
     */
    private static boolean canPlaceRandom(int tileX, int tileY) {
        if (canBuildAt(tileX, tileY)) {
            int d = 0;
            while (true) {
                boolean clear;
                if (d >= decks.length) {
                    clear = true;
                } else {
                    if (decks[d].isDead() || !DrawTools.rectsOverlap(tileX - GameMap.tileWidth / 2,
                            tileY - GameMap.tileHeight / 2, GameMap.tileWidth, GameMap.tileHeight, decks[d].posX,
                            decks[d].posY - decks[d].height, decks[d].width, decks[d].height)) {
                        d++;
                        continue;
                    }
                    clear = false;
                }
                if (clear) {
                    int t = 0;
                    while (true) {
                        boolean empty;
                        if (t >= towers.length) {
                            empty = true;
                        } else {
                            if (towers[t] == null || towers[t].sprite.posX != tileX || towers[t].sprite.posY != tileY) {
                                t++;
                                continue;
                            }
                            empty = false;
                        }
                        if (empty) {
                            int[] bottomRow = {30, 90, 150, 210, 270, 390, 450, 510, 570, 630, 690, 750};
                            if (!(tileY == 450 && tileX == 30 || tileY == 450 && tileX == 90
                                    || tileY == 450 && tileX == 150 || tileY == 450 && tileX == 210
                                    || tileY == 450 && tileX == 270 || tileY == 450 && tileX == 390
                                    || tileY == 450 && tileX == 450 || tileY == 450 && tileX == 510
                                    || tileY == 450 && tileX == 570 || tileY == 450 && tileX == 630
                                    || tileY == 450 && tileX == 690 || tileY == 450 && tileX == 750)) {
                                return true;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Opens scene 29, whose banner waits for a tower selection and then upgrades every tower to
     * the top of its group.
     */
    static void startDemoUpgrade() {
        SoundManager.playEffect(SoundManager.effectFiles[0]);
        GameScreen.setScene((byte) 29, true);
        resetFlash();
        SoundManager.playEffect(SoundManager.effectFiles[30]);
    }

    /**
     * Opens scene 31, which places a type 2 tower at tier 2 on (300, 60), replacing any tower
     * there, when its banner ends.
     */
    static void openSkillMenu() {
        SoundManager.playEffect(SoundManager.effectFiles[0]);
        GameScreen.setScene((byte) 31, true);
        resetFlash();
        SoundManager.playEffect(SoundManager.effectFiles[30]);
    }

    /**
     * Opens scene 33 with the banner slide; the scene resumes and closes itself at the end.
     */
    static void showExtraBanner() {
        SoundManager.playEffect(SoundManager.effectFiles[0]);
        GameScreen.setScene((byte) 33, true);
        resetFlash();
    }

    /**
     * Opens scene 12 with the banner slide; it too resumes and closes itself at the end.
     */
    static void showWarningBanner() {
        SoundManager.playEffect(SoundManager.effectFiles[0]);
        GameScreen.setScene((byte) 12, true);
        resetFlash();
    }

    /**
     * Opens scene 17 without resetting the scene and with no follow-up.
     */
    static void showNotice() {
        switchScene((byte) 17, (byte) 0, 2, false);
        SoundManager.playEffect(SoundManager.effectFiles[6]);
    }

    /**
     * Starts the tip bubble when it is idle at -1 or sits at 0; a running tip keeps its frame.
     */
    static void clampCountdown() {
        if (tipTicks <= 0) {
            tipTicks = 0;
        }
    }

    /**
     * Opens the shop in scene 23 without a reset, under the shop pause, with item 0 selected,
     * seven buttons and a drag window.
     */
    static void enterShop() {
        shopPaused = true;
        SoundManager.pauseMusic();
        selectedItem = 0;
        shopTicks = 0;
        shopPhase = 0;
        shopScale = 0.0001F;
        GameScreen.setScene((byte) 23, false);
        short[][] rects = {{90, 95, 200, 240, 0}, {290, 95, 200, 240, 0}, {490, 95, 200, 240, 0}, {690, 22, 115, 46, 0},
                {610, 400, 115, 46, 0}, {35, 220, 45, 60, 0}, {730, 220, 45, 60, 0}};
        for (int i = 0; i < rects.length; i++) {
            GameController.buttons[i].set(i, rects[i][0], rects[i][1], rects[i][2], rects[i][3], 0);
        }
        GameUi.initDragWindow(4, 0, 6, 218, 275, 80, 3);
    }

    /**
     * Uses the selected item if one is held. The shop closes before the item's own checks, so a
     * refused item leaves it closed with a message. Every item but 2 is charged at the end on
     * success; item 2 returns early and placeRandomTower charges it when the tower is placed.
     */
    static boolean useItem() {
        if (selectedItem >= 0 && selectedItem < itemCounts.length) {
            if (itemCounts[selectedItem] <= 0) {
                GameScreen.showMessage(new String[]{"\u6570\u91cf\u4e0d\u8db3\uff0c\u8bf7\u5148\u8d2d\u4e70\u518d\u4f7f\u7528"});
                return false;
            }
            SoundManager.playEffect(SoundManager.effectFiles[6]);
            closeShop();
            switch (selectedItem) {
                case 0: {
                    // Item 0 is refused while PayPoint.stocks[7] is set and needs a level 2
                    // tower. It is charged here, before the tower is tapped in scene 27.
                    if (PayPoint.stocks[7] > 0) {
                        System.out.println("\u5f00\u901a\u9ec4\u91d1\u5854");
                        GameScreen.showMessage(new String[]{"\u8bf7\u5148\u5f00\u901a\u9ec4\u91d1\u5854\uff01"});
                        return false;
                    }
                    int i = 0;
                    boolean found;
                    while (true) {
                        if (i >= towers.length) {
                            found = false;
                            break;
                        }
                        if (towers[i] != null && towers[i].sprite.level == 2) {
                            System.out.println("tower[i].s.level:" + (int) towers[i].sprite.level);
                            found = true;
                            break;
                        }
                        i++;
                    }
                    if (!found) {
                        GameScreen.showMessage(new String[]{"\u8bf7\u5148\u5347\u7ea7\u4e00\u4e2a3\u7ea7\u6c34\u679c\uff01"});
                        return false;
                    }
                    animTick = 0;
                    GameScreen.setScene((byte) 27, true);
                    layoutFullScreenButton();
                    break;
                }
                case 1: {
                    // Item 1 is refused at 5000 gold or more; otherwise scene 8 adds 1000 over its
                    // animation.
                    if (gold >= 5000) {
                        GameScreen.showMessage(new String[]{"\u86cb\u7cd5\u5145\u8db3\uff0c\u5feb\u79cd\u690d\u6c34\u679c\u9632\u5b88\u5427\uff01"});
                        return false;
                    }
                    coinTick = 0;
                    GameScreen.setScene((byte) 8, true);
                    break;
                }
                case 2: {
                    // Item 2 needs at least one tile that canPlaceRandom accepts, scanned column
                    // by column over one screen.
                    int px = 0;
                    boolean found;
                    columns: while (true) {
                        if (px >= GameMap.screenWidth) {
                            found = false;
                            break;
                        }
                        int py = 0;
                        while (true) {
                            if (py >= GameMap.screenHeight) {
                                px += GameMap.tileWidth;
                                continue columns;
                            }
                            if (canPlaceRandom(GameMap.centerX(px), GameMap.centerY(py))) {
                                found = true;
                                break;
                            }
                            py += GameMap.tileHeight;
                        }
                        break;
                    }
                    if (!found) {
                        GameScreen.showMessage(new String[]{"\u6ca1\u6709\u7a7a\u4f59\u7684\u4f4d\u7f6e\u4e86\uff01"});
                        return false;
                    }
                    animTick = 0;
                    GameScreen.setScene((byte) 25, true);
                    GameController.buttons[1].set(0, 310, 437, 55, 55, 0);
                    layoutFullScreenButton();
                    randomCardUsed = true;
                    return true;
                }
                case 3: {
                    // Item 3 deals 4000 to every visible unfinished enemy, provided at least one
                    // exists.
                    boolean hitAny;
                    if (enemies != null) {
                        int i = 0;
                        while (true) {
                            if (i >= enemies.length) {
                                hitAny = false;
                                break;
                            }
                            if (enemies[i].monster.visible && !enemies[i].isFinished()) {
                                if (enemies != null) {
                                    for (int k = 0; k < enemies.length; k++) {
                                        if (enemies[k].monster.visible && !enemies[k].isFinished()) {
                                            enemies[k].takeDamage(4000, -1, null, -1);
                                        }
                                    }
                                }
                                hitAny = true;
                                break;
                            }
                            i++;
                        }
                    } else {
                        hitAny = false;
                    }
                    if (hitAny) {
                        resume();
                        break;
                    }
                    GameScreen.showMessage(new String[]{"\u50f5\u5c38\u8fd8\u6ca1\u6709\u51fa\u73b0\uff0c\u6ca1\u6709\u76ee\u6807\uff01"});
                    return false;
                }
                case 4: {
                    if (!hasUpgradableTower()) {
                        GameScreen.showMessage(new String[]{"\u6ca1\u6709\u4efb\u4f55\u6c34\u679c\u9700\u8981\u5347\u7ea7\uff01"});
                        return false;
                    }
                    animTick = 0;
                    GameScreen.setScene((byte) 28, true);
                    layoutFullScreenButton();
                    break;
                }
                case 5:
                    // Item 5 adds one hp and is refused at 10 hp or more.
                    if (!(hp < 10)) {
                        GameScreen.showMessage(new String[]{"\u841d\u535c\u6ee1\u8840\uff0c\u65e0\u9700\u4f7f\u7528\uff01"});
                        return false;
                    }
                    SoundManager.playEffect(SoundManager.effectFiles[28]);
                    hp++;
                    break;
                default:
                    break;
            }
            itemCounts[selectedItem]--;
            return true;
        }
        return false;
    }

    /**
     * Refused at 99. With PayPoint.stocks[0] set, it reports success without starting a purchase.
     * Otherwise purchase gets the item number plus one.
     */
    static boolean canUseItem() {
        if (selectedItem < 0) {
            return false;
        }
        if (itemCounts[selectedItem] >= 99) {
            GameScreen.showMessage(new String[]{"\u9053\u5177\u6570\u91cf\u8db3\u591f\u591a\u4e86\u54df\uff01\u4eb2~"});
            return false;
        }
        if (PayPoint.stocks[0] > 0) {
            return true;
        }
        PayPoint.purchase(selectedItem + 1);
        return true;
    }

    /**
     * Closes the shop scene and lifts only the shop pause. In screen state 98 it also rebuilds a
     * drag window over the current level's waves.
     */
    static void closeShop() {
        GameScreen.closeScene();
        resumeFromMenu();
        if (GameScreen.state == 98) {
            GameUi.initDragWindow(1, Math.max(0, GameController.remainingCount()),
                    GameController.waveCounts[GameController.currentLevel],
                    360 / GameController.waveCounts[GameController.currentLevel], 480, 10, 2);
        }
    }

    /**
     * Draws the shop while the drag window is in mode 4 or teach kind 3 runs, then advances its
     * phase.
     */
    static void drawShop() {
        if (GameUi.dragWindow[8] == 4 || teachKind == 3) {
            // The frame slides down over shopOpenTicks: at tick 2 of 5 its top is 2 * 320 / 5 -
            // 200 = -72, and from phase 1 on it rests at 120.
            int top = (shopPhase == 0 ? shopTicks * 320 / shopOpenTicks : 320) - 200;
            float bounce;
            if (shopPhase == 1) {
                // Phase 1 changes the bounce factor every 2 ticks, then rests at 1.0.
                float[] bounces = {1.1F, 1.0F, 0.95F, 1.0F, 1.05F, 1.0F};
                bounce = bounces[Math.min(shopTicks / 2, bounces.length - 1)];
            } else {
                bounce = 1.0F;
            }
            // Each image is drawn twice, plain at 400 and mirrored at 399, to form both halves.
            DrawTools.drawImage(11, 0, 400, top - 80, 0, 1.0F, bounce, (byte) 6, (byte) 0, 8000, null);
            DrawTools.drawImage(11, 0, 399, top - 80, 0, 1.0F, bounce, (byte) 0, (byte) 1, 8000, null);
            int bodyHeight = (int) (181.0F * bounce);
            DrawTools.drawImage(11, 1, 400, top + bodyHeight + 55, 0, 1.0F, bounce, (byte) 6, (byte) 0, 8030, null);
            DrawTools.drawImage(11, 1, 399, top + bodyHeight + 55, 0, 1.0F, bounce, (byte) 0, (byte) 1, 8030, null);
            DrawTools.beginClip();
            if (shopPhase >= 3) {
                float eased = shopScale = DrawTools.clampScale(shopTicks * 1.0F / shopTextTicks);
                DrawTools.drawImage(11, 12, 400, -5, 0, shopTicks > shopTextTicks + 1 ? 1.0F : eased, 1.0F, (byte) 3,
                        (byte) 0, 8000, null);
            }
            GameUi.updateDragWindow();
            DrawTools.endClip();
            // Phase 0 lasts 5 ticks, phase 1 10 and phase 2 8, each counted from its reset; phase
            // 3 plays a sound on entry and lasts until the shop closes.
            shopTicks++;
            switch (shopPhase) {
                case 0:
                    if (shopTicks > shopOpenTicks) {
                        setShopPhase((byte) 1);
                    }
                    break;
                case 1:
                    if (shopTicks > shopBounceTicks) {
                        setShopPhase((byte) 2);
                    }
                    break;
                case 2:
                    if (shopTicks > shopCardTicks) {
                        setShopPhase((byte) 3);
                        SoundManager.playEffect(SoundManager.effectFiles[27]);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens scene 26 with its animation and shop phase counters at 0.
     */
    static void showGiftScene() {
        shopTicks = 0;
        shopPhase = 0;
        SoundManager.playEffect(SoundManager.effectFiles[6]);
        GameScreen.setScene((byte) 26, true);
        introIndex = 0;
        introTicks = 0;
        introStage = 0;
    }

    /**
     * Closes the current scene and tries to resume.
     */
    static void endRoundAndFreeze() {
        GameScreen.closeScene();
        resume();
    }

    /**
     * The pending action runs after the scene closes and before play resumes.
     */
    public static void closeSceneAndAction() {
        GameScreen.closeScene();
        clearPendingAction();
        resume();
    }

    /**
     * The teach box's OK button. Scene 21 then slides the box out and closes through
     * closeSceneAndAction.
     */
    static void closeTeach() {
        teachActive = false;
    }

    /**
     * Advances the current tutorial on its button. Kind 0 walks the build steps on the tile under
     * button 1, kinds 4 and 6 pick the target under it, and kinds 3, 12 and 15 have their own
     * steps; steps that leave through the label skip the shared fade reset.
     */
    public static void updateTutorialStep() {
        teach: switch (teachKind) {
            case 0:
                switch (teachIndex) {
                    case 0:
                        // Taps the tile under button 1, which opens the build menu, then moves the
                        // button one tile left onto a menu cell.
                        onMapTap(GameController.buttons[1].x + 30, GameController.buttons[1].y + 30);
                        GameController.buttons[1].set(1, GameController.buttons[1].x - 60, GameController.buttons[1].y,
                                60, 60, 0);
                        teachIndex++;
                        break teach;
                    case 1:
                        // Builds through the menu cell under the button, moves it back, and falls
                        // through to the shared reset, which moves on to step 2.
                        buildTower(GameController.buttons[1].x + 30, GameController.buttons[1].y + 30);
                        GameController.buttons[1].set(1, GameController.buttons[1].x + 60, GameController.buttons[1].y,
                                60, 60, 0);
                        break;
                    case 2:
                        // Step 2 jumps to 3 before tapping, so after the increment it is at 4.
                        teachIndex = 3;
                        onMapTap(GameController.buttons[1].x + 30, GameController.buttons[1].y + 30);
                        GameController.buttons[1].set(1, GameController.buttons[1].x + 60, GameController.buttons[1].y,
                                60, 60, 0);
                        teachIndex++;
                        break teach;
                    case 3:
                        onMapTap(GameController.buttons[1].x + 30, GameController.buttons[1].y + 30);
                        GameController.buttons[1].set(1, GameController.buttons[1].x + 60, GameController.buttons[1].y,
                                60, 60, 0);
                        teachIndex++;
                        break teach;
                    case 4:
                        // Opens the tower update for the selected tower and ends the tutorial.
                        GameUi.updateTower(selectedTower);
                        teachActive = false;
                        break teach;
                    default:
                        break;
                }
                teachFade = 0;
                teachTicks = 0;
                teachIndex++;
                System.out.println("teachIndex = " + teachIndex);
                break;
            case 3:
                onShopTeach();
                break;
            case 4:
                switch (teachIndex) {
                    case 0: {
                        selectTarget(GameController.buttons[1].x + 30, GameController.buttons[1].y + 30);
                        teachActive = false;
                        break;
                    }
                    default:
                        teachFade = 0;
                        teachTicks = 0;
                        teachIndex++;
                        System.out.println("teachIndex = " + teachIndex);
                        break;
                }
                break;
            case 6:
                switch (teachIndex) {
                    case 0: {
                        selectTarget(GameController.buttons[1].x + 30, GameController.buttons[1].y + 30);
                        teachActive = false;
                        break;
                    }
                    default:
                        teachFade = 0;
                        teachTicks = 0;
                        teachIndex++;
                        System.out.println("teachIndex = " + teachIndex);
                        break;
                }
                break;
            case 12:
                onTakeCardTeach();
                break;
            case 15:
                switch (teachIndex) {
                    // Step 1 taps the tower under button 1 from a clean selection, then moves the
                    // button and clears the selection and drag state again.
                    case 1:
                        try {
                            deselectTower();
                            onMapTap(GameController.buttons[1].x + 30, GameController.buttons[1].y + 30);
                            GameController.buttons[1].set(1, 540, 60, 60, 60, 0);
                            selectedTower = -1;
                            GameUi.towerUpgrading = false;
                            GameUi.towerDragging = false;
                            break;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            break;
                        }
                    case 2:
                        try {
                            // Step 2 spends one item 0 and upgrades the level 2 tower on (510,
                            // 90), then closes the scene and ends the tutorial by setting
                            // teachKind to -1.
                            itemCounts[0]--;
                            GameUi.towerUpgrading = false;
                            GameUi.towerDragging = false;
                            upgradeToGold(510, 90);
                            GameScreen.closeScene();
                            resume();
                            teachKind = -1;
                            break;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            break;
                        }
                    default:
                        break;
                }
                teachFade = 0;
                teachTicks = 0;
                teachIndex++;
                break;
            default:
                break;
        }
    }

    /**
     * Draws the battle in state 39: the map, towers with their arrows, menus and buffs, coins,
     * enemies, the build menu, hints, decks, the item bar, the carrot, bullets, the phase-one hp
     * bar, the sale flash and the tip, then the current scene's overlay and its buttons.
     */
    public final void draw(SpriteBatch batch) {
        if (GameScreen.state == 39) {
            GameController.dataStore.draw(batch);
            for (int i = 0; i < towers.length; i++) {
                if (towers[i] != null) {
                    Tower tower = towers[i];
                    int towerLayer = tower.sprite.posY + 1000;
                    Monster body = tower.sprite;
                    byte tier = tower.tier;
                    // Tiers 0 and 1 draw smaller; higher tiers keep the sprite's own scale.
                    if (tier == 0) {
                        body.scale = 0.75F;
                    } else if (tier == 1) {
                        body.scale = 0.8F;
                    }
                    if (body.visible) {
                        // Facing 1 draws mirrored and shifted 18 px right; facings 0, 2 and 3 draw
                        // plain.
                        switch (body.facing) {
                            case 0:
                            case 2:
                            case 3:
                                body.flip = 0;
                                body.drawOverlay(body.offsetX, body.offsetY, towerLayer);
                                break;
                            case 1:
                                body.flip = 1;
                                body.drawOverlay(body.offsetX + 18, body.offsetY, towerLayer);
                                break;
                            default:
                                break;
                        }
                    }
                    Monster turret = tower.sprite;
                    byte barrel = tower.textureIndex;
                    if (turret.isAttacking()) {
                        switch (turret.typeId) {
                            case 4:
                                if (turret.action == 19) {
                                    DrawTools.polarOffset(turret.aim == null ? 0 : turret.aim[0], barrel);
                                }
                                break;
                            case 11:
                                if (turret.action == -3 && turret.frame == 0) {
                                    DrawTools.polarOffset(turret.aim == null ? 0 : turret.aim[0], barrel);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (tower.upgradeType != -1) {
                        // Arrows blink every 4 frames, offset by slot so that neighbouring towers
                        // blink out of step. The level 2 arrow shows only while
                        // PayPoint.stocks[0] is not positive.
                        if (GameController.towerTypes[tower.upgradeType].cost <= gold && tower.sprite.level <= 1) {
                            int arrowY = Math.max(tower.sprite.posY - GameMap.tileHeight / 2 - 31, 0);
                            DrawTools.drawCell(0, 19, tower.sprite.posX, arrowY, 2, 1, (GameScreen.frame + tower.slot) / 4 % 2,
                                    0, (byte) 3, 2000);
                        }
                        if (tower.sprite.level == 2 && PayPoint.stocks[0] <= 0) {
                            int arrowY = Math.max(tower.sprite.posY - GameMap.tileHeight / 2 - 41, 0);
                            DrawTools.drawCell(0, 82, tower.sprite.posX, arrowY, 2, 1, (GameScreen.frame + tower.slot) / 4 % 2,
                                    0, (byte) 3, 2000);
                        }
                    }
                    boolean selected = tower.selected;
                    // The range circle and menu grow with menuTicks while selected and shrink
                    // after; the radius is range plus a quarter tile, times menuTicks /
                    // menuDuration, plus one.
                    if (selected || tower.menuTicks != 0) {
                        int radius = (tower.range + GameMap.tileWidth / 4) * tower.menuTicks / tower.menuDuration + 1;
                        DrawTools.drawEllipse(tower.sprite.posX, tower.sprite.posY, radius, radius, true, DrawTools.fadeTable[6]);
                        DrawTools.drawEllipse(tower.sprite.posX, tower.sprite.posY, radius, radius, false, -1);
                        float menuScaleNow = Math.max(tower.menuTicks * 1.0F / tower.menuDuration, 0.1F);
                        // Both menu buttons turn 60 degrees per frame as they open or close: one
                        // frame short of fully open they stand at 300.
                        int[] rotation = {((selected ? tower.menuTicks - tower.menuDuration
                                : tower.menuDuration - tower.menuTicks) * 60 + 360) % 360, tower.sprite.posX,
                                tower.sprite.posY};
                        // The upgrade state is recomputed each frame, so it follows gold while the
                        // menu is open.
                        if (towers[tower.menuTower].upgradeType == -1) {
                            tower.menuUpgradeState = 3;
                        } else if (GameController.towerTypes[towers[tower.menuTower].upgradeType].cost <= gold) {
                            tower.menuUpgradeState = 1;
                        } else {
                            tower.menuUpgradeState = 2;
                        }
                        Tower.drawMenuButton(tower.menuSellState, tower.menuSellPrice,
                                tower.sprite.posX + tower.sellOffsetX * tower.menuTicks / tower.menuDuration,
                                tower.sprite.posY + tower.sellOffsetY, menuScaleNow, rotation);
                        // Level 2 towers show a fixed image in place of the priced upgrade button.
                        if (tower.sprite.level == 2) {
                            DrawTools.drawFrame(0, 79,
                                    tower.sprite.posX + tower.upgradeOffsetX * tower.menuTicks / tower.menuDuration,
                                    tower.sprite.posY + tower.upgradeOffsetY, 1, 1, 0, 0, menuScaleNow, menuScaleNow,
                                    (byte) 4, 4001, rotation);
                        } else {
                            Tower.drawMenuButton(tower.menuUpgradeState, tower.menuUpgradeCost,
                                    tower.sprite.posX + tower.upgradeOffsetX * tower.menuTicks / tower.menuDuration,
                                    tower.sprite.posY + tower.upgradeOffsetY, menuScaleNow, rotation);
                        }
                        if (selected && tower.menuTicks < tower.menuDuration) {
                            tower.menuTicks++;
                        }
                        if (!selected && tower.menuTicks > 0) {
                            tower.menuTicks--;
                        }
                    }
                    // Active buffs are counted and their timers fall by speedFactor here, in draw,
                    // while not paused; 1 active picks the first badge, 2 or 3 the second, 4 or
                    // more the third.
                    if (tower.buffs != null) {
                        int active = 0;
                        for (int k = 0; k < tower.buffs.length; k++) {
                            if (tower.buffs[k][0] != 0 && tower.buffs[k][1] > 0) {
                                active++;
                                if (!isPaused() && tower.buffs[k][1] > 0) {
                                    tower.buffs[k][1] -= speedFactor;
                                }
                            }
                        }
                        int badgeX;
                        if (active == 1) {
                            badgeX = 0;
                        } else if (active > 1 && active < 4) {
                            badgeX = 41;
                        } else if (active >= 4) {
                            badgeX = 82;
                        } else {
                            badgeX = -1;
                        }
                        if (badgeX != -1) {
                            DrawTools.drawClip(0, 26, tower.sprite.posX + 12,
                                    tower.sprite.posY - GameMap.tileHeight / 2 - 45, badgeX, 0, 41, 49, (byte) 0,
                                    (byte) 0, tower.sprite.posY + 1000);
                        }
                    }
                }
            }
            // Coins are ticked from draw.
            for (int i = 0; i < drops.size(); i++) {
                if (drops.elementAt(i) != null) {
                    ((Coin) drops.elementAt(i)).tick();
                }
            }
            if (enemies != null) {
                for (int i = 0; i < enemies.length; i++) {
                    enemies[i].render();
                }
            }
            if (buildMenuOpen) {
                // The menu needs at least one real type besides the sentinel.
                if (towerTypes.length <= 1) {
                    System.out.println("drawPutTower soldierType error: len = " + towerTypes.length);
                } else {
                    drawTowerMenu(pendingTowerSlots, pendingPanelRect[0], pendingPanelRect[1]);
                }
            }
            // Hints show on 6 of every 9 frames.
            if (cursorHintTicks > 0 && GameScreen.frame / 3 % 3 != 0) {
                DrawTools.drawCellImage(0, 22, cursorHintX, cursorHintY, (byte) 4, (byte) 0, 7000);
            }
            if (cursorHintTicks > 0) {
                cursorHintTicks--;
            }
            drawDecks();
            drawItemBar();
            drawCarrot();
            if (overlayOn) {
                DrawTools.fillRect(GameMap.scrollX, GameMap.scrollY, GameMap.screenWidth, GameMap.screenHeight,
                        overlayColor, overlayDuration);
            }
            if (hintTick > 0 && GameScreen.frame / 3 % 3 != 0) {
                DrawTools.drawCellImage(0, 22, buildTileX, buildTileY, (byte) 4, (byte) 0, 2000);
            }
            if (hintTick > 0) {
                hintTick--;
            }
            drawBullets();
            if (GameController.isPhaseOne() && GameScreen.currentScene() != 24) {
                DrawTools.drawRegion(12, 293, 455, 0, 0, 213, 20, 0, (byte) 1, 5000);
                // The bar fills hp * 213 / maxHp px: 106 at 50 of 100.
                DrawTools.drawRegion(12, 293, 455, 0, 20, hp * 213 / maxHp, 20, 0, (byte) 1, 5000);
                DrawTools.drawImageFx(12, 7, 368, 455, 0, 0.0F, 0.0F, (byte) 4, (byte) 0, 5000, null, null);
                DrawTools.drawNumberFx(hp, 12, 8, 432, 455, 11, 0, 0, 0.0F, 0.0F, (byte) 4, 5000, null);
            }
            // The sale flash plays 4 frames of an 84 px strip over 9 ticks and fades from tick 4.
            if (sellFlashTicks != -1) {
                if (sellFlashTicks > 8) {
                    sellFlashTicks = -1;
                } else {
                    int alpha = sellFlashTicks > 3 ? DrawTools.fadeTable[(8 - sellFlashTicks) * 30 / 5] : 0;
                    int frame = Math.min(3, sellFlashTicks);
                    DrawTools.drawRegion(50, sellFlashX, sellFlashY, frame * 84, 0, 84, 84, alpha, (byte) 4, 2000);
                    sellFlashTicks++;
                }
            }
            tip: {
                // Tip timeline: 0-9 the first bubble grows while moving 20 px up and left from
                // above the path end, 10-14 it wobbles, 15-24 nothing, 25-34 the second bubble
                // grows moving up and right, 35-39 it wobbles, and at 40 the tip goes idle. It is
                // drawn only while PayPoint.stocks[0] is 0, but its frames count regardless.
                if (tipTicks != -1) {
                    short[][] path = enemyPaths[0];
                    int tipX = GameMap.centerX(path[path.length - 1][0]);
                    int tipY = GameMap.centerX(path[path.length - 1][1]) - 40;
                    tipFrame: {
                        int column;
                        int[] rotation;
                        float scale;
                        int alpha;
                        if (tipTicks < 10) {
                            int fade = DrawTools.fadeTable[tipTicks * 30 / 10];
                            float grow = tipTicks * 0.1F + 0.01F;
                            tipX += tipTicks * -20 / 10;
                            tipY += tipTicks * -20 / 10;
                            column = 0;
                            rotation = null;
                            scale = grow;
                            alpha = fade;
                        } else if (tipTicks < 15) {
                            int[] wobble = {1, 0, -1, 0};
                            int[] shake = {wobble[GameScreen.frame % 4] * 3, tipX, tipY};
                            tipX -= 20;
                            tipY -= 20;
                            rotation = shake;
                            scale = 0.0F;
                            alpha = 0;
                            column = 0;
                        } else {
                            if (tipTicks >= 15 && tipTicks < 25) {
                                break tipFrame;
                            }
                            if (tipTicks < 35) {
                                int step = tipTicks - 25;
                                int fade = DrawTools.fadeTable[step * 30 / 10];
                                tipX += step * 20 / 10;
                                tipY += step * -20 / 10;
                                rotation = null;
                                scale = step * 0.1F + 0.01F;
                                alpha = fade;
                                column = 1;
                            } else {
                                if (tipTicks >= 40) {
                                    tipTicks = -1;
                                    break tip;
                                }
                                int[] wobble = {1, 0, -1, 0};
                                int[] shake = {wobble[GameScreen.frame % 4] * 3, tipX, tipY};
                                tipX += 20;
                                tipY -= 20;
                                rotation = shake;
                                scale = 0.0F;
                                alpha = 0;
                                column = 1;
                            }
                        }
                        // The bubble stays within x 36 to 764 and y 24 to 456.
                        int drawX = DrawTools.clamp(tipX, 36, 764);
                        int drawY = DrawTools.clamp(tipY, 24, 456);
                        if (PayPoint.stocks[0] == 0) {
                            DrawTools.drawFrame(4, 46, drawX, drawY, 2, 1, column, 0, scale, scale, (byte) 4, 4000,
                                    rotation);
                        }
                    }
                    tipTicks++;
                }
            }
            byte scene = GameScreen.currentScene();
            scenes: switch (scene) {
                case 7:
                    drawTowerInfo();
                    break;
                case 8:
                    drawCoinGain();
                    break;
                // Scene 11 dims the screen and draws the pause title.
                case 11: {
                    int centerX = GameMap.scrollX + GameMap.screenWidth / 2;
                    int titleY = GameMap.scrollY + 68;
                    DrawTools.fillRect(GameMap.scrollX, GameMap.scrollY, GameMap.screenWidth, GameMap.screenHeight, 855638016, 5000);
                    DrawTools.drawCellImage(4, 15, centerX, titleY, (byte) 3, (byte) 0, 5000);
                    break;
                }
                // Scene 12: the banner fades with the slide, the blink image shows on 3 of every 5
                // frames while it is centred, and the scene resumes and closes when the slide
                // ends.
                case 12: {
                    int alpha = DrawTools.fadeTable[(flashMax - Math.abs(flashOffset)) * 2];
                    if (flashOffset == 0 && GameScreen.frame % 5 < 3) {
                        DrawTools.drawCellImage(4, 41, 400, 240, (byte) 4, (byte) 0, 5000);
                    }
                    drawBannerImage(40, alpha);
                    if (flashOffset == flashMax) {
                        resume();
                        GameScreen.closeScene();
                    }
                    break;
                }
                case 13:
                case 14:
                case 15:
                case 17:
                case 24: {
                    // Transition scenes: the fadeTable index runs 0 to 20 as sceneOffset goes from
                    // -10 to 0 and back to 0 at 10; nothing is drawn in the first 5 ticks.
                    int alpha = DrawTools.fadeTable[(fadeSpan - Math.abs(sceneOffset)) * 2];
                    float[] slide = {sceneOffset, 0.0F, 4.0F};
                    if (sceneTicks > 5) {
                        switch (GameScreen.currentScene()) {
                            case 13:
                                // Scene 13 shows the level number and the remaining count plus one
                                // around an image.
                                DrawTools.drawNumberFx(GameController.currentLevel + 1, 4, 36, 370, 240, 10, 0, alpha,
                                        0.0F, 0.0F, (byte) 7, 5000, slide);
                                DrawTools.drawImageFx(4, 37, 400, 240, alpha, 0.0F, 0.0F, (byte) 4, (byte) 0, 5000, null,
                                        slide);
                                DrawTools.drawNumberFx(GameController.remainingCount() + 1, 4, 36, 430, 240, 10, 0, alpha,
                                        0.0F, 0.0F, (byte) 1, 5000, slide);
                                break;
                            case 14: {
                                // Scenes 14 and 17 shrink in from scale 2.5 while turning as the
                                // offset nears 0, and shake the screen at tick 11.
                                float scale = Math.abs(sceneOffset) * 0.25F;
                                int[] rotation = sceneOffset < 0 ? new int[]{Math.abs(sceneOffset * 15), 400, 240} : null;
                                if (sceneTicks == 11) {
                                    GameController.shakeFrames = 4;
                                }
                                DrawTools.drawImageFx(4, 39, 400, 240, alpha, scale, scale, (byte) 4, (byte) 0, 5000,
                                        rotation, null);
                                break;
                            }
                            case 15: {
                                // Scene 15 flies the marker from (240, 160) to the start of path 0
                                // while the offset is negative, then lifts it 3 px per frame while
                                // it fades out.
                                int startX = GameMap.centerX(enemyPaths[0][0][0]);
                                int startY = GameMap.centerY(enemyPaths[0][0][1]) - 30;
                                int drawX = DrawTools.clamp(startX, 49, 751);
                                int drawY = DrawTools.clamp(Math.max(startY - introScroll * 3, 0), 21, 459);
                                float scale = 0.0F;
                                int[] rotation;
                                if (sceneOffset < 0) {
                                    int progress = fadeSpan - Math.abs(sceneOffset);
                                    // Halfway, at offset -5, the marker is at 240 - (240 - startX)
                                    // / 2.
                                    int moveX = 240 - (240 - startX) * progress / fadeSpan;
                                    int moveY = 160 - (160 - startY) * progress / fadeSpan;
                                    float grow = Math.abs(sceneOffset) * 0.25F;
                                    rotation = new int[]{Math.abs(sceneOffset) * 30, moveX, moveY};
                                    scale = grow;
                                    drawX = moveX;
                                    drawY = moveY;
                                } else {
                                    rotation = null;
                                }
                                if (sceneOffset > 0) {
                                    introScroll++;
                                }
                                DrawTools.drawImage(4, 44, drawX, drawY, alpha, scale, scale, (byte) 4, (byte) 0, 5000,
                                        rotation);
                                break;
                            }
                            case 17: {
                                float scale = Math.abs(sceneOffset) * 0.25F;
                                int[] rotation = sceneOffset < 0 ? new int[]{Math.abs(sceneOffset * 15), 400, 440} : null;
                                if (sceneTicks == 11) {
                                    GameController.shakeFrames = 4;
                                }
                                DrawTools.drawImageFx(4, 27, 400, 340, alpha, scale, scale, (byte) 4, (byte) 0, 5000,
                                        rotation, null);
                                break;
                            }
                            case 24: {
                                // Scene 24 fills the hp bar over 10 frames after tick 15, 213 *
                                // introBarTicks / 10 px wide.
                                int barAlpha;
                                float scale;
                                if (sceneTicks <= 10) {
                                    float grow = Math.abs(sceneOffset) * 0.25F;
                                    barAlpha = DrawTools.fadeTable[(fadeSpan - Math.abs(sceneOffset)) * 2];
                                    scale = grow;
                                } else {
                                    barAlpha = 0;
                                    scale = 0.0F;
                                }
                                if (sceneTicks == 11) {
                                    GameController.shakeFrames = 4;
                                }
                                int barWidth = introBarTicks * 213 / 10;
                                DrawTools.drawClip(0, 12, 293, 455, 0, 0, 213, 20, (byte) 1, (byte) 0, 5000);
                                DrawTools.drawClip(0, 12, 293, 455, 0, 20, barWidth, 20, (byte) 1, (byte) 0, 5000);
                                DrawTools.drawImageFx(12, 7, 368, 455, barAlpha, scale, scale, (byte) 4, (byte) 0, 5000,
                                        null, null);
                                DrawTools.drawNumberFx(hp, 12, 8, 432, 455, 11, 0, barAlpha, scale, scale, (byte) 4,
                                        5000, null);
                                if (sceneTicks > 15 && introBarTicks < 10) {
                                    introBarTicks++;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        if (sceneOffset < 0) {
                            sceneOffset += sceneStep;
                        }
                    }
                    // Scenes whose follow-up is 14 play a sound at tick 20.
                    if (sceneTicks == 20 && nextScene == 14) {
                        SoundManager.playEffect(SoundManager.effectFiles[16]);
                    }
                    // After 30 ticks the offset climbs to fadeSpan; then the scene closes and
                    // either the follow-up starts with no follow-up of its own, or play resumes
                    // and, after an intro scene, the pending action runs.
                    if (++sceneTicks > 30) {
                        if (sceneOffset < fadeSpan) {
                            sceneOffset += sceneStep;
                            break;
                        }
                        GameScreen.closeScene();
                        if (nextScene != 0) {
                            switchScene(nextScene, (byte) 0, sceneStep, false);
                            break;
                        }
                        resume();
                        if (teachPending) {
                            clearPendingAction();
                            teachPending = false;
                        }
                    }
                    break;
                }
                case 16: {
                    int alpha = DrawTools.fadeTable[(flashMax - Math.abs(flashOffset)) * 2];
                    if (flashOffset == 0 && GameScreen.frame % 5 < 3) {
                        DrawTools.drawCellImage(4, 43, 400, 240, (byte) 4, (byte) 0, 5000);
                    }
                    drawBannerImage(42, alpha);
                    if (flashOffset == flashMax) {
                        resume();
                        GameScreen.closeScene();
                    }
                    break;
                }
                // Scene 18: the win screen zooms in, bobs its two headers over 4 frames, turns the
                // backdrop and reveals the stars.
                case 18: {
                    spinTicks++;
                    DrawTools.fillRect(GameMap.scrollX, GameMap.scrollY, GameMap.screenWidth, GameMap.screenHeight,
                            855638016, 5000);
                    float scale = uiScale;
                    byte[] bobA = {0, -1, 0, 1};
                    byte[] bobB = {0, 1, 0, -1};
                    DrawTools.drawImage(4, 9, 400, 80, 0, scale, scale, (byte) 3, (byte) 0, 5000, null);
                    DrawTools.drawImage(4, 8, 405, 212, 0, scale, scale, (byte) 4, (byte) 0, 5000, null);
                    DrawTools.drawImage(4, 83, 400, bobA[starFrame] + 100, 0, scale, scale, (byte) 3, (byte) 0, 5000, null);
                    DrawTools.drawImage(4, 85, 400, bobB[starFrame] + 193, 0, scale, scale, (byte) 3, (byte) 0, 5000, null);
                    if (++starFrame >= bobA.length) {
                        starFrame = 0;
                    }
                    DrawTools.drawImage(4, 82, 400, 240, 0, scale, scale, (byte) 4, (byte) 0, 4999,
                            new int[]{spinAngle, 400, 240});
                    spinAngle -= 2;
                    drawStars(stars);
                    if (uiScale < 1.0F) {
                        uiScale = (float) (uiScale + 0.2);
                    } else {
                        uiScale = 1.0F;
                    }
                    // From rank 36 on the win scene is held.
                    if (rankNumber >= 36) {
                        GameScreen.keepScene();
                        if (++GameScreen.holdTicks >= 20) {
                        }
                    }
                    break;
                }
                // Scene 19: image 10 steps through five offsets, then the four faces, stopping on
                // the last, while the screen fades in over 10 frames.
                case 19: {
                    int[] offsets = {5, 80, 160, 158, 160};
                    int[] faces = {76, 77, 78, 79};
                    int alpha = DrawTools.fadeTable[fadeInStep * 30 / 10];
                    DrawTools.drawImageAlpha(4, 10, 400, 52, alpha, (byte) 3, (byte) 0, 5000);
                    if (loseFrame < offsets.length) {
                        DrawTools.drawImageAlpha(4, 10, 400, offsets[loseFrame] + 25, alpha, (byte) 5, (byte) 0, 5000);
                    } else {
                        DrawTools.drawImageAlpha(4, faces[loseFrame - offsets.length], 400, 208, alpha, (byte) 4,
                                (byte) 0, 5000);
                    }
                    if (loseFrame < offsets.length + faces.length - 1) {
                        loseFrame++;
                    }
                    if (fadeInStep < 10) {
                        fadeInStep++;
                    }
                    break;
                }
                // Scene 21 draws the tutorial box sliding in: position 0 at slide 0 sits at x 180
                // - 240 = -60 and reaches 180 at full slide.
                case 21: {
                    int boxY = teachPositions[teachPosition][1] - 180;
                    int boxX;
                    switch (teachPosition) {
                        case 2:
                            boxX = teachPositions[teachPosition][0] + (teachSlideMax - teachSlide) * 240 / teachSlideMax;
                            break;
                        default:
                            boxX = teachPositions[teachPosition][0] - (teachSlideMax - teachSlide) * 240 / teachSlideMax;
                            break;
                    }
                    int boxFlip;
                    if (teachPosition == 2) {
                        boxFlip = 0;
                    } else {
                        boxFlip = 1;
                    }
                    int alpha = DrawTools.fadeTable[teachFade * 30 / teachFadeMax];
                    teachDraw: switch (teachKind) {
                        case 0: {
                            DrawTools.drawImageFx(15, 10, boxX, boxY, 0, 0.0F, 0.0F, (byte) 3, (byte) boxFlip, 5000,
                                    null, null);
                            // Kind 0 picks its text by step; step 2 moves on to 3 by itself after
                            // 20 ticks.
                            int[] texts = {0, 0, 1, 2, 2};
                            DrawTools.drawImageFx(15, texts[teachIndex], boxX, boxY, alpha, 0.0F, 0.0F, (byte) 3,
                                    (byte) 0, 5000, null, null);
                            switch (teachIndex) {
                                case 2:
                                    if (teachTicks > 20) {
                                        teachIndex = 3;
                                        teachFade = 0;
                                    }
                                    break teachDraw;
                                default:
                                    break teachDraw;
                            }
                        }
                        case 3:
                            // Kind 3: step 0 shows the box, steps 1 to 4 draw the shop under it,
                            // and step 1 moves the box to position 2 and lays out buttons 0 and 1
                            // again once the shop text has eased in. Step 2 dims the screen over
                            // 10 ticks behind its text.
                            switch (teachIndex) {
                                case 0:
                                    DrawTools.drawImageFx(15, 10, boxX, boxY, alpha, 0.0F, 0.0F, (byte) 3, (byte) boxFlip,
                                            8100, null, null);
                                    DrawTools.drawImageFx(15, teachKind, boxX, boxY, alpha, 0.0F, 0.0F, (byte) 3,
                                            (byte) 0, 8100, null, null);
                                    break teachDraw;
                                case 1:
                                    drawShop();
                                    drawSceneButtons(23);
                                    if (shopPhase == 3 && shopTicks > shopTextTicks) {
                                        teachSlide = 0;
                                        teachFade = 0;
                                        teachPosition = 2;
                                        teachTicks = 0;
                                        short[] anchor = teachPositions[teachPosition];
                                        int[] rect = new int[5];
                                        rect[0] = anchor[0] + 46;
                                        rect[1] = anchor[1] + 252;
                                        rect[2] = 44;
                                        rect[3] = 32;
                                        GameController.buttons[0].set(0, rect[0], rect[1], rect[2], rect[3], 0);
                                        GameController.buttons[1].set(1, 160, 170, 127, 130, 0);
                                        teachIndex++;
                                    }
                                    break teachDraw;
                                case 2:
                                    drawShop();
                                    drawSceneButtons(23);
                                    DrawTools.fillRect(0, 0, GameMap.screenWidth, GameMap.screenHeight, DrawTools.fadeTable[Math.min(10, teachTicks)], 8100);
                                    DrawTools.drawImageFx(15, 10, boxX, boxY, alpha, 0.0F, 0.0F, (byte) 3, (byte) boxFlip,
                                            8100, null, null);
                                    DrawTools.drawImageFx(15, 7, boxX, boxY, alpha, 0.0F, 0.0F, (byte) 3, (byte) 0, 8100,
                                            null, null);
                                    break teachDraw;
                                case 3:
                                    drawShop();
                                    drawSceneButtons(23);
                                    break teachDraw;
                                case 4:
                                    drawShop();
                                    drawSceneButtons(23);
                                    break teachDraw;
                                default:
                                    break teachDraw;
                            }
                        case 12: {
                            DrawTools.drawImageFx(15, 10, boxX, boxY, 0, 0.0F, 0.0F, (byte) 3, (byte) boxFlip, 5000,
                                    null, null);
                            // Kinds 12 and 15 pick their text image from a five-entry table by
                            // step.
                            DrawTools.drawImageFx(15, (new int[]{12, 13, 13, 16, 2})[teachIndex], boxX, boxY, 0, 0.0F, 0.0F,
                                    (byte) 3, (byte) 0, 5000, null, null);
                            break;
                        }
                        case 15: {
                            // Kind 15 frees image group 11, which drawShop draws from, while it
                            // shows.
                            DrawTools.disposeGroup(11);
                            DrawTools.drawImageFx(15, 10, boxX, boxY, 0, 0.0F, 0.0F, (byte) 3, (byte) boxFlip, 5000,
                                    null, null);
                            DrawTools.drawImageFx(15, (new int[]{15, 15, 16, 16, 2})[teachIndex], boxX, boxY, 0, 0.0F, 0.0F,
                                    (byte) 3, (byte) 0, 5000, null, null);
                            break;
                        }
                        default:
                            DrawTools.drawImageFx(15, 10, boxX, boxY, 0, 0.0F, 0.0F, (byte) 3, (byte) boxFlip, 5000,
                                    null, null);
                            DrawTools.drawImageFx(15, teachKind, boxX, boxY, 0, 0.0F, 0.0F, (byte) 3, (byte) 0, 5000,
                                    null, null);
                            break;
                    }
                    pointer: {
                        // The glow on button 0 and the pointer wait until the box has fully faded
                        // in.
                        if (GameController.buttons != null && teachFade >= teachFadeMax) {
                            Button highlight = GameController.buttons[0];
                            if (highlight.width > 0 && highlight.height > 0) {
                                int pulse = GameScreen.frame / 2 % 4;
                                float scale = (new float[]{0.96F, 0.98F, 1.0F, 0.98F})[pulse];
                                int glowX = highlight.x + highlight.width / 2;
                                short glowTop = highlight.y;
                                DrawTools.drawImage(15, 11, glowX, highlight.height / 2 + glowTop, 0, scale, scale,
                                        (byte) 4, (byte) 0, 5001, null);
                            }
                            Button target = GameController.buttons[1];
                            // Kind 0 points at the tile under button 1, kind 6 one tile further,
                            // kind 3 only on its button steps, kind 12 only on step 1 and kind 15
                            // always, the last two at the button's centre.
                            switch (teachKind) {
                                case 0:
                                    drawPointer(target.x + GameMap.tileWidth / 2, target.y + GameMap.tileHeight / 2, 5000);
                                    break pointer;
                                case 3:
                                    switch (teachIndex) {
                                        case 0:
                                        case 2:
                                        case 3: {
                                            int pointX = target.x + target.width / 2;
                                            short pointTop = target.y;
                                            drawPointer(pointX, target.height / 2 + pointTop, 8300);
                                            break pointer;
                                        }
                                        case 4:
                                            if (teachTicks > 20) {
                                                int pointX = target.x + target.width / 2 - 10;
                                                short pointTop = target.y;
                                                drawPointer(pointX, target.height / 2 + pointTop + 5, 8300);
                                            }
                                            break pointer;
                                        default:
                                            break pointer;
                                    }
                                case 4: {
                                    int pointX = target.x + target.width / 2;
                                    short pointTop = target.y;
                                    drawPointer(pointX, target.height / 2 + pointTop, 5000);
                                    break pointer;
                                }
                                case 6:
                                    drawPointer(target.x + GameMap.tileWidth, target.y + GameMap.tileHeight, 1000);
                                    break pointer;
                                case 12:
                                    if (teachIndex == 1) {
                                        break;
                                    }
                                    break pointer;
                                case 15:
                                    break;
                                default:
                                    break pointer;
                            }
                            int pointX = target.x + target.width / 2;
                            short pointTop = target.y;
                            drawPointer(pointX, target.height / 2 + pointTop, 5000);
                        }
                    }
                    // The box moves one step per frame toward full while active and toward 0
                    // after; once both reach 0 the scene closes and the pending action runs.
                    if (teachActive) {
                        teachSlide = DrawTools.approachInt(teachSlide, teachSlideMax, 1);
                        teachFade = DrawTools.approachInt(teachFade, teachFadeMax, 1);
                    } else {
                        teachSlide = DrawTools.approachInt(teachSlide, 0, 1);
                        teachFade = DrawTools.approachInt(teachFade, 0, 1);
                        if (teachSlide == 0 && teachFade == 0) {
                            closeSceneAndAction();
                        }
                    }
                    teachTicks++;
                    break;
                }
                case 23:
                    drawShop();
                    break;
                case 25:
                    drawRandomTargets();
                    break;
                // Scene 26: a full-screen fill, a bouncing backdrop and three stages of introIndex
                // motion, then at stage 3 a shaking image with a pulsing one.
                case 26: {
                    DrawTools.fillRect(GameMap.scrollX, GameMap.scrollY, GameMap.screenWidth, GameMap.screenHeight,
                            -1778384896, 5000);
                    float bounce;
                    if (shopPhase == 1) {
                        float[] bounces = {1.1F, 1.0F, 0.95F, 1.0F, 1.05F, 1.0F};
                        bounce = bounces[Math.min(shopTicks / 2, bounces.length - 1)];
                    } else {
                        bounce = 1.0F;
                    }
                    DrawTools.drawImage(29, 4, 0, 0, 0, 1.0F, bounce, (byte) 0, (byte) 0, 5000, null);
                    DrawTools.drawCellImage(29, 3, 400, 240, (byte) 4, (byte) 0, 5000);
                    // Stages 0 and 2 count up, pausing 3 frames at 3, and stop at 7; stage 1
                    // counts down the same way to 0. When stage 0 or 2 ends, the next stage's
                    // block runs in the same frame.
                    if (introStage == 0 || introStage == 2) {
                        if (introIndex != 3) {
                            introIndex++;
                        }
                        if (introIndex == 3 && ++introTicks >= 3) {
                            introIndex = 4;
                        }
                        if (introIndex >= 8) {
                            introIndex = 7;
                            introTicks = 0;
                            introStage++;
                        }
                        introFrame = 0;
                    }
                    if (introStage == 1) {
                        if (introIndex == 7) {
                            SoundManager.playEffect(SoundManager.effectFiles[6]);
                        }
                        if (introIndex != 3) {
                            introIndex--;
                        }
                        if (introIndex == 3 && ++introTicks >= 3) {
                            introIndex = 2;
                        }
                        if (introIndex < 0) {
                            introIndex = 0;
                            introTicks = 0;
                            introStage++;
                        }
                    }
                    if (introStage == 3) {
                        layoutIntroButton();
                        int left = GameMap.scrollX;
                        int[] shake = {GameScreen.frame / 2 % 2 == 0 ? -2 : 2, 400, 270};
                        float[] scales = {0.2F, 0.4F, 0.6F, 1.0F, 1.2F};
                        int centerX = left + 400;
                        if (introIndex == 3) {
                            DrawTools.drawImage(29, 6, centerX + 30, 400, 0, 1.0F, 1.0F, (byte) 5, (byte) 0, 5000, shake);
                        }
                        if (introIndex == 7) {
                            SoundManager.playEffect(SoundManager.effectFiles[18]);
                        }
                        if (introIndex == 3) {
                            DrawTools.drawCellScaled(29, 5, centerX, 400, scales[introFrame], scales[introFrame], 13000);
                        }
                        // The pulse scale steps every 2 frames and then loops over its last two
                        // values, 1.0 and 1.2.
                        if (GameScreen.frame / 2 % 2 == 0 && ++introFrame >= scales.length) {
                            introFrame = (byte) (scales.length - 2);
                        }
                        if (introIndex != 3) {
                            introIndex--;
                        }
                    }
                    shopTicks++;
                    switch (shopPhase) {
                        case 0:
                            if (shopTicks > shopOpenTicks) {
                                setShopPhase((byte) 1);
                            }
                            break scenes;
                        case 1:
                            if (shopTicks > shopBounceTicks) {
                                setShopPhase((byte) 2);
                            }
                            // Phase 1 of this scene plays the effect on every frame.
                            SoundManager.playEffect(SoundManager.effectFiles[27]);
                            break scenes;
                        default:
                            break scenes;
                    }
                }
                case 27:
                    drawGoldTargets();
                    break;
                case 28:
                    drawUpgradeTargets();
                    break;
                case 29:
                    // Scene 29, when its banner ends, frees image group 15, resumes, closes and
                    // upgrades every tower.
                    if (flashOffset == flashMax) {
                        DrawTools.disposeGroup(15);
                        resume();
                        GameScreen.closeScene();
                        upgradeAllTowers();
                        break;
                    }
                    drawTeachBanner(17, DrawTools.fadeTable[(flashMax - Math.abs(flashOffset)) * 2]);
                    break;
                case 30:
                    drawTeachBanner(18, DrawTools.fadeTable[(flashMax - Math.abs(flashOffset)) * 2]);
                    // Scene 30 places the demo towers when its banner ends.
                    if (flashOffset == flashMax) {
                        resume();
                        placeDemoTowers();
                        GameScreen.closeScene();
                    }
                    break;
                case 31:
                    drawTeachBanner(11, DrawTools.fadeTable[(flashMax - Math.abs(flashOffset)) * 2]);
                    // Scene 31 places the type 2 tower when its banner ends.
                    if (flashOffset == flashMax) {
                        resume();
                        placeTower(300, 60, 2, (byte) 2, true);
                        GameScreen.closeScene();
                    }
                    break;
                case 33: {
                    int alpha = DrawTools.fadeTable[(flashMax - Math.abs(flashOffset)) * 2];
                    if (flashOffset == 0 && GameScreen.frame % 5 < 3) {
                        DrawTools.drawCellImage(4, 89, 400, 240, (byte) 4, (byte) 0, 5000);
                    }
                    drawBannerImage(90, alpha);
                    if (flashOffset == flashMax) {
                        resume();
                        GameScreen.closeScene();
                    }
                    break;
                }
                default:
                    // Other scenes draw no buttons.
                    return;
            }
            drawSceneButtons((int) scene);
        }
    }
}
