package com.tc.gdx.towerdefense;

/**
 * Stats for a tower type or a placed tower, with a Monster that carries its sprite and animation.
 */
public final class Tower {
    int ownerId;
    Monster monster;
    String name;
    String subtitle;
    short typeId, cooldown, range, damage, slowFactor; //冷却时间
    short speed, armor, hpBonus, rangeBonus, upgradeLevel, maxLevel;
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
    int lastRound;
    boolean unlocked;
    byte[] spriteLayout;
    int totalDamage;
    int lastShot;
    int killCount;
    short[][] spriteTable;
    byte canBuy;
    int shotTimer;
    int fireDelay;
    byte variant;
    String imageName;
    String labelName;
    short rangeCap;
    int maxCount;
    short startHp;
    byte tier;

    /**
     * lastRound -1 means no round has been recorded, and both isIdle and isFiring check for it.
     */
    public Tower() {
        this.spriteLayout = new byte[2];
        spriteTable = new short[8][2];
        this.maxLevel = 0;
        this.targetLock = -1;
        this.attackSpeed = 0;
        this.slowTimer = 0;
        this.stunTimer = 0;
        this.lastRound = -1;
        this.maxCount = 6;
        this.startHp = 60;
    }

    public Tower(int ownerId) {
        this.spriteLayout = new byte[2];
        spriteTable = new short[8][2];
        this.maxLevel = 0;
        this.targetLock = -1;
        this.attackSpeed = 0;
        this.slowTimer = 0;
        this.stunTimer = 0;
        this.lastRound = -1;
        this.maxCount = 6;
        this.startHp = 60;
        this.ownerId = ownerId;
    }

    /**
     * 绘制攻击范围
     * @param degree
     * @param radius
     * @param x
     * @param y
     * @param zoom
     * @param layout
     */
    static void drawRange(int degree, short radius, int x, int y, float zoom, int[] layout) {
        // The grid cell is always drawn, the range circle only when radius is positive.
        DrawTools.drawGridCell(0, 9, x, y, 4, 1, degree, 0, zoom, zoom, (byte) 4, 4001, layout);
        if (radius > 0)
            DrawTools.drawSizedCell(radius, 0, 2, x, y + 3, 0, zoom, zoom, (byte) 3, 4001, layout);
    }

    /**
     * True when the points lie within degree1 + degree2 of each other, so the sum is used as a
     * distance.
     */
    static boolean canPlace(int x1, int y1, int x2, int y2, int degree1, int degree2) {
        return DrawTools.isWithinRadius(x1, y1, x2, y2, degree1 + degree2);
    }

    public static boolean isSelectable(Enemy enemy) {
        return enemy.body.visible && !enemy.isFinished();
    }

    /**
     * 建造当前塔
     * @param x
     * @param y
     */
    public final void placeAt(int x, int y) { 
        // monster must already exist, which copyFrom ensures. applyAnim primes the image, timer
        // and frame count before the first update. Setting state and nextState together lets the
        // first update play idle without a state change.
        monster.posX = x;
        monster.posY = y;

        monster.applyAnim((byte) 0, false);
        monster.offsetX += monster.posX;
        monster.offsetY += monster.posY;
        // kind becomes the level, so kinds 3 and up use idle animation 1 and death animation 9.
        monster.level = this.kind;
        (monster).nextState = (monster).state = (byte)-1;
        monster.facing = 2;
        monster.frame = 0;
        monster.visible = true;
        monster.active = false;
        monster.timer = 0;
        monster.moveType = this.moveType;
        this.scaleFactor = 0;

        //模型旋转角度
        switch (this.moveType) {
            case 1:
            case 4:
                // turnToward writes into this array for these move types, so it must exist for
                // them.
                monster.aim = new int[]{ 180, monster.posX, monster.posY };
                break;
        }
        monster.rotationOffset = 180;
    }

