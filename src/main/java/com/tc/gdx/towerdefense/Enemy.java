/*
 * Runs one enemy on its path: setup() loads its stats from PakLoader.enemyStats and creates its
 * Monster, so it must run before update() or render(). Each update() moves the Monster along
 * BattleManager.enemyPaths segment by segment, ticks the status slots, and handles arrival at the
 * path end, boss zones and death, which adds gold and loot. takeDamage() applies hits and status
 * slots, and render() draws the sprite, overlays, hp bar, selection marker and death animation.
 * The static speed factor, boss flags, tutorial state and drop tables are shared by every enemy.
 */
package com.tc.gdx.towerdefense;

import com.badlogic.gdx.graphics.Texture;

public final class Enemy {

    /**
     * Movement scale shared by all enemies. For example, a BattleManager.speedFactor of 2 gives 2
     * * 450 / 10 = 90.
     */
    static short speedFactor = (short) (BattleManager.speedFactor * 450 / 10);

    static byte hitWidth = 60;

    static byte hitRadius = 30;

    static short[][][] fastGrowth = new short[][][]{{{100, 100}, {140, 120}, {200, 150}, {300, 200}}, {{140, 120}, {200, 150}, {300, 200}, {400, 250}}, {{170, 135}, {250, 175}, {350, 225}, {450, 275}}, {{200, 150}, {300, 200}, {400, 250}, {500, 300}}, {{250, 200}, {400, 250}, {500, 300}, {600, 400}}};
    static short[][][] slowGrowth = new short[][][]{{{100, 100}, {130, 120}, {160, 140}, {190, 160}}, {{130, 120}, {160, 140}, {190, 160}, {220, 180}}, {{145, 130}, {175, 150}, {205, 170}, {235, 190}}, {{160, 140}, {190, 160}, {220, 180}, {250, 200}}, {{190, 160}, {220, 180}, {250, 200}, {280, 220}}};

    /**
     * While bossActive is set, update() checks the two fixed rectangles; bossTriggered makes the
     * coin burst happen only once.
     */
    static boolean bossActive = false;
    static boolean bossTriggered = false;

    // Drop chances {normal, large, flying} and coin weights, one table per nine levels
    static int[][] dropTableEarly = new int[][]{{15, 22, 100}, {10, 5, 5, 2, 5, 50, 400, 300, 250}};
    /**
     * dropLoot() picks a table by (stageIndex - 1) / 9: stages 1 to 9 use the early table, 10 to
     * 18 this one, 19 to 27 the late one and 28 to 36 the final one. Row 1 holds the nine weights
     * pickWeighted() uses to index PakLoader.dropTable; the early weights sum to 1027.
     */
    static int[][] dropTableMid = new int[][]{{6, 10, 100}, {10, 2, 2, 1, 5, 30, 400, 300, 250}};
    static int[][] dropTableLate = new int[][]{{4, 7, 100}, {10, 0, 0, 1, 2, 10, 400, 300, 250}};
    static int[][] dropTableFinal = new int[][]{{2, 5, 100}, {10, 0, 0, 0, 1, 10, 400, 300, 250}};

    /**
     * -1 is the normal state. On stage 1, the value 1 makes dropLoot() give a fixed drop and start
     * the lesson, then sets 0 so this happens once; any value other than -1 also lets
     * pickWeighted() drop on stage 1.
     */
    static byte tutorialState = -1;

    /**
     * Start coordinate on the moving axis during the hidden approach (not visible, appearTimer
     * negative); distance is counted from here toward path point 0.
     */
    int startPos;
    /**
     * Set to 96 by a hit and lowered once per render(); the hp bar shows while it stays positive.
     */
    int hpBarTimer;
    /**
     * Pixels covered on the current segment, computed as baseDistance + moveTicks * currentSpeed /
     * 1000.
     */
    int distance;
    int baseDistance;
    /**
     * Above 0 it counts down once per update; at 0 the monster becomes visible and the value turns
     * to -1, which means no appearance is pending.
     */
    int appearTimer;
    /**
     * Decides whether the death animation draws the reward number; it is false when the enemy dies
     * by reaching the path end.
     */
    private boolean showReward;
    int kind;
    int index;
    int group;
    Monster monster;
    String spriteName;
    short size;
    short speed;
    int maxHp;
    int hp;
    short damage;
    short reward;
    short scalePercent;
    boolean flying;
    boolean large;
    boolean armored;
    boolean hidden;
    boolean revealed;
    byte path;
    byte point;
    short laps;
    short currentSpeed;
    short targetSpeed;
    short moveTicks;
    int tintTimer;
    boolean looping;
    boolean held;
    /**
     * Status slots. setup() makes each row {power, time left, tick interval}. Slot 1 slows
     * movement and tints, slot 2 tints, slot 3 stops movement while time is left, and slot 4 deals
     * damage over time.
     */
    int[][] effects;
    private int lastDamage;
    /**
     * -1 means no death animation; render() counts it up from 0.
     */
    private int deathFrame;
    /**
     * The death sprite column never goes past this value, so later frames reuse the last cell.
     */
    private int lastSpriteFrame;
    private int deathDuration;
    int auxValue;
    int auxCount;
    int auxTime;

