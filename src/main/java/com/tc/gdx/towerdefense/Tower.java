package com.tc.gdx.towerdefense;

/**
 * Stats for a tower type or a placed tower, with a Monster that carries its sprite and animation.
 */
public final class Tower {
    int slot;
    Monster sprite;
    String name;
    String subtitle;
    short typeId, cooldown, range, damage, slowFactor; //冷却时间
    short upgradeType, sellPrice, hpBonus, rangeBonus, upgradeLevel, maxLevel;
    byte mode, moveType;
    int cost;
    byte pierce, splashRadius, textureIndex;
    byte kind, aimMode;
    int scaleFactor;
    int targetId;
    int targetLock;
    int attackSpeed;
    int slowTimer;
    int stunTimer;
    int targetIndex;
    boolean selected;
    byte[] spriteLayout;
    int totalDamage;
    int menuTicks;
    int killCount;
    short[][] buffs;
    byte canBuy;
    int shotTimer;
    int fireDelay;
    byte variant;
    String fireSound;
    String hitSound;
    short rangeCap;
    int menuDuration;
    short menuSpread;
    byte tier;
    // Star ratings (power, speed, range; 1..5) of a tower type, shown in its info panel.
    byte extraFirst, extraSecond, extraThird;
    // Damage bonus written by a neighbouring buffer tower and added to every shot.
    short buff;
    int pulseTicks;
    // Sell/upgrade menu of a placed tower, filled when the tower is tapped.
    int menuTower;
    int menuSellPrice, menuSellState;
    int menuUpgradeCost, menuUpgradeState;
    int sellOffsetX, sellOffsetY;
    int upgradeOffsetX, upgradeOffsetY;

    /**
     * targetIndex -1 means no target; targetsEnemies and targetsDecks both check for it.
     */
    public Tower() {
        this.spriteLayout = new byte[2];
        buffs = new short[8][2];
        this.maxLevel = 0;
        this.targetLock = -1;
        this.attackSpeed = 0;
        this.slowTimer = 0;
        this.stunTimer = 0;
        this.targetIndex = -1;
        this.menuDuration = 6;
        this.menuSpread = 60;
    }

    public Tower(int ownerId) {
        this.spriteLayout = new byte[2];
        buffs = new short[8][2];
        this.maxLevel = 0;
        this.targetLock = -1;
        this.attackSpeed = 0;
        this.slowTimer = 0;
        this.stunTimer = 0;
        this.targetIndex = -1;
        this.menuDuration = 6;
        this.menuSpread = 60;
        this.slot = ownerId;
    }

    /**
     * Draws a tower-menu button (cell of the 4-cell strip) and its price under it.
     * @param cell
     * @param price
     * @param x
     * @param y
     * @param zoom
     * @param layout
     */
    static void drawMenuButton(int cell, int price, int x, int y, float zoom, int[] layout) {
        // The button cell is always drawn, the price only when price is positive.
        DrawTools.drawFrame(0, 9, x, y, 4, 1, cell, 0, zoom, zoom, (byte) 4, 4001, layout);
        if (price > 0)
            DrawTools.drawSizedCell(price, 0, 2, x, y + 3, 0, zoom, zoom, (byte) 3, 4001, layout);
    }

    /**
     * True when the points lie within radius1 + radius2 of each other, so the sum is used as a
     * distance.
     */
    static boolean inRange(int x1, int y1, int x2, int y2, int radius1, int radius2) {
        return DrawTools.isWithinRadius(x1, y1, x2, y2, radius1 + radius2);
    }

    public static boolean isTargetable(Enemy enemy) {
        return enemy.monster.visible && !enemy.isFinished();
    }

    /**
     * 建造当前塔
     * @param x
     * @param y
     */
    public final void setTile(int x, int y) { 
        // sprite must already exist, which applyType ensures. applyAnim primes the image, timer
        // and frame count before the first update. Setting state and action together lets the
        // first update play idle without a state change.
        sprite.posX = x;
        sprite.posY = y;

        sprite.applyAnim((byte) 0, false);
        sprite.offsetX += sprite.posX;
        sprite.offsetY += sprite.posY;
        // kind becomes the level, so kinds 3 and up use idle animation 1 and death animation 9.
        sprite.level = this.kind;
        (sprite).action = (sprite).state = (byte)-1;
        sprite.facing = 2;
        sprite.frame = 0;
        sprite.visible = true;
        sprite.active = false;
        sprite.timer = 0;
        sprite.moveType = this.moveType;
        this.scaleFactor = 0;

        //模型旋转角度
        switch (this.moveType) {
            case 1:
            case 4:
                // aimAt writes into this array for these move types, so it must exist for
                // them.
                sprite.aim = new int[]{ 180, sprite.posX, sprite.posY };
                break;
        }
        sprite.rotationOffset = 180;
    }

