/*
 * Loads pay points from payPoint.txt into parallel static arrays, tracks the selected point and
 * whether a purchase is under way, and applies rewards when the outcome arrives. purchase records
 * the index, passes it to GameMain.sceneManager.onPurchase and pauses music; onPurchaseSuccess or
 * onPurchaseFailed then read that same selectedIndex, clear busy and resume music. The constructor
 * must run before any static method, since it fills the arrays. Touch handlers follow a press
 * across two fixed button areas unless locked.
 */
package com.tc.gdx.towerdefense;

/**
 * 充值点<br>
 * 负责管理充值点的开启状态，以及充值逻辑
 */
public final class PayPoint {
    static PayPoint instance;
    /**
     * Parallel arrays indexed by pay point; ids, kinds, tags and notes come from the '#'-separated
     * fields of each data line, and stocks start at 1.
     */
    static String[] ids;
    static byte[] kinds;
    static String[] tags;
    static String[] notes;
    static byte[] stocks;
    static int selectedIndex;
    /**
     * Set when purchase accepts an available index; each success or failure handler clears it.
     */
    static boolean busy=false;
    public static int counter=0;
    boolean locked;
    private int marginX = 20;
    private int marginY = 20;
    /**
     * Hit areas passed to DrawTools.pointInRect; only index 1 triggers an action in onTouchUp.
     */
    private final int[][] buttonRects = new int[][]{new int[]{200, 260, 115, 46}, new int[]{480, 260, 115, 46}};
    /**
     * -1 means no button is pressed.
     */
    private byte pressedButton = -1;

    public PayPoint() {
        instance = this;
        loadPoints();
    }

    static void onPurchaseSuccess() {
        busy = false;
        // Takes one unit of stock; it is reset to 1 below for nonzero kinds, so only kind 0 points
        // run out.
        byte b = stocks[selectedIndex];
        stocks[selectedIndex] = (byte) (b - 1);
        int i;
        int j;
        // Case 0 adds 10 to slots 0 and 2, then ends the round and pauses; cases 1 to 6 add 11 to
        // slot index-1 and 1 to every other slot, e.g. case 3 from all 5s gives slot 2 = 16,
        // others 6.
        switch (selectedIndex) {
            case 0:
                BattleManager.itemCounts[0] += 10;
                BattleManager.itemCounts[2] += 10;
                BattleManager.endRoundAndFreeze();
                GameScreen.pauseGame();
                break;
            case 1:
                BattleManager.itemCounts[0] += 11;
                for (i = 0; i < BattleManager.itemCounts.length; i++)
                    if (i != 0)
                        BattleManager.itemCounts[i]++;
                break;
            case 2:
                BattleManager.itemCounts[1] += 11;
                for (i = 0; i < BattleManager.itemCounts.length; i++)
                    if (i != 1)
                        BattleManager.itemCounts[i]++;
                break;
            case 3:
                BattleManager.itemCounts[2] += 11;
                for (i = 0; i < BattleManager.itemCounts.length; i++)
                    if (i != 2)
                        BattleManager.itemCounts[i]++;
                break;
            case 4:
                BattleManager.itemCounts[3] += 11;
                for (i = 0; i < BattleManager.itemCounts.length; i++)
                    if (i != 3)
                        BattleManager.itemCounts[i]++;
                break;
            case 5:
                BattleManager.itemCounts[4] += 11;
                for (i = 0; i < BattleManager.itemCounts.length; i++)
                    if (i != 4)
                        BattleManager.itemCounts[i]++;
                break;
            case 6:
                BattleManager.itemCounts[5] += 11;
                for (i = 0; i < BattleManager.itemCounts.length; i++)
                    if (i != 5)
                        BattleManager.itemCounts[i]++;
                break;
            default:
                break;
        }
        // Caps each count at 99, e.g. 95 + 11 becomes 99.
        for (j = 0; j < BattleManager.itemCounts.length; j++)
            BattleManager.itemCounts[j] = Math.min(99, BattleManager.itemCounts[j]);
        if (kinds[selectedIndex] != 0)
            stocks[selectedIndex] = 1;
        SaveManager.saveProgress();
        SaveManager.saveRecords();
        // Point 0 paused the game, so music resumes only for the other points.
        if (selectedIndex != 0)
            SoundManager.playMusic();

    }


    public static void purchase(int index) {
        // busy is set only for an index other than -1 with stock left.
        if (index != -1 && isAvailable(index)) {
            selectedIndex = index;
            busy = true;
        }

        selectedIndex = index;
        byte kind = kinds[selectedIndex];
        String tag = tags[selectedIndex];
        if (kind == 1) {
            String str = tag +System.currentTimeMillis();
        }
        // Music stays paused until a success or failure handler resumes it.
        GameMain.sceneManager.onPurchase(selectedIndex);
        SoundManager.pauseMusic();
    }

    /**
     * 发送失败
     */
    static void onPurchaseFailed() {
        System.out.println("sendfaile()"+"发送"+"失败");
        switch (selectedIndex) {
            case 0:
                // A failed purchase of point 0 closes the current scene and queues mode 21.
                GameScreen.closeScene();
                GameController.setPendingMode((byte) 21);
                break;
            default:
                break;
        }
        busy = false;
        SoundManager.playMusic();
    }

    static boolean isAvailable(int index) {
        // A kind 0 point stays unavailable after its success until loadPoints runs again.
        return stocks[index] > 0;
    }

    private static void loadPoints() {
        String[] lines = ScriptEval.split(SceneLoader.readText("payPoint.txt"), "\n");
        // The first line is skipped as a header, so four lines give three points; each data line
        // needs at least four fields.
        int count = lines.length - 1;
        stocks = new byte[count];
        ids = new String[count];
        kinds = new byte[count];
        tags = new String[count];
        notes = new String[count];

        for (int i = 0; i < count; i++) {
            String[] parts = ScriptEval.split(lines[i + 1], "#");
            ids[i] = parts[0];
            // Byte.parseByte throws NumberFormatException on non-numeric or out-of-range text.
            int kind = Byte.parseByte(parts[1]);
            kinds[i] = (byte) kind;
            tags[i] = parts[2];
            notes[i] = parts[3];
            stocks[i] = 1;
        }
    }

    public final void onTouchDown(int[] touch) {
        // While locked, touches are ignored and the pressed button is left unchanged.
        if (!locked) {
            for (int i = 0; i < buttonRects.length; i++) {
                if (DrawTools.pointInRect(buttonRects[i], touch)) {
                    pressedButton = (byte) i;
                    return;
                }
            }

            // A press outside both areas clears any earlier press.
            pressedButton = -1;
        }
    }

    public final void onTouchUp(int[] touch) {
        if (!locked) {
            for (int i = 0; i < buttonRects.length; i++) {
                // Acts only when the release lands on the button where the press began; button 1
                // sets music volume to full unless effects are paused.
                if (pressedButton == i && DrawTools.pointInRect(buttonRects[i], touch)) {
                    switch (i) {
                        case 1:
                            if (!SoundManager.effectsPaused)
                                SoundManager.setMusicVolume(1.0F);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