    public Enemy() {
        effects = new int[8][2];
        lastDamage = 0;
        deathFrame = -1;
        lastSpriteFrame = 3;
        deathDuration = 8;
        auxValue = 0;
        auxCount = 0;
        auxTime = 0;
    }

    /**
     * Starts the death animation at frame 0; dying chooses whether the reward number floats up
     * with it.
     */
    private void setDying(boolean dying) {
        deathFrame = 0;
        showReward = dying;
    }

    /**
     * Sums the weights and then walks them, subtracting each weight from the roll until one weight
     * exceeds what is left. With the early weights, a roll of 12 passes index 0 (12 is not below
     * 10), leaves 2, and picks index 1 because 2 < 5. If no weight exceeds the remaining roll,
     * dropped stays null and nothing is added.
     */
    private void pickWeighted(int[] weights) {
        int total = 0;
        for (int i = 0; i < weights.length; i++) {
            total += weights[i];
        }

        int roll = DrawTools.randomUpTo(total);

        Coin dropped = null;

        for (int i = 0; i < weights.length; i++) {
            if (roll < weights[i]) {
                dropped = PakLoader.dropTable[i];
                break;
            }
            roll -= weights[i];
        }
        // && binds tighter than ||. Stages other than 1 always go on; stage 1 goes on only when
        // tutorialState is not -1 and the pick is null or a kind above 5.
        if (GameController.stageIndex != 1 || tutorialState != -1 && (dropped == null || dropped.kind > 5)) {
            // Last point of path 0; the rectangle below is 120 pixels square and centred on it.
            short[] lastPoint = BattleManager.enemyPaths[0][BattleManager.enemyPaths[0].length - 1];

            // No drops near the end of the first path
            if (!DrawTools.pointInRect(new int[]{GameMap.centerX(lastPoint[0]) - 60, GameMap.centerY(lastPoint[1]) - 60, 120, 120}, new int[]{monster.posX, monster.posY})
                    && dropped != null) {
                // The enemy's position is written into the shared PakLoader.dropTable entry before
                // copyFrom, so the new Coin starts there; the entry keeps that position
                // afterwards.
                Coin popup = new Coin();
                dropped.x = GameMap.centerX(monster.posX);
                dropped.y = GameMap.centerY(monster.posY);
                popup.copyFrom(dropped);
                BattleManager.drops.addElement(popup);
            }
        }
    }

    /**
     * Rolls 1 to 100 and succeeds when the roll is at most percent. For example, 15 succeeds on
     * rolls 1 to 15.
     */
    private static boolean rollPercent(int percent) {
        return DrawTools.randomRange(1, 100) <= percent;
    }

    /**
     * Sets direction (0 when y falls, 2 when y rises, 1 when x rises, 3 when x falls) from the
     * segment point → point + 1. For horizontal segments, facing is 1 or 2. For vertical segments,
     * facing uses the x of the point two ahead. Both start at -1, so a segment that changes both x
     * and y keeps -1. At the last point there is no next point, so the method returns with the old
     * values.
     */
    private void updateDirection() {
        if (point >= BattleManager.enemyPaths[path].length - 1) {
            return;
        }

        monster.direction = -1;
        monster.facing = -1;

        short curX = BattleManager.enemyPaths[path][point][0];
        short curY = BattleManager.enemyPaths[path][point][1];

        short nextX = BattleManager.enemyPaths[path][point + 1][0];
        short nextY = BattleManager.enemyPaths[path][point + 1][1];

        // The look-ahead falls back to point + 1 when point + 2 would be the last index or beyond.
        // futureX then equals nextX, which yields facing 2 or 3.
        int lookaheadIdx = point + 2 < BattleManager.enemyPaths[path].length - 1 ? point + 2 : point + 1;
        short futureX = BattleManager.enemyPaths[path][lookaheadIdx][0];

        if (curX == nextX) {
            monster.direction = nextY > curY ? 2 : 0;
        } else if (curY == nextY) {
            monster.direction = nextX > curX ? 1 : 3;
        }

        if (curY == nextY) {
            monster.facing = nextX > curX ? 1 : 2;
        } else if (curX == nextX) {
            if (nextY > curY) {
                monster.facing = futureX > nextX ? 1 : 2;
            } else {
                monster.facing = futureX > nextX ? 0 : 3;
            }
        }
    }