    /**
     * 复制当前怪物数据
     * @param tower
     */
    public final void applyType(Tower tower) {
        // Each call makes a fresh Monster. range is scaled to three quarters in integer
        // arithmetic, so 100 and 101 both give 75.
        this.sprite = new Monster(tower.typeId);
        this.name = tower.name;
        this.subtitle = tower.subtitle;
        this.typeId = tower.typeId;
        this.cost = tower.cost;
        this.damage = tower.damage;
        this.cooldown = tower.cooldown;
        this.range = (short) (tower.range * 3 / 4);
        this.slowFactor = tower.slowFactor;
        this.sellPrice = tower.sellPrice;
        this.upgradeType = tower.upgradeType;
        this.kind = tower.kind;
        this.moveType = tower.moveType;
        this.hpBonus = tower.hpBonus;
        this.tier = tower.tier;
        this.variant = tower.variant;

        //绑定音频标签
        switch (this.variant) {
            // Variants 1, 5, 7, 8 and 11 to 16 leave textureIndex at its previous value.
            case 0:
                this.fireSound = SoundManager.effectFiles[25];
                this.hitSound = SoundManager.effectFiles[14];
                this.textureIndex = 15;
                break;
            case 1:
                this.fireSound = SoundManager.effectFiles[20];
                this.hitSound = SoundManager.effectFiles[20];
                break;
            case 2:
                this.fireSound = SoundManager.effectFiles[26];
                this.hitSound = SoundManager.effectFiles[11];
                this.textureIndex = 15;
                break;
            case 3:
                this.fireSound = SoundManager.effectFiles[21];
                this.hitSound = SoundManager.effectFiles[13];
                this.textureIndex = 15;
                break;
            case 4:
                this.fireSound = SoundManager.effectFiles[22];
                this.hitSound = null;
                this.textureIndex = 15;
                break;
            case 5:
                this.fireSound = SoundManager.effectFiles[26];
                this.hitSound = SoundManager.effectFiles[26];
                break;
            case 7:
                this.fireSound = SoundManager.effectFiles[25];
                this.hitSound = SoundManager.effectFiles[11];
                break;
            case 8:
                this.fireSound = SoundManager.effectFiles[25];
                this.hitSound = SoundManager.effectFiles[12];
                break; 
            case 10:
            case 6:
                this.fireSound = SoundManager.effectFiles[19];
                this.hitSound = SoundManager.effectFiles[10];
                this.textureIndex = 15;
                break;
            case 9:
                this.fireSound = SoundManager.effectFiles[23];
                this.hitSound = SoundManager.effectFiles[23];
                this.textureIndex = 0;
                break;
            
            case 11:
            case 12:
            case 13:
                this.fireSound = SoundManager.effectFiles[24];
                this.hitSound = SoundManager.effectFiles[11];
                break;

            case 14:
            case 15:
            case 16:
                this.fireSound = SoundManager.effectFiles[11];
                this.hitSound = SoundManager.effectFiles[4];
                break; 
            default:
                this.fireSound = null;
                this.hitSound = null;
                this.textureIndex = 0;
                break;
        }

        if (this.fireSound != null) SoundManager.loadEffect(this.fireSound);
        if (this.hitSound != null) SoundManager.loadEffect(this.hitSound);

        // This is applied after the 3/4 scaling, so a base range of 100 ends at 195.
        if (BattleManager.spawnFlag) {
            this.damage = 150;
            this.range += 120;
        }
    }

    /**
     * Targets an enemy: mode 0 with a target recorded.
     */
    final boolean targetsEnemies() {
        return this.mode == 0 && this.targetIndex != -1;
    }

    /**
     * 塔是否在攻击
     * @return
     */
    final boolean targetsDecks() {
        // True only in mode 1 when the recorded target is not -1 and equals the selected enemy.
        return this.mode != 1 || this.targetIndex == -1 || this.targetIndex != BattleManager.selectedTarget ? false : true;
    }

    final int cooldownFrames() {
        // Integer steps: at speed factor 2 and cooldown 50, 24/2*100/50 = 24 frames. The result is
        // never below 1, and cooldown must not be 0.
        return Math.max(24 / BattleManager.speedFactor * 100 / this.cooldown, 1);
    }

    /**
     * 设置模式
     * @param mode
     */
    final void focusTarget(byte mode) {
        // Only a change of target or mode resets anything, so calling this every tick is cheap.
        if (this.targetIndex != BattleManager.selectedTarget || this.mode != mode) {
            this.mode = mode;
            this.targetIndex = BattleManager.selectedTarget;
            if (this.sprite.isAttacking()) {
                this.sprite.setAction((byte) -1);
            }
        }
    }
}
