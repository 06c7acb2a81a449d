/*
 * Holds the touch buttons of every screen. Each instance is a rectangle plus an id, and the id
 * alone decides both its artwork in render and its action in release. Input code calls hitTest to
 * find the id under a touch, press on touch-down and release on touch-up, while render draws the
 * button and counts down its cooldown. set places and resets a button for reuse, and initButtons
 * fills the shared GameController.buttons array first. A release plays a sound and then requests a
 * game mode, moves the shared GameUi selection or calls BattleManager, SoundManager or GameScreen,
 * recording the id in the shared lastReleasedId.
 */
package com.tc.gdx.towerdefense;

/**
 * A rectangular touch area whose buttonId selects both how it is drawn and what a release does.
 * All instances live in GameController.buttons.
 */
public final class Button {
    // 按钮ID
    short buttonId;
    // 左边界
    short x;
    // 上边界
    short y;
    // 宽度
    short width;
    // 高度
    short height;
    // 是否启用
    boolean enabled = true;
    // 是否锁定（锁定时不响应按下和松开）
    boolean locked = false;
    // 按下状态（0=未按下，1=按下）
    byte pressState;
    // 冷却时间
    int cooldownTicks;
    // 冷却重置值
    int cooldownReset;
    // 当前缩放比例
    float currentScale;
    // 基础缩放比例
    float baseScale;
    // 额外数据
    int[] extraData;
    // 上一次释放的按钮ID
    static short lastReleasedId = -1;

    //初始化所有按钮
    static void initButtons() {
        // Every slot gets a new Button and any earlier one is replaced. Until set is called, a
        // fresh button has id 0, a zero-size rectangle at 0,0, and is enabled and unlocked.
        int i = 0;
        while (i < GameController.buttons.length) {
            GameController.buttons[i] = new Button();
            i++;
        }
    }
//检测点击位置是哪个按钮
    final int hitTest(int x, int y) {
        // Returns this button's ID, or -1 when it is disabled or the point lies outside the
        // rectangle. The rectangle is passed as x, y, width, height.
        return (this.enabled && DrawTools.pointInRect(new int[]{this.x, this.y, this.width, this.height}, new int[]{x, y})) ? this.buttonId : -1;
    }

    //按钮渲染
    final void render(int frameTime) {
        // 处理按钮冷却
        if (this.cooldownTicks > 0) {
            // Cooldown drops by one per render call and stops at 0. This decrement sits before the
            // enabled check, so it keeps running while the button is disabled. release ignores
            // taps until it reaches 0.
            this.cooldownTicks--;
        }
        // 只有启用的按钮才绘制
        if (this.enabled) {
            // 按下时缩放
            if (this.pressState == 1) {
                // Pressing shrinks both scale fields to 0.8. Within this class only set puts them
                // back to 1.0.
                float scale = 0.8F;
                switch (this.pressState) {
                    case 1:
                        scale = 0.8F;
                        break;
                }
                this.currentScale = scale;
                this.baseScale = scale;
            }
            // 根据按钮ID绘制不同样式的按钮
            switch (this.buttonId) {
                // Ids 0, 12, 20, 23 and 32, and also 45 and 46 below, share one cell image at
                // 10,0. Ids with no case here, such as 1 or 5, draw nothing but still respond to
                // hitTest and release.
                case 0:
                case 12:
                case 20:
                case 23:
                case 32:
                    DrawTools.drawCellImage(7, 10, 10, 0, (byte) 0, (byte) 0, frameTime);
                    break;
                // Ids 2, 13 and 18 share one cell image placed at x 790.
                case 2:
                case 13:
                case 18:
                    DrawTools.drawCellImage(7, 11, 790, 0, (byte) 6, (byte) 0, frameTime);
                    break;
                case 3:
                case 10:
                    // Left and right arrows use the same image at y 228, at x 50 and x 750, with
                    // last byte 0 versus 1. They pass the button's scale, so they shrink while
                    // pressed.
                    DrawTools.drawImage(7, 16, 50, 228, 0, this.currentScale, this.baseScale, (byte) 4, (byte) 0, frameTime, null);
                    break;
                case 4:
                case 11:
                    DrawTools.drawImage(7, 16, 750, 228, 0, this.currentScale, this.baseScale, (byte) 4, (byte) 1, frameTime, null);
                    break;
                case 16:
                case 24:
                    // Clamped arrows appear only when a move is possible. The left one shows while
                    // dragBaseIndex is above 0, and the right one while it is below dragWindow[7]
                    // - 1; for example, with dragWindow[7] = 5 the right arrow hides at index 4.
                    if (GameUi.dragBaseIndex > 0) {
                        DrawTools.drawImage(7, 16, 50, 228, 0, this.currentScale, this.baseScale, (byte) 4, (byte) 0, frameTime, null);
                    }
                    break;
                case 17:
                case 25:
                    if (GameUi.dragBaseIndex < GameUi.dragWindow[7] - 1) {
                        DrawTools.drawImage(7, 16, 750, 228, 0, this.currentScale, this.baseScale, (byte) 4, (byte) 1, frameTime, null);
                    }
                    break;
                case 28:
                    // Battle controls add GameMap.scrollX/scrollY to their positions and pass
                    // extraData through to drawImage.
                    DrawTools.drawImage(0, 26, GameMap.scrollX + 750, GameMap.scrollY + 453, 0, this.currentScale, this.baseScale, (byte) 4, (byte) 0, frameTime, this.extraData);
                    break;
                case 29:
                    // The frame is 28 plus speedFactor, so speed 1 shows frame 29 and speed 2
                    // shows frame 30.
                    DrawTools.drawImage(0, BattleManager.speedFactor + 28, GameMap.scrollX + 610, GameMap.scrollY + 453, 0, this.currentScale, this.baseScale, (byte) 4, (byte) 0, frameTime, this.extraData);
                    break;
                case 30:
                    // Shows frame 28 while paused and frame 27 otherwise.
                    DrawTools.drawImage(0, BattleManager.isPaused() ? 28 : 27, GameMap.scrollX + 680, GameMap.scrollY + 453, 0, this.currentScale, this.baseScale, (byte) 4, (byte) 0, frameTime, this.extraData);
                    break;
                case 34:
                    // The clip's source y moves from 0 to 60 while pressed, picking the second
                    // 60-pixel row. Id 34 takes source x 0 and id 35 source x 100, both 100 wide.
                    DrawTools.drawClip(6, 7, 10, 420, 0, this.pressState == 1 ? 60 : 0, 100, 60, (byte) 0, (byte) 0, frameTime);
                    break;
                case 35:
                    DrawTools.drawClip(6, 7, 690, 420, 100, this.pressState == 1 ? 60 : 0, 100, 60, (byte) 0, (byte) 0, frameTime);
                    break;
                case 45:
                    DrawTools.drawCellImage(7, 10, 10, 0, (byte) 0, (byte) 0, frameTime);
                    break;
                case 46:
                    DrawTools.drawCellImage(7, 10, 10, 0, (byte) 0, (byte) 0, frameTime);
                    break;
            }
        }
    }