    /**
     * Reached when the hidden approach arrives at path point 0. A normal enemy hands off to
     * activateWave(group). A looping or held one has its movement reset and appears again after 5
     * updates, with effect 22 shown at its spot.
     */
    private void onPathEnd() {
        if (!looping && !held) {
            BattleManager.activateWave(group);
        } else {
            appearTimer = 5;
            moveTicks = 0;
            baseDistance = 0;
            distance = 0;
            EffectManager.addEffect(monster.posX, monster.posY, 22, 2000);
        }
    }

    /**
     * Resetting distance, baseDistance and moveTicks makes positions on the new segment count from
     * the new point.
     */
    private void advanceSegment() {
        point++;
        moveTicks = 0;
        baseDistance = 0;
        distance = 0;
        updateDirection();
    }

    /**
     * Setting state 13 makes isFinished() and the death checks see a finished enemy, so each enemy
     * reaches this once and enemyTotal drops once. Clearing effects stops their ticking and
     * drawing.
     */
    private void kill() {
        monster.action = 13;
        monster.state = 13;
        monster.frame = 0;
        monster.timer = 0;
        hp = 0;
        monster.visible = false;
        effects = null;

        // Clears the selection if it pointed at this enemy, so the UI does not keep a dead target
        // selected.
        if (isTargeted()) {
            BattleManager.selectedTarget = -1;
            BattleManager.selectedTargetKind = 0;
        }

        BattleManager.enemyTotal--; // 剩余怪物
    }

    private void dropLoot() {
        // This zero table is kept only when (stageIndex - 1) / 9 is above 3, that is, for stages
        // past 36.
        int[][] table = {new int[3], new int[10]};
        switch ((GameController.stageIndex - 1) / 9) {
            case 0:
                table = dropTableEarly;
                break;
            case 1:
                table = dropTableMid;
                break;
            case 2:
                table = dropTableLate;
                break;
            case 3:
                table = dropTableFinal;
                break;
            default:
                break;
        }

        // Tutorial drop on stage 1: always dropTable entry 2, followed by lesson 12; setting
        // tutorialState to 0 keeps this from repeating.
        if (GameController.stageIndex == 1 && tutorialState == 1) {
            Coin drop = PakLoader.dropTable[2];
            drop.x = GameMap.centerX(monster.posX);
            drop.y = GameMap.centerY(monster.posY);

            Coin popup = new Coin();
            popup.copyFrom(drop);

            BattleManager.drops.addElement(popup);
            BattleManager.startTeach(12, 2);

            tutorialState = 0;
        } else {
            // On stages 1 to 9 the chance drops by stageIndex + 1. For example, on stage 3 a
            // normal enemy gets 15 - 4 = 11 percent and a flying one 100 - 4 = 96. A flying enemy
            // is tested first, so it uses the flying chance even if it is also large.
            if ((GameController.stageIndex - 1) / 9 == 0) {
                if (flying) { // 飞怪
                    if (rollPercent(table[0][2] - (GameController.stageIndex + 1))) {
                        pickWeighted(table[1]);
                    }
                } else if (large) { // 大怪
                    if (rollPercent(table[0][1] - (GameController.stageIndex + 1))) {
                        pickWeighted(table[1]);
                    }
                } else {
                    if (rollPercent(table[0][0] - (GameController.stageIndex + 1))) {
                        pickWeighted(table[1]);
                    }
                }
            } else {
                if (flying) { // 飞怪
                    if (rollPercent(table[0][2])) {
                        pickWeighted(table[1]);
                    }
                } else if (large) { // 大怪
                    if (rollPercent(table[0][1])) {
                        pickWeighted(table[1]);
                    }
                } else {
                    if (rollPercent(table[0][0])) {
                        pickWeighted(table[1]);
                    }
                }
            }
        }
    }

    /**
     * The visible speed is speed * 1.3 scaled down by the slot 1 power. For example, speed 50 with
     * power 20 gives 50 * 1.3 * 80 / 100 = 52. While the monster is missing or hidden, the speed
     * is 40 scaled the same way. The null check on monster lets setup() call this before it
     * creates its Monster.
     */
    private short getMoveSpeed() {
        return monster != null && monster.visible
                ? (short) (int) (speed * 1.3 * (100 - getEffectPower()) / 100.0)
                : (short) ((100 - getEffectPower()) * 40 / 100);
    }

