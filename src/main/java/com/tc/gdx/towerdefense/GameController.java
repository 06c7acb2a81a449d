/*
 * Keeps the game's menu and battle bookkeeping in static fields shared by every caller, so only
 * one flow runs at a time. Stage positions are plain integers. positionOfLevel, levelForPosition
 * and remainingCount convert between a position and a (level, index) pair using offset and
 * waveCounts, and initLevel must fill both before any of them runs. The dialog listeners call
 * setPendingMode, and every battle build or rebuild ends in a wait on SceneLoader before the
 * camera is clamped. The flash and shake fields are counters that per-frame calls to updateFlash
 * and updateShake run down.
 */
package com.tc.gdx.towerdefense;

import java.io.IOException;

/**
 * Static screen-flow state. switchState maps a request code to loading and disposing drawing
 * groups and then sets the next GameScreen state.
 */
public final class GameController
{
    /**
     * Read only by switchState code 1, which hands it to GameScreen.setState unchanged.
     */
    private static byte stageCode;
    /**
     * Set by the constructor to the newest GameController.
     */
    public static GameController instance;
    static Bullet[] bulletTypes;

    /**
     * Chooses how remainingCount counts levels: openChapterSelect sets 0, and openSpecialSelect
     * sets 1.
     */
    static int phase = 0;
    /**
     * Index into waveCounts for the level being browsed. openChapterSelect and code 33 reset it to
     * 0, and openSpecialSelect fixes it at 4.
     */
    static int currentLevel = 0;
    /**
     * Absolute stage position as built by positionOfLevel. loadScene receives it, and prepareLevel
     * uses it to index unlockTowerParams.
     */
    static int stageIndex = 0;
    /**
     * Position of the first stage of level 0. Every position helper adds or subtracts it first.
     */
    static int offset = 0;
    static short[][] buffData;
    /**
     * Created by the constructor, and cleared by resetGame and by switchState code 40.
     */
    public static GameMap dataStore;

    /**
     * prepareLevel sizes markedCells from this array's length, so it must be set first.
     */
    static Tower[] towerTypes;

    static Spawner[] deckTypes;

    /**
     * switchState code 0 fills this with eight fresh Button objects.
     */
    static Button[] buttons;
    /**
     * Created by the constructor, which passes itself in.
     */
    public static BattleManager battleManager;

    GameScreen view;
    /**
     * Cleared by initLevel and by every battle build or restart, and set by startWave.
     */
    public static boolean waveActive = false;
    public static int gold = 9999;

    /**
     * Resets per-level state from a config array. Entry 0 is resolved through SceneLoader's global
     * names into offset, and entry 2 through the global grid into waveCounts.
     */
    static void initLevel(short[] config)
    {
        waveActive = false;
        // Gold starts at 9999 until initLevel sets it to 0.
        gold = 0;
        SceneLoader.clearFlags();
        // The cast keeps only the low byte, so a resolved value outside -128..127 wraps. For
        // example, 200 becomes -56.
        offset = (byte) ScriptEval.resolveValue(config[0], SceneLoader.globalNames, SceneLoader.globalValues);
        // Every stage-position helper below indexes this array, so it is set here before anything
        // reads it.
        waveCounts = ScriptEval.resolveArray(config[2], SceneLoader.globalGrid);
        BattleManager.selectedTower = -1;
        DrawTools.initAlphaLevels();
        // Only the first level starts unlocked; the array has one entry per level.
        levelUnlocked = new boolean[waveCounts.length];
        for (int idx = 0; idx < levelUnlocked.length; idx++)
        {
            levelUnlocked[idx] = (idx == 0);
        }
        // Must come after offset and waveCounts are set, because both are passed in.
        BattleManager.initRoundArrays(offset, waveCounts);
    }

    static boolean isPhaseZero()
    {
        // True while in the chapter flow, where phase is 0.
        return phase == 0;
    }