    /**
     * 复制当前怪物数据
     * @param tower
     */
    public final void copyFrom(Tower tower) {
        // Each call makes a fresh Monster. range is scaled to three quarters in integer
        // arithmetic, so 100 and 101 both give 75.
        this.monster = new Monster(tower.typeId);
        this.name = tower.name;
        this.subtitle = tower.subtitle;
        this.typeId = tower.typeId;
        this.cost = tower.cost;
        this.damage = tower.damage;
        this.cooldown = tower.cooldown;
        this.range = (short) (tower.range * 3 / 4);
        this.slowFactor = tower.slowFactor;
        this.armor = tower.armor;
        this.speed = tower.speed;
        this.kind = tower.kind;
        this.moveType = tower.moveType;
        this.hpBonus = tower.hpBonus;
        this.tier = tower.tier;
        this.variant = tower.variant;

        //绑定音频标签
        switch (this.variant) {
            // Variants 1, 5, 7, 8 and 11 to 16 leave textureIndex at its previous value.
            case 0:
                this.imageName = SoundManager.musicFiles[25];
                this.labelName = SoundManager.musicFiles[14];
                this.textureIndex = 15;
                break;
            case 1:
                this.imageName = SoundManager.musicFiles[20];
                this.labelName = SoundManager.musicFiles[20];
                break;
            case 2:
                this.imageName = SoundManager.musicFiles[26];
                this.labelName = SoundManager.musicFiles[11];
                this.textureIndex = 15;
                break;
            case 3:
                this.imageName = SoundManager.musicFiles[21];
                this.labelName = SoundManager.musicFiles[13];
                this.textureIndex = 15;
                break;
            case 4:
                this.imageName = SoundManager.musicFiles[22];
                this.labelName = null;
                this.textureIndex = 15;
                break;
            case 5:
                this.imageName = SoundManager.musicFiles[26];
                this.labelName = SoundManager.musicFiles[26];
                break;
            case 7:
                this.imageName = SoundManager.musicFiles[25];
                this.labelName = SoundManager.musicFiles[11];
                break;
            case 8:
                this.imageName = SoundManager.musicFiles[25];
                this.labelName = SoundManager.musicFiles[12];
                break; 
            case 10:
            case 6:
                this.imageName = SoundManager.musicFiles[19];
                this.labelName = SoundManager.musicFiles[10];
                this.textureIndex = 15;
                break;
            case 9:
                this.imageName = SoundManager.musicFiles[23];
                this.labelName = SoundManager.musicFiles[23];
                this.textureIndex = 0;
                break;
            
            case 11:
            case 12:
            case 13:
                this.imageName = SoundManager.musicFiles[24];
                this.labelName = SoundManager.musicFiles[11];
                break;

            case 14:
            case 15:
            case 16:
                this.imageName = SoundManager.musicFiles[11];
                this.labelName = SoundManager.musicFiles[4];
                break; 
            default:
                this.imageName = null;
                this.labelName = null;
                this.textureIndex = 0;
                break;
        }

        if (this.imageName != null) SoundManager.loadEffect(this.imageName);
        if (this.labelName != null) SoundManager.loadEffect(this.labelName);

        // This is applied after the 3/4 scaling, so a base range of 100 ends at 195.
        if (BattleManager.spawnFlag) {
            this.damage = 150;
            this.range += 120;
        }
    }

    /**
     * Idle means mode 0 in any recorded round.
     */
    final boolean isIdle() {
        return this.mode == 0 && this.lastRound != -1;
    }

    /**
     * 塔是否在攻击
     * @return
     */
    final boolean isFiring() {
        // True only in mode 1 when the recorded round is not -1 and equals the selected enemy.
        return this.mode != 1 || this.lastRound == -1 || this.lastRound != BattleManager.selectedEnemy ? false : true;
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
    final void setMode(byte mode) {
        // Only a change of round or mode resets anything, so calling this every tick is cheap.
        if (this.lastRound != BattleManager.selectedEnemy || this.mode != mode) {
            this.mode = mode;
            this.lastRound = BattleManager.selectedEnemy;
            if (this.monster.isBusy()) {
                this.monster.setNextState((byte) -1);
            }
        }
    }
}