    //初始化按钮
    final void set(int buttonId, int left, int top, int width, int height, int cooldownReset) {
        // The values are cast to short, so numbers outside -32768..32767 wrap. pressState, scale
        // and extraData are reset, but enabled, locked and cooldownTicks keep their values, so a
        // reused button keeps any running cooldown.
        this.buttonId = (short) buttonId;
        this.x = (short) left;
        this.y = (short) top;
        this.width = (short) width;
        this.height = (short) height;
        this.pressState = 0;
        this.cooldownReset = cooldownReset;
        this.currentScale = baseScale = 1.0F;
        this.extraData = null;
    }
    //按钮按下
    final void press() {
        // A disabled or locked button ignores the touch and leaves pressState unchanged.
        if (this.enabled && !this.locked) {
            this.pressState = 1;
        }
    }

    //按钮松开
    final void release() {
        // 检查冷却时间
        if (this.cooldownTicks <= 0) {
            // A release during cooldown is dropped entirely and pressState stays 1. Otherwise the
            // cooldown restarts at cooldownReset even if the button then proves disabled or
            // locked, which also blocks the next release.
            this.cooldownTicks = this.cooldownReset;
            // 检查按钮是否启用且未锁定
            if (this.enabled && !this.locked) {
                this.pressState = 0;
                // releasePending is set before dispatch, and only the default branch clears it.
                // Branches that return early leave it true and skip the lastReleasedId update at
                // the end.
                GameUi.releasePending = true;
                System.out.println("Button releasedEvent 松开事件 id:" + this.buttonId);
                // 根据按钮ID执行不同的动作
                switch (this.buttonId) {
                    case 0:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        // Menu ids play effectFiles[6] and hand a mode code to setPendingMode.
                        // Selection and toggle ids play effectFiles[2] instead.
                        GameController.setPendingMode((byte) 10);
                        break;
                    case 1:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        GameController.setPendingMode((byte) 3);
                        break;
                    case 2:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        GameController.setPendingMode((byte) 13);
                        break;
                    case 3:
                    case 10:
                        // 循环选择上一项
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        // Adding dragWindow[7] keeps the dividend non-negative. With 5 entries,
                        // index 0 becomes (0 - 1 + 5) % 5 = 4 instead of -1.
                        GameUi.dragIndex = (GameUi.dragIndex - 1 + GameUi.dragWindow[7]) % GameUi.dragWindow[7];
                        break;
                    case 4:
                    case 11:
                        // 循环选择下一项
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        // Wraps forward; with 5 entries, index 4 becomes (4 + 1) % 5 = 0. A
                        // dragWindow[7] of 0 would throw ArithmeticException here and in the step
                        // back.
                        GameUi.dragIndex = (GameUi.dragIndex + 1) % GameUi.dragWindow[7];
                        break;
                    case 5:
                        // Nothing happens, with no feedback, when the release ends a drag gesture
                        // or when levelUnlocked is false for the current level.
                        if (!GameUi.dragMoved && GameController.levelUnlocked[GameController.currentLevel]) {
                            SoundManager.playEffect(SoundManager.effectFiles[6]);
                            GameController.setPendingMode((byte) 11);
                        }
                        break;
                    case 6:
                    case 14:
                        if (!GameUi.dragMoved) {
                            // stageIndex is overwritten from the level and dragBaseIndex before
                            // the unlock check, so it changes even when the stage is locked.
                            GameController.stageIndex = GameController.positionOfLevel(GameController.currentLevel, GameUi.dragBaseIndex);
                            // 检查关卡是否解锁
                            if (BattleManager.rankUnlocked[GameController.stageIndex]) {
                                SoundManager.playEffect(SoundManager.effectFiles[6]);
                                GameController.setPendingMode((byte) 20);
                            } else {
                                // A locked stage shows a message and returns, so lastReleasedId is
                                // not updated.
                                GameScreen.showMessage(new String[]{"此关卡尚未开启"});
                                return;
                            }
                        }
                        break;
                    case 7:
                        // 继续游戏
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        GameMain.resumeScene();
                        break;
                    case 8:
                        // 切换音乐开关
                        SoundManager.toggleMute();
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        break;
                    case 9:
                        // 切换音效开关
                        SoundManager.toggleEffectsPaused();
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        break;
                    case 12:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        GameController.setPendingMode((byte) 22);
                        break;
                    case 13:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        GameController.setPendingMode((byte) 23);
                        break;
                    case 15:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        GameController.setPendingMode((byte) 30);
                        break;
                    case 16:
                    case 24:
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        GameUi.dragIndex = Math.max(0, GameUi.dragIndex - 1);
                        break;
                    case 17:
                    case 25:
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        GameUi.dragIndex = Math.min(GameUi.dragWindow[7] - 1, GameUi.dragIndex + 1);
                        break;
                    case 18:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        GameController.setPendingMode((byte) 23);
                        break;
                    case 19:
                        if (!GameUi.dragMoved) {
                            // Same stage lookup as ids 6 and 14, but a locked stage is ignored
                            // silently and the release still counts in lastReleasedId.
                            GameController.stageIndex = GameController.positionOfLevel(GameController.currentLevel, GameUi.dragBaseIndex);
                            if (BattleManager.rankUnlocked[GameController.stageIndex]) {
                                SoundManager.playEffect(SoundManager.effectFiles[6]);
                                GameController.setPendingMode((byte) 31);
                            }
                        }
                        break;
                    case 20:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        GameController.setPendingMode((byte) 33);
                        break;
                    case 21:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        GameController.setPendingMode((byte) 4);
                        break;
                    case 22:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        GameController.setPendingMode((byte) 5);
                        break;
                    case 23:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        GameController.setPendingMode((byte) 6);
                        break;
                    case 28:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        BattleManager.showPauseMenu();
                        break;
                    case 29:
                        // 切换战斗速度
                        if (this.cooldownTicks == 0) {
                            SoundManager.playEffect(SoundManager.effectFiles[2]);
                            // Cycles 1 to 2 and 2 back to 1. Any other value just increments, so 0
                            // becomes 1.
                            BattleManager.speedFactor = (byte) (BattleManager.speedFactor == 2 ? 1 : BattleManager.speedFactor + 1);
                            this.cooldownTicks = 4;
                        }
                        break;
                    case 30:
                        // 暂停/继续战斗
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        if (BattleManager.isPaused()) {
                            BattleManager.resume();
                        } else {
                            BattleManager.pauseBattle();
                        }
                        break;
                    case 31:
                    case 37:
                        // In stage 1 the shop stays shut while stocks[0] is nonzero. The early
                        // return skips the sound and lastReleasedId.
                        if (GameController.stageIndex == 1 && PayPoint.stocks[0] != 0) {
                            return;
                        }
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        BattleManager.enterShop();
                        break;
                    case 32:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        GameController.setPendingMode((byte) 7);
                        break;
                    case 33:
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        GameScreen.toggleReverse();
                        break;
                    case 34:
                        // 开启声音
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        SoundManager.loadMusic("bgm_open.ogg");
                        // Sound-on clears both flags after loading the opening music, then
                        // rebuilds the pause buttons and calls setState(2, 1). Id 35 runs the same
                        // steps but sets both flags and sets the music volume to 0.
                        SoundManager.musicMuted = false;
                        SoundManager.effectsPaused = false;
                        GameUi.loadPauseButtons();
                        GameScreen.setState((byte) 2, 1);
                        break;
                    case 35:
                        // 静音
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        SoundManager.loadMusic("bgm_open.ogg");
                        SoundManager.musicMuted = true;
                        SoundManager.effectsPaused = true;
                        SoundManager.setMusicVolume(0.0F);
                        GameUi.loadPauseButtons();
                        GameScreen.setState((byte) 2, 1);
                        break;
                    case 36:
                        // 暂停游戏
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        GameMain.pauseScene();
                        break;
                    case 38:
                        // 使用道具1
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        // selectedItem is stored before the checks, so it changes even when the
                        // tap is then ignored. In stage 1 an item whose itemHints entry is 0
                        // cannot be used. With no stock left, canUseItem is called instead of
                        // useItem. Ids 39 to 43 repeat this for items 1 to 5.
                        BattleManager.selectedItem = 0;
                        if (GameController.stageIndex == 1 && BattleManager.itemHints[BattleManager.selectedItem] == 0) {
                            return;
                        }
                        if (BattleManager.itemCounts[BattleManager.selectedItem] <= 0) {
                            BattleManager.canUseItem();
                        } else {
                            BattleManager.useItem();
                        }
                        break;
                    case 39:
                        // 使用道具2
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        BattleManager.selectedItem = 1;
                        if (GameController.stageIndex == 1 && BattleManager.itemHints[BattleManager.selectedItem] == 0) {
                            return;
                        }
                        if (BattleManager.itemCounts[BattleManager.selectedItem] <= 0) {
                            BattleManager.canUseItem();
                        } else {
                            BattleManager.useItem();
                        }
                        break;
                    case 40:
                        // 使用道具3
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        BattleManager.selectedItem = 2;
                        if (GameController.stageIndex == 1 && BattleManager.itemHints[BattleManager.selectedItem] == 0) {
                            return;
                        }
                        if (BattleManager.itemCounts[BattleManager.selectedItem] <= 0) {
                            BattleManager.canUseItem();
                        } else {
                            BattleManager.useItem();
                        }
                        break;
                    case 41:
                        // 使用道具4
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        BattleManager.selectedItem = 3;
                        if (GameController.stageIndex == 1 && BattleManager.itemHints[BattleManager.selectedItem] == 0) {
                            return;
                        }
                        if (BattleManager.itemCounts[BattleManager.selectedItem] <= 0) {
                            BattleManager.canUseItem();
                        } else {
                            BattleManager.useItem();
                        }
                        break;
                    case 42:
                        // 使用道具5
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        BattleManager.selectedItem = 4;
                        if (GameController.stageIndex == 1 && BattleManager.itemHints[BattleManager.selectedItem] == 0) {
                            return;
                        }
                        if (BattleManager.itemCounts[BattleManager.selectedItem] <= 0) {
                            BattleManager.canUseItem();
                        } else {
                            BattleManager.useItem();
                        }
                        break;
                    case 43:
                        // 使用道具6
                        SoundManager.playEffect(SoundManager.effectFiles[2]);
                        BattleManager.selectedItem = 5;
                        if (GameController.stageIndex == 1 && BattleManager.itemHints[BattleManager.selectedItem] == 0) {
                            return;
                        }
                        if (BattleManager.itemCounts[BattleManager.selectedItem] <= 0) {
                            BattleManager.canUseItem();
                        } else {
                            BattleManager.useItem();
                        }
                        break;
                    case 44:
                        // Any positive stocks[0] shows a message and returns, in every stage.
                        // Otherwise loadGroup(11) runs before enterShop, a step that ids 31 and 37
                        // do not take.
                        if (PayPoint.stocks[0] > 0) {
                            GameScreen.showMessage(new String[]{"商城尚未开启"});
                            return;
                        } else {
                            SoundManager.playEffect(SoundManager.effectFiles[6]);
                            DrawTools.loadGroup(11);
                            BattleManager.enterShop();
                            break;
                        }
                    case 45:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        GameController.setPendingMode((byte) 12);
                        break;
                    case 46:
                        SoundManager.playEffect(SoundManager.effectFiles[6]);
                        GameController.setPendingMode((byte) 21);
                        break;
                    default:
                        // Ids without a case, including 26 and 27, clear releasePending but still
                        // set lastReleasedId below.
                        GameUi.releasePending = false;
                        break;
                }
                // Shared by all buttons and starting at -1. It is written only after a release
                // passes the cooldown, enabled and locked checks and ends without an early return.
                lastReleasedId = this.buttonId;
            }
        }
    }
}