    /**
     * Each code closes the screen being left, opens the next one and, in most cases, sets a
     * GameScreen state. For example, code 11 closes chapter select, opens level select and sets
     * state 98. A code with no case loads nothing and sets no state.
     */
    public static void switchState(byte state)
    {
        // Cleared for the duration of the switch and set again at the end, including for codes
        // with no case.
        transitioning = false;
        switch (state)
        {
            // First load of shared groups, the unit table, database, effects, global scene data,
            // records, sprites and progress. No GameScreen state is set here, unlike the other
            // codes.
            case 0:
                try
                {
                    // This throw is never taken. It keeps the IOException catch legal, since Java
                    // rejects a catch of a checked exception that the try body cannot throw. The
                    // same pattern recurs in the other cases.
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    DrawTools.loadGroup(6);
                    GameUi.loadGameInfo();
                    DrawTools.loadGroup(7);
                    DrawTools.loadGroup(14);
                    GameMap.unitTable = PakLoader.loadShortGrid("data/Def_Obj.dat");
                    PakLoader.loadDb();
                    PakLoader.loadEffects();
                    DrawTools.loadGroup(3);
                    // A new array replaces any earlier one, so old Button objects are dropped.
                    buttons = new Button[8];
                    for (int idx = 0; idx < buttons.length; idx++)
                    {
                        buttons[idx] = new Button();
                    }
                    try
                    {
                        // A failure here is only printed, and loading continues with the records,
                        // sprites and progress.
                        SceneLoader.loadGlobal();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    SaveManager.loadRecords();
                    PakLoader.loadSprites();
                    SaveManager.loadProgress();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
            // Does no loading and moves straight to the state held in stageCode.
            case 1:
                GameScreen.setState(stageCode, 1);
                break;
            // Main menu to chapter select. It ends in state 37, the same state codes 12 and 22 use
            // after openChapterSelect.
            case 3:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    closeMainMenu();
                    openChapterSelect();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                // Runs after the catch, so the state changes even if the load above failed.
                GameScreen.setState((byte) 37, 1);
                break;
            // Main menu to the group-21 drag window with the settings buttons, in state 5. Codes
            // 13 and 23 build the same window with other buttons.
            case 4:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    closeMainMenu();
                    DrawTools.loadGroup(21);
                    GameUi.resetDragWindow(3, 3, 800, 480, 80);
                    GameUi.loadSettingsButtons();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 5, 1);
                break;
            // Main menu to the group-16 overlay with its buttons, in state 6.
            case 5:
                closeMainMenu();
                DrawTools.loadGroup(16);
                GameUi.loadOverlayButtons();
                GameScreen.setState((byte) 6, 1);
                break;
            // Leaves the group-21 drag window opened by code 4, 13 or 23, and returns to the main
            // menu in state 2.
            case 6:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    GameUi.clearButtons();
                    DrawTools.disposeGroup(21);
                    GameUi.clearDragWindow();
                    openMainMenu();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 2, 1);
                break;
            // Undoes code 5 by dropping group 16 and returning to the main menu in state 2.
            case 7:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    GameUi.clearButtons();
                    DrawTools.disposeGroup(16);
                    openMainMenu();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 2, 1);
                break;
            // Chapter select back to the main menu.
            case 10:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    closeChapterSelect();
                    openMainMenu();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 2, 1);
                break;
            // Chapter select to level select. openLevelSelect reads currentLevel, which
            // openChapterSelect had reset to 0.
            case 11:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    closeChapterSelect();
                    openLevelSelect();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 98, 1);
                break;
            // Battle to chapter select. leaveBattle saves records and reloads group 7 before the
            // chapter screen opens.
            case 12:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    leaveBattle();
                    openChapterSelect();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 37, 1);
                break;
            // Chapter select to the group-21 drag window with the result buttons.
            case 13:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    closeChapterSelect();
                    DrawTools.loadGroup(21);
                    GameUi.resetDragWindow(3, 3, 800, 480, 80);
                    GameUi.loadResultButtons();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 5, 1);
                break;
            // Level select into battle at the current stageIndex. The IllegalArgumentException and
            // SecurityException catches cover unchecked exceptions from the calls inside, and
            // state 39 is set whatever happens.
            case 20:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    if (false)
                    {
                        throw (IllegalAccessException) null;
                    }
                    if (false)
                    {
                        throw (NoSuchFieldException) null;
                    }
                    closeLevelSelect();
                    startBattle();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                catch (IllegalArgumentException ex)
                {
                    ex.printStackTrace();
                }
                catch (SecurityException ex)
                {
                    ex.printStackTrace();
                }
                catch (IllegalAccessException ex)
                {
                    ex.printStackTrace();
                }
                catch (NoSuchFieldException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 39, 1);
                break;
            // Battle back to level select, the request ConfirmDialogListener sends.
            case 21:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    leaveBattle();
                    openLevelSelect();
                    // Unlike the other cases, the state change sits inside the try, so it happens
                    // only when leaveBattle and openLevelSelect finish without an IOException.
                    GameScreen.setState((byte) 98, 1);
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                break;
            // Level select back to chapter select, which resets currentLevel to 0 and moves
            // stageIndex to offset.
            case 22:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    closeLevelSelect();
                    openChapterSelect();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 37, 1);
                break;
            // Level select to the group-21 drag window with the shop buttons.
            case 23:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    closeLevelSelect();
                    DrawTools.loadGroup(21);
                    GameUi.resetDragWindow(3, 3, 800, 480, 80);
                    GameUi.loadShopButtons();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 5, 1);
                break;
            // Main menu to special select in state 97. openSpecialSelect sets phase to 1 and
            // currentLevel to 4.
            case 30:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    closeMainMenu();
                    openSpecialSelect();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 97, 1);
                break;
            // Special select into battle. It shares startBattle and state 39 with code 20.
            case 31:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    if (false)
                    {
                        throw (IllegalAccessException) null;
                    }
                    if (false)
                    {
                        throw (NoSuchFieldException) null;
                    }
                    closeSpecialSelect();
                    startBattle();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                catch (IllegalArgumentException ex)
                {
                    ex.printStackTrace();
                }
                catch (SecurityException ex)
                {
                    ex.printStackTrace();
                }
                catch (IllegalAccessException ex)
                {
                    ex.printStackTrace();
                }
                catch (NoSuchFieldException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 39, 1);
                break;
            // Battle back to special select. openSpecialSelect sets phase, currentLevel and
            // stageIndex again, so the stage just played does not carry over.
            case 32:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    leaveBattle();
                    openSpecialSelect();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                catch (IllegalArgumentException ex)
                {
                    ex.printStackTrace();
                }
                catch (SecurityException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 97, 1);
                break;
            // Special select to the main menu. currentLevel is reset here, but phase stays 1 until
            // openChapterSelect sets it to 0.
            case 33:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    closeSpecialSelect();
                    currentLevel = 0;
                    openMainMenu();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 2, 1);
                break;
            // Restart within battle that keeps the loaded map. It ends in the same state 39 as a
            // fresh battle.
            case 40:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    if (false)
                    {
                        throw (IllegalAccessException) null;
                    }
                    if (false)
                    {
                        throw (NoSuchFieldException) null;
                    }
                    GameUi.clearButtons();
                    // Reloads the same stage: it clears units, scene and effects but keeps the map
                    // and the menu groups that startBattle would dispose, and saves records before
                    // the music starts.
                    dataStore.clear();
                    BattleManager.clearAll();
                    SceneLoader.clearScene();
                    EffectManager.activeEffects.removeAllElements();
                    // Only groups 8, 28 and 2 are dropped, a subset of resetGame's list. Groups 3,
                    // 4, 0, 15, 11 and 29 stay loaded for the reload.
                    DrawTools.disposeGroup(8);
                    DrawTools.disposeGroup(28);
                    DrawTools.disposeGroup(2);
                    waveActive = false;
                    GameScreen.frame = 0;
                    // Every enabled flag is set true again before the scene is loaded.
                    for (int idx = 0; idx < enabledFlags.length; idx++)
                    {
                        enabledFlags[idx] = true;
                    }
                    try
                    {
                        SceneLoader.loadScene(stageIndex);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    // Runs even when loadScene threw, because that exception is only printed.
                    BattleManager.initLevel();
                    // Cleared just before the wait on the scene.
                    busy = false;
                    // busy-wait until the scene reports ready
                    while (!SceneLoader.checkSceneState())
                    {
                    }
                    // Runs only after the wait ends, so it sees the reloaded scene.
                    BattleManager.clampCamera();
                    SaveManager.saveRecords();
                    BattleManager.playBgm();
                }
                catch (IllegalArgumentException ex)
                {
                    ex.printStackTrace();
                }
                catch (SecurityException ex)
                {
                    ex.printStackTrace();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                catch (IllegalAccessException ex)
                {
                    ex.printStackTrace();
                }
                catch (NoSuchFieldException ex)
                {
                    ex.printStackTrace();
                }
                GameScreen.setState((byte) 39, 1);
                break;
            // Restart sent by ActionDialogListener. Unlike code 40, it leaves dataStore, the scene
            // and active effects alone, calls GameMap.resetAll, and ends with unlockTowers instead
            // of saving records and starting music.
            case 41:
                try
                {
                    if (false)
                    {
                        throw (IOException) null;
                    }
                    if (false)
                    {
                        throw (IllegalAccessException) null;
                    }
                    if (false)
                    {
                        throw (NoSuchFieldException) null;
                    }
                    GameUi.clearButtons();
                    // Stays true while the stage is rebuilt and until the catches are done.
                    restarting = true;
                    BattleManager.clearAll();
                    if (stageIndex == 1)
                    {
                        // Group 15 is reloaded here only for stageIndex 1; startBattle loads it
                        // for every stage.
                        DrawTools.loadGroup(15);
                    }
                    waveActive = false;
                    GameMap.resetAll();
                    GameScreen.frame = 0;
                    for (int idx = 0; idx < enabledFlags.length; idx++)
                    {
                        enabledFlags[idx] = true;
                    }
                    try
                    {
                        SceneLoader.loadScene(stageIndex);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    BattleManager.initLevel();
                    busy = false;
                    // busy-wait until the scene reports ready
                    while (!SceneLoader.checkSceneState())
                    {
                    }
                    BattleManager.clampCamera();
                    // Runs last, after the scene is ready and the camera is clamped.
                    BattleManager.unlockTowers();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                catch (IllegalArgumentException ex)
                {
                    ex.printStackTrace();
                }
                catch (SecurityException ex)
                {
                    ex.printStackTrace();
                }
                catch (IllegalAccessException ex)
                {
                    ex.printStackTrace();
                }
                catch (NoSuchFieldException ex)
                {
                    ex.printStackTrace();
                }
                // Cleared after the catches, so restarting is false again even when a listed
                // exception was caught.
                restarting = false;
                GameScreen.setState((byte) 39, 1);
                break;
            default:
                break;
        }
        transitioning = true;
    }

    /**
     * Flash frames left. 0 means no flash, and updateFlash counts positive values down.
     */
    static byte flashCount = 0;
    /**
     * Color value that updateFlash passes to drawImageBox. setFlash picks it from its six-entry
     * table.
     */
    static int flashColor = -16777216;
    /**
     * Starts a flash that updateFlash plays out. A call during a running flash restarts the count
     * and replaces the color.
     */
    static void setFlash(int count, int colorIndex)
    {
        // Doubling gives one on and one off frame per flash. A count of 3 gives 6, drawn at 5, 3
        // and 1. Counts above 63 overflow the byte cast and go negative.
        flashCount = (byte) (count * 2);
        // colorIndex must be 0..5, or the lookup throws ArrayIndexOutOfBoundsException.
        flashColor = new int[]
                {
                    -1, -65536, -16776961, -256, -16711936, -16777216
                }[colorIndex];
    }

    static boolean isPhaseOne()
    {
        // True while in the special flow, where phase is 1.
        return phase == 1;
    }

    /**
     * markedCells always has towerTypes.length entries, and every value in src must be a valid index
     * into it. When stageIndex is past the table, a one-element array of 0 is used, so only entry
     * 0 is marked.
     */
    static void prepareLevel()
    {
        short[] src;
        if (stageIndex >= PakLoader.unlockTowerParams.length)
        {
            src = new short[1];
        }
        else
        {
            src = PakLoader.unlockTowerParams[stageIndex];
        }
        // A new array on every call, so marks from the previous stage never carry over.
        markedCells = new short[towerTypes.length];
        if (src != null)
        {
            for (int idx = 0; idx < src.length; idx++)
            {
                // A duplicate index marks the same entry again, and any value outside
                // 0..towerTypes.length-1 throws.
                markedCells[src[idx]] = 1;
            }
        }
    }

    /**
     * Holds 1 for each towerTypes index listed for the current stage and 0 for the rest.
     */
    static short[] markedCells;

    /**
     * Stage count of each level in order. Running sums of it give stage positions.
     */
    static short[] waveCounts;

    /**
     * Returns the stage count of currentLevel, or 0 before initLevel has set waveCounts.
     */
    static int currentWaveSize()
    {
        // currentLevel must be a valid index into waveCounts when waveCounts is non-null.
        return waveCounts == null ? 0 : waveCounts[currentLevel];
    }

    /**
     * Gives stageIndex's index inside its level. With offset 2, waveCounts {10,10,5}, stageIndex
     * 15 and currentLevel 1 in phase 0, the result is 15-2-10 = 3. Phase 1 subtracts every level
     * but the last and can go negative, which is why openLevelSelect clamps it with Math.max. Any
     * other phase returns stageIndex - offset.
     */
    static int remainingCount()
    {
        int remaining = stageIndex - offset;
        if (isPhaseZero())
        {
            for (int idx = 0; idx < currentLevel; idx++)
            {
                remaining -= waveCounts[idx];
            }
        }
        // Phases 0 and 1 exclude each other, so at most one of the two loops runs.
        if (isPhaseOne())
        {
            // For example, with offset 2, waveCounts {10,10,5} and stageIndex 22, phase 1 gives
            // 22-2-10-10 = 0, the first stage of the last level.
            for (int idx = 0; idx < waveCounts.length - 1; idx++)
            {
                remaining -= waveCounts[idx];
            }
            return remaining;
        }
        return remaining;
    }

    /**
     * Sized to waveCounts.length by initLevel, and null until initLevel runs.
     */
    static boolean[] levelUnlocked;

    /**
     * Draws the overlay only on odd counts. A negative count is never decremented, so an odd
     * negative value draws on every frame until it is reset.
     */
    static void updateFlash()
    {
        if (flashCount != 0)
        {
            if (flashCount > 0)
            {
                flashCount--;
            }
            if (flashCount % 2 != 0)
            {
                // Drawn at the scroll origin with the screen's size, so it covers the visible
                // area.
                DrawTools.drawImageBox(GameMap.scrollX, GameMap.scrollY, GameMap.screenWidth, GameMap.screenHeight, (byte) 0, flashColor, 4000);
            }
        }
    }

    /**
     * Shake frames left. 0 stops the shake, and updateShake counts positive values down.
     */
    static int shakeFrames;

    /**
     * Pixels scrollY moves per shaken frame. It is also the margin the clamp allows past each map
     * edge.
     */
    static int shakeStep = 2;

    /**
     * Moves scrollY by +shakeStep on even frames and -shakeStep on odd ones. It then clamps to
     * the range -shakeStep .. mapRows*cellHeight - screenHeight + shakeStep. A negative
     * shakeFrames shakes until reset.
     */
    static void updateShake()
    {
        if (shakeFrames != 0)
        {
            if (shakeFrames > 0)
            {
                shakeFrames--;
            }
            // With shakeStep 2 and scrollY 100, an even frame gives 102 and the next odd frame
            // gives 100 again.
            GameMap.scrollY += (GameMain.frameCount % 2 == 0 ? shakeStep : -shakeStep);
            GameMap.scrollY = (short) Math.max(GameMap.scrollY, -shakeStep);
            // For example, 20 rows of 32-pixel tiles on a 480-pixel screen give an upper bound of
            // 640-480+2 = 162.
            GameMap.scrollY = (short) Math.min(GameMap.scrollY, GameMap.mapRows * GameMap.tileHeight - GameMap.screenHeight + shakeStep);
        }
    }

    /**
     * Does not read shakeFrames, so its callers decide when it runs.
     */
    static void renderShake()
    {
        // The box reaches 20 pixels above and below the screen area, so the margin exposed by the
        // shake is also covered.
        DrawTools.drawImageBox(GameMap.scrollX, GameMap.scrollY - 20, GameMap.screenWidth, GameMap.screenHeight + 40, (byte) 0, -16777216, 0);
    }

    /**
     * Sets state 14 and marks the wave active. initLevel and every battle build clear waveActive
     * again.
     */
    public static void startWave()
    {
        GameScreen.setState((byte) 14, 1);
        waveActive = true;
    }

    /**
     * Tears down a battle: it clears the map store, battle units, scene and active effects, then
     * disposes every battle group. Nothing is reloaded here, so callers must load what the next
     * screen needs.
     */
    private static void resetGame()
    {
        dataStore.clear();
        BattleManager.clearAll();
        SceneLoader.clearScene();
        EffectManager.activeEffects.removeAllElements();
        DrawTools.disposeGroup(3);
        DrawTools.disposeGroup(8);
        DrawTools.disposeGroup(28);
        DrawTools.disposeGroup(2);
        DrawTools.disposeGroup(4);
        DrawTools.disposeGroup(0);
        DrawTools.disposeGroup(15);
        DrawTools.disposeGroup(11);
        DrawTools.disposeGroup(29);
        SceneLoader.sceneUnits = null;
    }

    /**
     * Resets GameScreen's reverse flag and level, and loads group 6 with the pause buttons.
     * closeMainMenu undoes the buttons and group 6.
     */
    private static void openMainMenu()
    {
        GameScreen.reverse = false;
        GameScreen.level = 0;
        DrawTools.loadGroup(6);
        GameUi.loadPauseButtons();
    }

    private static void closeMainMenu()
    {
        GameUi.clearButtons();
        DrawTools.disposeGroup(6);
    }

    /**
     * stageIndex ends at positionOfLevel(0, 0), which equals offset.
     */
    private static void openChapterSelect()
    {
        DrawTools.loadGroup(10);
        // The window is opened with the level current on entry; only afterwards is currentLevel
        // reset to 0 and stageIndex moved to the first stage of level 0.
        GameUi.initDragWindow(0, currentLevel, 4, 90, 480, 20, 2);
        GameUi.loadDefaultButtons();
        currentLevel = 0;
        phase = 0;
        stageIndex = positionOfLevel(currentLevel, 0);
    }

    /**
     * Undoes openChapterSelect's buttons, group 10 and drag window, and leaves currentLevel and
     * stageIndex as they were.
     */
    private static void closeChapterSelect()
    {
        GameUi.clearButtons();
        DrawTools.disposeGroup(10);
        GameUi.clearDragWindow();
    }

    /**
     * Records are saved after resetGame has cleared the battle state.
     */
    private static void leaveBattle()
    {
        GameUi.clearButtons();
        BattleManager.shopPaused = false;
        resetGame();
        SaveManager.saveRecords();
        BattleManager.buildMenuOpen = false;
        // Group 7 is loaded back because startBattle disposed it on entry.
        DrawTools.loadGroup(7);
    }

    /**
     * Opens a drag window at the stage inside currentLevel, sized by that level's stage count.
     * When stageIndex lies inside currentLevel, remainingCount is already in 0..count-1.
     */
    private static void openLevelSelect()
    {
        GameUi.loadLevelButtons();
        DrawTools.loadGroup(1);
        // waveCounts[currentLevel] must be nonzero, or the division throws. For example, a count
        // of 6 gives 360/6 = 60.
        GameUi.initDragWindow(1, Math.max(0, remainingCount()), waveCounts[currentLevel], 360 / waveCounts[currentLevel], 480, 10, 2);
        SoundManager.stopMusic();
        SoundManager.loadMusic("bgm_chooserank.ogg");
    }

    /**
     * Stops the level-select music and starts the other track before whichever screen follows.
     */
    private static void closeLevelSelect()
    {
        GameUi.clearButtons();
        DrawTools.disposeGroup(1);
        SoundManager.stopMusic();
        SoundManager.loadMusic("bgm_open.ogg");
    }

    private static void openSpecialSelect()
    {
        DrawTools.loadGroup(12);
        DrawTools.loadGroup(1);
        DrawTools.loadGroup(8);
        GameUi.loadMenuButtons();
        phase = 1;
        currentLevel = 4;
        // With offset 2 and waveCounts {10,10,5,5,8}, stageIndex becomes 2+0+30 = 32.
        stageIndex = positionOfLevel(4, 0);
        // Needs waveCounts to hold at least five levels, since currentLevel is fixed at 4.
        GameUi.resetDragWindow(2, currentWaveSize(), 266, 160, 30);
    }

    /**
     * Undoes openSpecialSelect's groups and drag window. Its buttons are cleared later, by
     * startBattle or openMainMenu.
     */
    private static void closeSpecialSelect()
    {
        DrawTools.disposeGroup(1);
        DrawTools.disposeGroup(12);
        DrawTools.disposeGroup(8);
        GameUi.clearDragWindow();
    }

    /**
     * The order matters: menu groups are disposed and game state reset before loadScene, initLevel
     * runs on the loaded scene, and groups 0 and 15 are loaded only after it.
     */
    private static void startBattle()
    {
        GameUi.clearButtons();
        GameUi.clearDragWindow();
        DrawTools.disposeGroup(1);
        DrawTools.disposeGroup(7);
        DrawTools.disposeGroup(21);
        DrawTools.disposeGroup(10);
        resetGame();
        waveActive = false;
        GameMap.resetAll();
        GameScreen.frame = 0;
        for (int idx = 0; idx < enabledFlags.length; idx++)
        {
            enabledFlags[idx] = true;
        }
        try
        {
            // A failed load is only printed, and building continues with initLevel and the group
            // loads.
            SceneLoader.loadScene(stageIndex);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        BattleManager.initLevel();
        DrawTools.loadGroup(0);
        DrawTools.loadGroup(15);
        busy = false;
        // busy-wait until the scene reports ready
        while (!SceneLoader.checkSceneState())
        {
        }
        BattleManager.clampCamera();
        BattleManager.playBgm();
    }

    /**
     * Frame count for an action, falling back to action 0's count when the action is missing. It
     * returns 0 when the sprite has no motions, and action 0 must exist whenever any action is
     * missing.
     */
    public static int getFrameCount(short spriteId, byte actionId)
    {
        // For example, if a sprite has motions for actions 0 and 2 only, action 1 gets the frame
        // count of action 0.
        return PakLoader.spriteMotions[spriteId] != null ? (PakLoader.spriteMotions[spriteId][actionId] != null ? PakLoader.spriteMotions[spriteId][actionId].length : PakLoader.spriteMotions[spriteId][0].length) : 0;
    }

    /**
     * False while switchState runs, and true after any call to it has finished.
     */
    static boolean transitioning;

    /**
     * Ten flags that every battle build and rebuild sets to true before loadScene.
     */
    static boolean[] enabledFlags = new boolean[10];

    /**
     * The target state is set before pendingState is stored and loadFinished raised.
     */
    public static void setPendingMode(byte mode)
    {
        GameScreen.setState((byte) 61, 0);
        GameScreen.pendingState = mode;
        loadFinished = true;
    }

    /**
     * Raised by setPendingMode together with pendingState.
     */
    static boolean loadFinished;
    static boolean busy;
    /**
     * True only while switchState code 41 rebuilds the stage.
     */
    public static boolean restarting = false;

    /**
     * Inverse of positionOfLevel. With offset 2, waveCounts {10,10,5} and pos 13, the remainder
     * runs 11 -> 1 -> -9, so the result is level 1. A position past the total returns
     * waveCounts.length.
     */
    static int levelForPosition(int pos)
    {
        int remaining = pos - offset;
        int level;
        for (level = 0; level < waveCounts.length; level++)
        {
            remaining -= waveCounts[level];
            if (remaining < 0)
            {
                // Breaking before level++ keeps the level whose count made the remainder negative.
                // A pos below offset is already negative, so it returns level 0.
                break;
            }
        }
        return level;
    }

    /**
     * Absolute stage position. With offset 2, waveCounts {10,10,5}, level 1 and index 3, the
     * result is 2+3+10 = 15. level must not exceed waveCounts.length.
     */
    static int positionOfLevel(int level, int index)
    {
        int total = 0;
        // With offset 2 and waveCounts {10,10,5}, level 3 and index 0 give 2+25 = 27, the position
        // just past the last stage.
        for (int k = 0; k < level; k++)
        {
            total += waveCounts[k];
        }
        return offset + index + total;
    }

    /**
     * Returns the motion value for key in the given frame. When the requested action is missing it
     * retries with action 0, so action 0 must exist whenever the sprite has motions, or the loop
     * never ends. A sprite with no motions yields 0.
     */
    public static byte lookupByte(short spriteId, byte actionId, byte key, int frame)
    {
        byte result ;
        // falls back to action 0 when the requested action is missing
        while (PakLoader.spriteMotions[spriteId] != null)
        {
            if (PakLoader.spriteMotions[spriteId][actionId] != null)
            {
                // The motion value is narrowed to a byte, so values outside -128..127 wrap. frame
                // must be within the chosen action's frame array.
                result = (byte) DrawTools.getMotionValue(PakLoader.spriteMotions[spriteId][actionId][frame], key);
                return result;
            }
            actionId = 0;
        }
        result = 0;
        return result;
    }

    /**
     * instance is assigned first. BattleManager receives this object, and view is read from
     * GameScreen.instance at construction time.
     */
    public GameController()
    {
        instance = this;
        view = GameScreen.instance;
        // Each construction replaces the shared dataStore and battleManager.
        dataStore = new GameMap();
        battleManager = new BattleManager(this);
    }
}