    /**
     * Slot 1 counts only while both its power and its time left are nonzero; otherwise there is no
     * slow.
     */
    private int getEffectPower() {
        return (effects != null && effects[1][0] != 0 && effects[1][1] != 0) ? effects[1][0] : 0;
    }

    final void update() {
        // A held, non-looping enemy is frozen completely: no movement, no effect ticks, no death
        // check and no animation update.
        if (!looping && held) {
            return;
        }

        // This is recomputed every update from the current speedFactor. The static value is shared
        // by all enemies, and setup() uses the last one computed.
        speedFactor = (short) (BattleManager.speedFactor * 450 / 10);
        // targetSpeed is compared below with currentSpeed, and a change rebases the distance.
        targetSpeed = (short) (getMoveSpeed() * speedFactor);

        if (!BattleManager.isPaused() && !isFinished()) {
            // tintTimer drops by the battle speed factor; once it is used up, spriteSet returns to
            // 0 and the slot 1 or 2 tint set by takeDamage() ends.
            if (tintTimer > 0) {
                tintTimer -= BattleManager.speedFactor;
            } else if (monster.spriteSet != 0) {
                monster.spriteSet = 0;
            }
        }

        // break movement skips the rest of the movement and the boss checks for this tick, but
        // effect ticking, the death check and the appear countdown below still run.
        movement:
        {
            // Movement stops while paused, while enemiesOnField is false, while slot 3 has time left, or
            // while PayPoint is showing.
            if (monster.state == -2 && !BattleManager.isPaused() && BattleManager.enemiesOnField
                    && !(effects != null && effects[3][1] > 0) && !PayPoint.busy) {
                // When the last path point is reached outside phase one, the enemy costs the
                // player damage hit points and is removed. In phase one it starts the path again
                // from point 0 and counts a lap.
                if (point >= BattleManager.enemyPaths[path].length - 1 && !isFinished()) {
                    if (!GameController.isPhaseOne()) {
                        // Reached the end of the path: costs life
                        SoundManager.playEffect(SoundManager.effectFiles[15]);
                        GameMain.vibrate();
                        BattleManager.hp -= damage;
                        BattleManager.clampCountdown();
                        if (SoundManager.effectsPaused) {
                            GameMain.vibrate();
                        }
                        // hp is held at 0 and the lose screen is shown as soon as the player's hp
                        // runs out.
                        if (BattleManager.hp <= 0) {
                            BattleManager.hp = 0;
                            BattleManager.showLoseScreen();
                        }
                        // setDying(false) shows the death animation without a reward number; no
                        // gold or loot is given here.
                        setDying(false);
                        kill();
                        break movement;
                    }

                    laps++;
                    point = 0;
                    moveTicks = 0;
                    baseDistance = 0;
                    distance = 0;
                    updateDirection();
                }

                // When the speed changes, the distance covered so far becomes the new base, so the
                // position continues smoothly instead of jumping.
                if (currentSpeed != targetSpeed) {
                    baseDistance = distance;
                    moveTicks = 0;
                    currentSpeed = targetSpeed;
                }
                moveTicks++;
                // Integer steps: with currentSpeed 1800, baseDistance 0 and moveTicks 5, distance
                // is 5 * 1800 / 1000 = 9.
                distance = baseDistance + moveTicks * currentSpeed / 1000;

                // Each direction block handles two cases. During the hidden approach it moves from
                // startPos to path point 0 and calls onPathEnd(). Otherwise it moves from point
                // toward point + 1, snapping onto point + 1 when distance would pass it so the
                // enemy never overshoots a corner. The break after a snap stops the next block
                // from acting on the new direction in the same tick.
                if (monster.direction == 0) {
                    if (!monster.visible && appearTimer < 0) {
                        if (startPos - distance <= BattleManager.enemyPaths[path][point][1]) {
                            monster.posY = BattleManager.enemyPaths[path][point][1];
                            onPathEnd();
                            break movement;
                        }
                        monster.posY = startPos - distance;
                    } else {
                        if (BattleManager.enemyPaths[path][point][1] - distance <= BattleManager.enemyPaths[path][point + 1][1]) {
                            monster.posY = BattleManager.enemyPaths[path][point + 1][1];
                            advanceSegment();
                            break movement;
                        }
                        monster.posY = BattleManager.enemyPaths[path][point][1] - distance;
                    }
                }
                if (monster.direction == 2) {
                    if (!monster.visible && appearTimer < 0) {
                        if (startPos + distance >= BattleManager.enemyPaths[path][point][1]) {
                            monster.posY = BattleManager.enemyPaths[path][point][1];
                            onPathEnd();
                            break movement;
                        }
                        monster.posY = startPos + distance;
                    } else {
                        if (BattleManager.enemyPaths[path][point][1] + distance >= BattleManager.enemyPaths[path][point + 1][1]) {
                            monster.posY = BattleManager.enemyPaths[path][point + 1][1];
                            advanceSegment();
                            break movement;
                        }
                        monster.posY = BattleManager.enemyPaths[path][point][1] + distance;
                    }
                }
                if (monster.direction == 3) {
                    if (!monster.visible && appearTimer < 0) {
                        if (startPos - distance <= BattleManager.enemyPaths[path][point][0]) {
                            monster.posX = BattleManager.enemyPaths[path][point][0];
                            onPathEnd();
                            break movement;
                        }
                        monster.posX = startPos - distance;
                    } else {
                        if (BattleManager.enemyPaths[path][point][0] - distance <= BattleManager.enemyPaths[path][point + 1][0]) {
                            monster.posX = BattleManager.enemyPaths[path][point + 1][0];
                            advanceSegment();
                            break movement;
                        }
                        monster.posX = BattleManager.enemyPaths[path][point][0] - distance;
                    }
                }
                if (monster.direction == 1) {
                    if (!monster.visible && appearTimer < 0) {
                        if (startPos + distance >= BattleManager.enemyPaths[path][point][0]) {
                            monster.posX = BattleManager.enemyPaths[path][point][0];
                            onPathEnd();
                            break movement;
                        }
                        monster.posX = startPos + distance;
                    } else {
                        if (BattleManager.enemyPaths[path][point][0] + distance >= BattleManager.enemyPaths[path][point + 1][0]) {
                            monster.posX = BattleManager.enemyPaths[path][point + 1][0];
                            advanceSegment();
                            break movement;
                        }
                        monster.posX = BattleManager.enemyPaths[path][point][0] + distance;
                    }
                }

                // The first time an enemy enters this rectangle while bossActive is set, it is
                // zeroed and ten coins of drop kind 6 burst out at y 360, with x offset by
                // randomRange(-10, 110) from 220. Because hp is now 0, the death branch below
                // gives gold and loot in this same update.
                if (bossActive && !bossTriggered && DrawTools.pointInRect(new int[]{240, 300, 60, 60}, new int[]{monster.posX, monster.posY})) {
                    hp = 0;

                    int[] bossDrops = {6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
                    for (int i = 0; i < bossDrops.length; i++) {
                        Coin bossDrop = new Coin();
                        bossDrop.x = DrawTools.randomRange(-10, 110) + 220;
                        bossDrop.y = 360;
                        bossDrop.copyFromAt(PakLoader.dropTable[bossDrops[i]], bossDrop.x, bossDrop.y);
                        BattleManager.drops.addElement(bossDrop);
                    }

                    GameUi.coinRewardEnabled = true;
                    GameUi.coinCounter = 0;
                    bossTriggered = true;
                }
                // Entering this second rectangle places a tower and clears bossActive, which ends
                // both boss checks for every enemy.
                if (bossActive && DrawTools.pointInRect(new int[]{300, 120, 60, 60}, new int[]{monster.posX, monster.posY})) {
                    BattleManager.placeTower(510, 90, 2, (byte) 2, true);
                    bossActive = false;
                }
            }
        }

        // A hidden enemy is marked revealed on each update, so canBeHit() treats it like an
        // unhidden one from then on.
        if (hidden) {
            revealed = true;
        }
        monster.update();

        // Each active slot loses the battle speed factor from its time left. Only slot 4 acts
        // here; slot 1 is read by getEffectPower() and slot 3 by the movement check.
        if (!BattleManager.isPaused() && !isFinished() && effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i][1] > 0) {
                    effects[i][1] -= BattleManager.speedFactor;
                    int interval = effects[i][2];
                    switch (i) {
                        case 4:
                            // Slot 4 fires when the remaining time lands less than speedFactor past
                            // a multiple of the interval. Example: interval 24 and time 100
                            // falling to 60 with speedFactor 40 gives 60 % 24 = 12 < 40, so it hits.
                            // Slot 4's interval must not be 0.
                            if (effects[i][1] % interval < BattleManager.speedFactor) {
                                hp -= effects[i][0];
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Catches deaths that did not come through takeDamage(), such as slot 4 ticks or the boss
        // zone. The state 13 test keeps gold and loot from being granted twice.
        if (hp <= 0 && monster.state != 13) {
            BattleManager.gold += reward;

            // A flying enemy is tested first, so it plays the flying sound even if it is also
            // large.
            if (flying) { // 飞怪
                SoundManager.playEffect(SoundManager.effectFiles[1]);
            } else if (large) { // 大怪
                SoundManager.playEffect(SoundManager.effectFiles[8]);
            } else {
                SoundManager.playEffect(SoundManager.effectFiles[3]);
            }

            setDying(true);
            kill();
            dropLoot();
        }

        // The countdown from onPathEnd(): a value of 5 hides the enemy for five updates, then
        // makes it visible and sets -1.
        if (appearTimer > 0) {
            appearTimer--;
        } else if (appearTimer == 0 && !monster.visible) {
            monster.visible = true;
            appearTimer = -1;
        }
    }

    /**
     * effIdx picks a visual effect at an offset from the enemy; a negative value shows none, and
     * 24 and 25 show nothing. Damage applies only while the monster is visible. A surviving hit
     * may add a status from GameController.buffData, whose rows are {power, seconds, interval,
     * slot}; an effectDataIndex of 0 or less adds none. A killing hit takes the same reward path
     * as update().
     */
    final void takeDamage(int drain, int effIdx, String hitSfx, int effectDataIndex) {
        if (effIdx >= 0) {
            switch (effIdx) {
                case 3:
                    EffectManager.addEffect(monster.posX - 15, monster.posY - 30, effIdx, 2000);
                    break;
                case 4:
                    EffectManager.addEffect(monster.posX, monster.posY - 30, effIdx, 2000);
                    break;
                case 7:
                    EffectManager.addEffect(monster.posX + 30, monster.posY, effIdx, 2000);
                    break;
                case 11:
                case 13:
                    EffectManager.addEffect(monster.posX, monster.posY - 30, effIdx, 2000);
                    break;
                case 14:
                    EffectManager.addEffect(monster.posX, monster.posY - 30, effIdx, 2000);
                    break;
                case 15:
                    EffectManager.addEffect(monster.posX + 15, monster.posY - 30, effIdx, 2000);
                    break;
                case 16:
                    EffectManager.addEffect(monster.posX, monster.posY - 30, effIdx, 2000);
                    break;
                case 20:
                    EffectManager.addEffect(monster.posX + 170, monster.posY + 190, effIdx, 2000);
                    break;
                case 24:
                case 25:
                    break;
                case 26:
                    EffectManager.addEffect(monster.posX + 15, monster.posY - 30, effIdx, 2000);
                    break;
                default:
                    EffectManager.addEffect(monster.posX - 30, monster.posY - 30, effIdx, 2000);
                    break;
            }
        }

        if (monster.visible) {
            lastDamage = drain;
            hp -= drain;
            // render() lowers this timer once per frame and draws the bar while it is positive, so
            // a hit shows the bar for 95 frames.
            hpBarTimer = 96;

            if (hitSfx != null) {
                SoundManager.playEffect(hitSfx);
            }

            if (hp > 0) {
                if (effectDataIndex > 0) {
                    short slot = GameController.buffData[effectDataIndex][3];
                    short effectPower = GameController.buffData[effectDataIndex][0];
                    short seconds = GameController.buffData[effectDataIndex][1];
                    short interval = GameController.buffData[effectDataIndex][2];

                    // A new effect replaces an expired or weaker one of the same slot
                    if (monster.visible && effects != null && (effects[slot][1] <= 0 || effects[slot][0] <= effectPower)) {
                        effects[slot][0] = effectPower;
                        // The duration is seconds * 24 plus what was left of the current interval,
                        // so a renewed effect keeps its tick phase. Example: 3 seconds give 72;
                        // with 50 left on a 24 interval, 50 % 24 = 2 is added, for 74.
                        effects[slot][1] = (short) (seconds * 24 + (effects[slot][1] > 0 && effects[slot][2] > 0 ? effects[slot][1] % effects[slot][2] : 0));
                        effects[slot][2] = interval;
                        // Slots 1 and 2 also tint the sprite; tintTimer gets the same duration, so
                        // the tint ends when the slot does.
                        switch (slot) {
                            case 1:
                                monster.spriteSet = 0xff0000ff;
                                tintTimer = effects[slot][1];
                                break;
                            case 2:
                                monster.spriteSet = 0xff00ff00;
                                tintTimer = effects[slot][1];
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else if (monster.state != 13) {
                BattleManager.gold += reward;

                if (flying) { // 飞怪
                    SoundManager.playEffect(SoundManager.effectFiles[1]);
                } else if (large) { // 大怪
                    SoundManager.playEffect(SoundManager.effectFiles[8]);
                } else {
                    SoundManager.playEffect(SoundManager.effectFiles[3]);
                }
                setDying(true);
                kill();
                dropLoot();
            }
        }
    }

    /**
     * 重置怪物的所有状态
     * @param monsterId 怪物 id
     * @param spriteId 素材 id 用来获取动画
     * @param path 路径
     * @param sprite 动画文件？
     * @param index 同波次怪物 id
     * @param group 波次 id
     */
    final void setup(short monsterId, short spriteId, byte path, String sprite, int index, int group) {
        this.index = index;
        this.group = group;
        this.looping = false;
        this.held = false;
        this.kind = monsterId;
        this.spriteName = sprite;
        this.path = path;

        // enemyStats columns used here: 0 hp, 1 size, 2 speed, 3 damage, 4 reward, 5 scale percent
        // and 8 hidden flag.
        this.maxHp = PakLoader.enemyStats[this.kind][0];
        this.size = (short) PakLoader.enemyStats[this.kind][1];
        this.speed = (short) PakLoader.enemyStats[this.kind][2];
        this.damage = (short) PakLoader.enemyStats[this.kind][3];
        this.reward = (short) PakLoader.enemyStats[this.kind][4];
        this.scalePercent = (short) PakLoader.enemyStats[this.kind][5];

        // Damage 3 means flying, damage 2 armored and speed over 60 large. The shadow image
        // (monster.health) tests them in that order.
        this.flying = this.damage == 3;
        this.large = this.speed > 60;
        this.armored = this.damage == 2;
        this.hidden = PakLoader.enemyStats[this.kind][8] == 1;

        // Fresh three-column slots {power, time left, interval}, all zero, so a reused Enemy
        // starts with no status.
        this.effects = new int[8][3];
        this.hp = this.maxHp;
        // currentSpeed starts equal to targetSpeed, so the first update does not rebase the
        // distance.
        this.currentSpeed = this.targetSpeed = (short) (getMoveSpeed() * speedFactor);
        this.moveTicks = 0;
        this.point = 0;
        this.laps = 0;

        this.monster = new Monster(spriteId);
        this.monster.visible = false;
        this.revealed = true;

        // State -2 is the one update() requires before it moves the enemy.
        this.monster.action = -2;
        this.monster.state = -2;

        this.monster.posX = BattleManager.enemyPaths[this.path][this.point][0];
        this.monster.posY = BattleManager.enemyPaths[this.path][this.point][1];

        // spriteOffset is a third of the image width and frameHeight is the full height; both are
        // left as they were if the image is missing.
        Texture res = DrawTools.getImage(8, spriteId);
        if (res != null) {
            this.monster.spriteOffset = res.getWidth() / 3;
            this.monster.frameHeight = res.getHeight();
        }

        this.monster.active = this.flying;
        this.monster.tick = 0;
        // scalePercent 100 gives a scale of 1.0.
        this.monster.scale = this.scalePercent / 100.0f;

        if (this.flying) {
            this.monster.health = 70;
        } else if (this.large) {
            this.monster.health = 71;
        } else if (this.armored) {
            this.monster.health = 72;
        } else {
            this.monster.health = 73;
        }
        this.appearTimer = -1;

        if (spriteId == 15) {
            System.out.println(this.kind + " : enemy init s.scale = " + this.monster.scale);
        }
        // Sets direction and facing for the first segment, from point 0 to point 1.
        updateDirection();
    }

    /**
     * selectedTargetKind 1 with a matching index marks this enemy as the selection; kill() clears
     * it.
     */
    final boolean isTargeted() {
        return BattleManager.selectedTargetKind == 1 && BattleManager.selectedTarget == index;
    }

    final void render() {

        // 画怪物
        this.monster.draw(this.monster.posY + 1000);

        if (BattleManager.showMarkers && !isFinished()) {
            DrawTools.drawFrame(0, 81, this.monster.posX, this.monster.posY - 45, 3, 1, GameScreen.frame % 4, 0, 1.2f, 1.0f, (byte) 5, this.monster.posY + 1000, null);
        }

        // Slots 1 to 4 each have their own animated overlay while their time is left; other slots
        // draw nothing.
        if (!isFinished() && this.effects != null) {
            for (int i = 0; i < this.effects.length; i++) {
                if (this.effects[i][1] > 0) {
                    switch (i) {
                        case 1:
                            DrawTools.drawCell(0, 16, this.monster.posX + 3, this.monster.posY + 20, 1, 2, 0, (GameScreen.frame / 3) % 2, (byte) 5, this.monster.posY + 1000);
                            break;
                        case 2:
                            DrawTools.drawCell(0, 17, this.monster.posX, this.monster.posY - 10, 1, 2, 0, (GameScreen.frame / 3) % 2, (byte) 4, this.monster.posY + 1000);
                            break;
                        case 3:
                            DrawTools.drawCell(0, 81, this.monster.posX, this.monster.posY - 25, 3, 1, GameScreen.frame % 4, 0, (byte) 5, this.monster.posY + 1000);
                            break;
                        case 4:
                            DrawTools.drawCell(0, 15, this.monster.posX, this.monster.posY - 10, 6, 1, GameScreen.frame % 6, 0, (byte) 4, this.monster.posY + 1000);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // hpBarTimer counts rendered frames, not updates. The bar's width is hp * 48 / maxHp; for
        // example, 30 hp of 120 gives 12 pixels. It is hidden at full hp and at 0.
        int ticksLeft;
        ticksLeft = hpBarTimer - 1;
        hpBarTimer = ticksLeft;
        if (ticksLeft > 0 && monster.visible && hp > 0 && hp < maxHp) {
            DrawTools.drawImageBox(monster.posX - 25, monster.posY - 48, 50, 10, (byte) 0, 0xff000000, this.monster.posY + 1000);
            DrawTools.drawImageBox(monster.posX - 23, monster.posY - 46, hp * 48 / maxHp, 6, (byte) 0, 0xff00ff00, this.monster.posY + 1000);
        }

        if (this.monster.visible && isTargeted()) {
            // This keeps the selection marker from going above GameMap.scrollY.
            int limitY = Math.max(this.monster.posY - 67, GameMap.scrollY);
            DrawTools.drawCell(0, 23, this.monster.posX, limitY, 4, 1, GameScreen.frame / 3 % 4, 0, (byte) 3, this.monster.posY + 1000);
        }

        // 画死亡动画
        if (this.deathFrame != -1) {
            // The animation runs frames 0 to deathDuration, then -1 ends it. From frame 5, alpha
            // follows fadeTable at index (8 - f) * 30 / 3, which is 30, 20, 10 and 0 for frames 5
            // to 8. deathDuration must stay above 5 or this divides by zero.
            if (this.deathFrame > this.deathDuration) {
                this.deathFrame = -1;
            } else {
                int alpha = 0;
                if (this.deathFrame >= 5) {
                    alpha = DrawTools.fadeTable[(this.deathDuration - this.deathFrame) * 30 / (this.deathDuration - 5)];
                }

                // Frames beyond lastSpriteFrame reuse column 3 of the 84-pixel strip while the
                // fade runs.
                int animStep = Math.min(this.lastSpriteFrame, this.deathFrame);

                DrawTools.drawRegion(50, this.monster.posX, this.monster.posY, animStep * 84, 0, 84, 84, alpha, (byte) 4, this.monster.posY + 2000);

                if (this.showReward) {
                    int drawX = this.monster.posX;
                    // The reward label rises 5 pixels per animation step and is kept at y 0 or
                    // below the top.
                    int drawY = this.monster.posY - (animStep * 5) - 15 - 30;
                    DrawTools.drawImageAlpha(0, 51, drawX, Math.max(0, drawY), alpha, (byte) 3, (byte) 0, this.monster.posY + 2000);
                    DrawTools.drawDigits(this.reward, 2, drawX + 9, Math.max(0, drawY) + 7 + 5, -1, alpha, (byte) 3, this.monster.posY + 2000);
                }
                this.deathFrame++;
            }
        }
    }

    /**
     * An enemy counts as finished as soon as its hp reaches 0, even before kill() sets state 13.
     */
    final boolean isFinished() {
        return this.monster.state == 13 || this.hp <= 0;
    }

    final short getSize() {
        return this.size;
    }

    /**
     * Auto-targeting skips an enemy that cannot be hit.
     */
    final boolean isUntargetable() {
        return !canBeHit();
    }

    /**
     * Only a visible, unfinished enemy can be hit; a hidden one must also be revealed.
     */
    public final boolean canBeHit() {
        return this.monster.visible && !isFinished() && (!this.hidden || this.revealed);
    }
}
