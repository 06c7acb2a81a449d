/*
 * Builds and runs the projectiles and beams that towers fire in a battle. The private constructor
 * takes the tower's damage, target and position and a template from GameController.bulletTypes. It
 * then sets the frames, draw layer, hit effect and launch sound, and either a velocity toward the
 * target or a beam transform. Each tick update() moves the bullet or re-aims it according to
 * behavior, deals damage through applyDamage, applyPartialDamage or explodeAt, and advances the
 * frame, while draw() renders it. All state outside the bullet is read from the static
 * BattleManager arrays (enemies, decks, towers, bullets) and speedFactor, so indices held here
 * refer to those arrays.
 */
package com.tc.gdx.towerdefense;

import java.util.ArrayList;

import com.badlogic.gdx.graphics.Texture;

/**
 * A projectile or beam fired by a Tower. Each instance lives in BattleManager.bullets until
 * remove() drops it. bulletType picks frame count, draw layer, hit effect and firing sound;
 * behavior picks the movement and hit logic in update().
 */
public final class Bullet {
    /**
     * Indexed by the template's speed field and multiplied by BattleManager.speedFactor. For
     * example, index 2 with speedFactor 2 gives a speed of 32 units per tick.
     */
    static byte[] speedTable = new byte[]{8, 12, 16};
    /**
     * Position in frameRects, or in frameSequence when that is set. update() advances it modulo
     * the frame length.
     */
    int frameIndex;
    /**
     * One clip {x, 0, width, height} per frame. The frames are equal columns across a single
     * horizontal strip texture.
     */
    int[][] frameRects;
    String label;
    /**
     * Integer indices into BattleManager.enemies that this bullet may still hit. An entry is
     * dropped once it is hit or finished, so each enemy is hit at most once.
     */
    ArrayList targetEnemies;
    /**
     * Integer indices into BattleManager.decks, with the same hit-once rule as targetEnemies.
     */
    ArrayList targetDecks;
    /**
     * Counts ticks between beam damage for behaviors 6 and 10. It is stepped by speedFactor and
     * reset to 0 after each hit.
     */
    short fireTimer;
    /**
     * Tower damage plus buff, cast to short, so a sum above 32767 wraps around.
     */
    private int damage;
    String hitSound;
    int frameHeight;
    /**
     * The tower's slot in BattleManager.towers. updatePosition and checkTargetValid look the tower
     * up again through it.
     */
    int sourceIndex;
    int targetIndex;
    short bulletType;
    /**
     * Group-and-tier index of the texture. -1 makes the default draw path draw nothing.
     */
    int imageIndex;
    /**
     * 0 selects BattleManager.enemies and 1 selects decks. Any other value deals no damage and
     * gives a target centre of (0, 0).
     */
    int targetType;
    int posY;
    int posX;
    int frameWidth;
    /**
     * Holds {angle in degrees, x, y} and is passed to the draw calls. It stays null for behaviors
     * 1 and 2 and any behavior without a case in the constructor.
     */
    int[] transform;
    byte drawLayer;
    private int effectLevel;
    int originX;
    int originY;
    /**
     * The last four positions, newest first. Only bulletType 4 shifts them and draws entries 1 to
     * 3.
     */
    int[][] trailPoints = new int[4][2];
    /**
     * Effect id passed to takeDamage. -1 is passed through as-is.
     */
    byte hitEffectId;
    int speed;
    Tower source;
    int[] frameSequence;
    /**
     * Copied from owner.textureIndex. When non-zero, updatePosition places the bullet at origin
     * plus DrawTools.polarOffset(angle, this value).
     */
    short rotateSpeed;
    int frameCount;
    /**
     * Radius used by explosions and by the growing ring of behavior 1.
     */
    short range;
    /**
     * Aim point. For homing and beams it is refreshed each tick; for behavior 8 it is the far end
     * of an 800-unit line.
     */
    int targetX;
    int targetY;
    int velocityY;
    int velocityX;
    byte behavior;
    /**
     * Draw scale. Beams stretch scaleY so the texture height spans the distance to the target.
     */
    float scaleX;
    float scaleY;
    /**
     * Set to 3 only for behaviors 6 and 10. Damage lands on the tick fireTimer exceeds it.
     */
    short fireInterval;

    /**
     * Copies the owner's current target (mode as targetType, and targetIndex) at fire
     * time. Only behaviors 6 and 10 later compare these against the tower again, in
     * checkTargetValid.
     */
    private Bullet(Tower owner) {
        this.source = owner;
        this.sourceIndex = owner.slot;
        this.targetIndex = owner.targetIndex;
        this.targetType = owner.mode;
        this.hitSound = owner.hitSound;
        this.rotateSpeed = owner.textureIndex;
        // The short cast happens before the value is widened back to int, so an overflowing sum
        // becomes negative.
        this.damage = (short)(owner.damage + owner.buff);
        this.effectLevel = owner.hpBonus;
        // The template supplies only bulletType, imageIndex, behavior, speed index and range.
        // Everything else comes from the tower.
        Bullet template = GameController.bulletTypes[owner.variant];
        byte tier = owner.kind;
        int spawnX = owner.sprite.posX;
        int spawnY = owner.sprite.posY;
        this.bulletType = template.bulletType;
        // Textures come in groups of three, and the tower tier picks one within the group. For
        // template index 7: tier 0 or 1 gives 6, tier 2 gives 7, tier 3 gives 8.
        if (template.imageIndex != -1) {
            if (tier <= 1) {
                this.imageIndex = 3 * (template.imageIndex / 3) + 0;
            } else {
                this.imageIndex = tier + 3 * (template.imageIndex / 3) - 1;
            }
        } else {
            this.imageIndex = -1;
        }

        this.behavior = template.behavior;
        this.speed = speedTable[template.speed] * BattleManager.speedFactor;
        this.range = template.range;
        // Must run before the aim maths below, because dx and dy are measured from posX and posY.
        this.setOrigin(spawnX, spawnY);

        // Per type: frame count, draw layer, hit effect and a launch sound. Type 0 plays no sound,
        // and it uses 2 frames instead of 3 when the tower kind is 3.
        switch (this.bulletType) {
            case 0:
                if (this.source.kind == 3) {
                    this.frameCount = 2;
                } else {
                    this.frameCount = 3;
                }

                this.drawLayer = 4;
                this.hitEffectId = 1;
                break;
            case 1:
                this.frameCount = 3;
                this.drawLayer = 5;
                SoundManager.playEffect(SoundManager.effectFiles[20]);
                this.hitEffectId = -1;
                break;
            case 2:
                this.frameCount = 2;
                this.drawLayer = 4;
                this.hitEffectId = 14;
                SoundManager.playEffect(SoundManager.effectFiles[26]);
                break;
            case 3:
                this.frameCount = 3;
                this.drawLayer = 4;
                this.hitEffectId = 1;
                SoundManager.playEffect(SoundManager.effectFiles[13]);
                break;
            case 4:
                this.frameCount = 1;
                this.drawLayer = 4;
                this.hitEffectId = 26;
                SoundManager.playEffect(SoundManager.effectFiles[22]);
                break;
            case 5:
                this.frameCount = 1;
                this.drawLayer = 4;
                this.hitEffectId = 20;
                SoundManager.playEffect(SoundManager.effectFiles[21]);
                break;
            case 6:
                this.frameCount = 3;
                this.drawLayer = 4;
                this.hitEffectId = 4;
                SoundManager.playEffect(SoundManager.effectFiles[19]);
                break;
            case 7:
                this.frameCount = 3;
                this.drawLayer = 4;
                this.hitEffectId = 10;
                SoundManager.playEffect(SoundManager.effectFiles[11]);
                break;
            case 8:
                this.frameCount = 3;
                this.drawLayer = 4;
                this.hitEffectId = 11;
                SoundManager.playEffect(SoundManager.effectFiles[12]);
                break;
            case 9:
                this.frameCount = 3;
                this.drawLayer = 5;
                this.hitEffectId = -1;
                SoundManager.playEffect(SoundManager.effectFiles[21]);
                break;
            case 10:
                this.frameCount = 3;
                this.drawLayer = 4;
                SoundManager.playEffect(SoundManager.effectFiles[19]);
                this.hitEffectId = -1;
                break;
            case 11:
            case 12:
            case 13:
                // Each of four frames is held for two ticks. draw() turns the value into a growing
                // scale rather than a clip.
                this.frameSequence = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
                this.frameCount = this.frameSequence.length;
                this.drawLayer = 4;
                this.hitEffectId = 15;
                SoundManager.playEffect(SoundManager.effectFiles[11]);
                break;
            case 14:
            case 15:
            case 16:
                // Types 14 to 16 ignore the tier and always use image 33.
                this.imageIndex = 33;
                this.frameCount = 2;
                this.drawLayer = 4;
                this.hitEffectId = 16;
                SoundManager.playEffect(SoundManager.effectFiles[12]);
                break;
            // Unlisted types keep frameCount 0. initFrames then only logs, frameRects stays null
            // and draw() skips the bullet.
            default:
                break;
        }

        // Needs frameCount from the switch above, because it divides the texture width by it.
        this.initFrames(this.frameCount);
        // The aim is the target's centre at the moment of firing. Only the homing and beam
        // behaviors refresh it later.
        this.targetX = this.targetCenterX();
        this.targetY = this.targetCenterY();
        int dx = this.targetX - this.posX;
        int dy = this.targetY - this.posY;
        // If the bullet spawns exactly on its target, dist is 0. dx and dy are then 0 too, and the
        // guards below leave the velocity at 0.
        float dist = (float)Math.sqrt(dx * dx + dy * dy);
        switch (this.behavior) {
            case 3:
            case 9:
                // Spinning shots start at angle 0. update() adds 45 degrees per tick.
                this.transform = new int[3];
                break;
            case 4:
                this.transform = new int[3];
                break;
            case 5:
            case 7:
                // Straight shots face the target from the start.
                this.transform = new int[]{DrawTools.directionAngle(this.posX, this.posY, this.targetX, this.targetY, dist), this.posX, this.posY};
                break;
            case 6:
            case 10:
                // A beam does not travel. It is stretched so its height equals the distance, for
                // example 120 / 40 = scaleY 3, and it deals timed damage through checkTargetValid.
                this.fireInterval = 3;
                this.scaleX = 1.0F;
                this.scaleY = dist / (float)this.frameHeight;
                this.transform = new int[]{DrawTools.directionAngle(this.posX, this.posY, this.targetX, this.targetY, dist), this.posX, this.posY};
                this.collectTargets(this.behavior);
                this.updatePosition();
                // Returns early so beams never get a velocity.
                return;
            case 8:
                // A line beam drawn 800 units long in the target's direction.
                this.scaleX = 1.0F;
                this.scaleY = 800.0F / (float)this.frameHeight;
                this.transform = new int[]{DrawTools.directionAngle(this.posX, this.posY, this.targetX, this.targetY, dist), this.posX, this.posY};
                // 0.017 converts degrees to radians. Only the angle within its quarter turn is
                // used, and the quarter's case sets the signs.
                float rad = (float)(this.transform[0] % 90) * 0.017F;
                // Cases 1 to 4 rotate the 800-unit vector within a quarter, and cases 5 to 8 are
                // the axis-aligned directions. For 30 degrees in case 1, rad is 0.51, giving dx
                // 698 and dy 390.
                switch (DrawTools.angleToDirection(this.transform[0])) {
                    case 1:
                        dx = (int)(800.0 * Math.cos((double)rad));
                        dy = (int)(800.0 * Math.sin((double)rad));
                        break;
                    case 2:
                        dx = (int)(-800.0 * Math.sin((double)rad));
                        dy = (int)(800.0 * Math.cos((double)rad));
                        break;
                    case 3:
                        dx = (int)(-800.0 * Math.cos((double)rad));
                        dy = (int)(-800.0 * Math.sin((double)rad));
                        break;
                    case 4:
                        dx = (int)(800.0 * Math.sin((double)rad));
                        dy = (int)(-800.0 * Math.cos((double)rad));
                        break;
                    case 5:
                        dx = 0;
                        dy = -800;
                        break;
                    case 6:
                        dx = 800;
                        dy = 0;
                        break;
                    case 7:
                        dx = 0;
                        dy = 800;
                        break;
                    case 8:
                        dx = -800;
                        dy = 0;
                        break;
                    default:
                        dx = 0;
                        dy = 0;
                        break;
                }

                // The aim point becomes the line's far end, which update() uses as the second
                // point of its distance-to-line test.
                this.targetX = this.posX + dx;
                this.targetY = this.posY + dy;
                this.collectTargets(this.behavior);
                this.updatePosition();
                return;
            default:
                break;
        }

        // Velocity has length about speed along the aim, truncated toward zero. For dx 30, dy 40,
        // dist 50 and speed 16 it gives velocityX 9 and velocityY 12.
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        if (dx != 0) {
            this.velocityX = (int)((float)(dx * this.speed) / dist);
        }

        if (dy != 0) {
            this.velocityY = (int)((float)(this.speed * dy) / dist);
        }

        this.collectTargets(this.behavior);
        // Applies the rotation offset once, so a bullet with non-zero rotateSpeed starts away from
        // the tower's centre.
        this.updatePosition();
    }

    /**
     * Returns the new bullet's index in bullets. That index shifts whenever an earlier entry is
     * removed.
     */
    static int spawn(Tower owner) {
        // The constructor already plays the launch sound and reads the tower's current target.
        Bullet proj = new Bullet(owner);
        BattleManager.bullets.add(proj);
        return BattleManager.bullets.size() - 1;
    }

    /**
     * Only behaviors 1, 3, 8 and 9 get candidate lists; the others leave them null, and update()
     * reads them only in those behaviors. The lists hold indices into BattleManager.enemies and
     * decks, skipping enemies that are finished or not attackable and decks that are isDead()
     * or not attackable.
     */
    private void collectTargets(int behavior) {
        switch (behavior) {
            case 1:
            case 3:
            case 8:
            case 9:
                this.targetEnemies = new ArrayList();
                this.targetDecks = new ArrayList();
                int i;
                // A null array simply leaves the matching list empty.
                if (BattleManager.enemies != null) {
                    for (i = 0; i < BattleManager.enemies.length; ++i) {
                        // Only visible enemies and active decks are listed. The explosion code
                        // later does not apply that filter.
                        if (!BattleManager.enemies[i].isFinished() && BattleManager.enemies[i].monster.visible) {
                            this.targetEnemies.add(i);
                        }
                    }
                }

                if (BattleManager.decks != null) {
                    for (i = 0; i < BattleManager.decks.length; ++i) {
                        if (!BattleManager.decks[i].isDead() && BattleManager.decks[i].active) {
                            this.targetDecks.add(i);
                        }
                    }
                }
        }

    }

    /**
     * Sets both the current point and the fixed origin that updatePosition offsets from. Types 1
     * and 9 shift the spawn point and skip seeding the trail. All other types fill every trail
     * point with the spawn point, so the first trail frames are not drawn from (0, 0).
     */
    private void setOrigin(int x, int y) {
        switch (this.bulletType) {
            case 1:
                this.originX = this.posX = x - 1;
                this.originY = this.posY = y + 5;
                break;
            case 9:
                this.originX = this.posX = x;
                this.originY = this.posY = y + 5;
                break;
            default:
                this.originX = this.posX = x;
                this.originY = this.posY = y;

                for (int i = 0; i < this.trailPoints.length; ++i) {
                    this.trailPoints[i][0] = this.posX;
                    this.trailPoints[i][1] = this.posY;
                }
        }

    }

    /**
     * Full hit: damage minus enemy size or deck defense, never below 5. For example, damage 30
     * against defense 28 deals 5, not 2.
     */
    private void applyDamage(int targetType, int targetIndex, int effect) {
        try {
            switch (targetType) {
                case 0:
                    BattleManager.enemies[targetIndex].takeDamage(Math.max(this.damage - BattleManager.enemies[targetIndex].getSize(), 5), effect, this.hitSound, this.effectLevel);
                    break;
                case 1:
                    BattleManager.decks[targetIndex].takeDamage(Math.max(this.damage - BattleManager.decks[targetIndex].defense, 5), effect, this.hitSound, this.effectLevel);
                    break;
                // Other target types fall through, deal no damage and raise nothing.
                default:
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fires count bullets, each built by the constructor and then re-aimed angle degrees apart,
     * centred on the constructor's aim. For count 3 and angle 15, offset is -15 and the aims are
     * base-15, base and base+15.
     */
    static void spawnSpread(Tower owner, int count, int angle) {
        int offset = -angle * (count - 1) / 2;

        for (int i = 0; i < count; ++i) {
            Bullet proj = new Bullet(owner);
            // Adding 360 before the modulo turns small negative aims into degrees, for example -15
            // becomes 345.
            int aim = (offset + i * angle + (proj.transform == null ? 0 : proj.transform[0]) + 360) % 360;
            if (proj.transform == null) {
                proj.transform = new int[]{aim, proj.posX, proj.posY};
            } else {
                proj.transform[0] = aim;
            }

            if (proj.transform == null) {
                proj.velocityX = 0;
                proj.velocityY = proj.speed;
            } else {
                // Uses the same quarter-turn split as behavior 8, scaled to speed. For speed 16 at
                // 30 degrees in case 1 this gives velocityX 13 and velocityY 7.
                float rad = (float)(proj.transform[0] % 90) * 0.017F;
                switch (DrawTools.angleToDirection(proj.transform[0])) {
                    case 1:
                        proj.velocityX = (int)((double)proj.speed * Math.cos((double)rad));
                        proj.velocityY = (int)((double)proj.speed * Math.sin((double)rad));
                        break;
                    case 2:
                        proj.velocityX = (int)(-((double)proj.speed * Math.sin((double)rad)));
                        proj.velocityY = (int)((double)proj.speed * Math.cos((double)rad));
                        break;
                    case 3:
                        proj.velocityX = (int)(-((double)proj.speed * Math.cos((double)rad)));
                        proj.velocityY = (int)(-((double)proj.speed * Math.sin((double)rad)));
                        break;
                    case 4:
                        proj.velocityX = (int)((double)proj.speed * Math.sin((double)rad));
                        proj.velocityY = (int)(-((double)proj.speed * Math.cos((double)rad)));
                        break;
                    case 5:
                        proj.velocityX = 0;
                        proj.velocityY = -proj.speed;
                        break;
                    case 6:
                        proj.velocityX = proj.speed;
                        proj.velocityY = 0;
                        break;
                    case 7:
                        proj.velocityX = 0;
                        proj.velocityY = proj.speed;
                        break;
                    case 8:
                        proj.velocityX = -proj.speed;
                        proj.velocityY = 0;
                }
            }

            // Bullets are added directly to the list, so no index is returned as spawn() does.
            BattleManager.bullets.add(proj);
        }

    }

    /**
     * Enemies use a circle of half their sprite offset. Square decks use a circle of half their
     * width, and other decks use their full rectangle centred on (x, y).
     */
    private boolean checkHit(int targetType, int targetIndex, int x, int y) {
        boolean hit = false;
        switch (targetType) {
            case 0:
                hit = DrawTools.isWithinRadiusPlus(this.posX, this.posY, x, y, BattleManager.enemies[targetIndex].monster.spriteOffset / 2);
                break;
            case 1:
                if (BattleManager.decks[targetIndex].width == BattleManager.decks[targetIndex].height) {
                    hit = DrawTools.isWithinRadiusPlus(this.posX, this.posY, x, y, BattleManager.decks[targetIndex].width / 2);
                } else {
                    hit = DrawTools.isRectVisible(this.posX, this.posY, x - BattleManager.decks[targetIndex].width / 2, y - BattleManager.decks[targetIndex].height / 2, BattleManager.decks[targetIndex].width, BattleManager.decks[targetIndex].height);
                }
        }

        return hit;
    }

    /**
     * Divides texture 28/imageIndex into frameLen equal columns. A 96-wide texture with 3 frames
     * gives clips at x 0, 32 and 64, each 32 wide. If the image is missing, width and height stay
     * 0 and every clip is empty.
     */
    private void initFrames(int frameLen) {
        if (frameLen <= 0) {
            System.out.println("initClipData error！！！type = " + this.bulletType + ", imgIndex = " + this.imageIndex + ", frameLen < 1");
        } else {
            Texture img = DrawTools.getImage(28, this.imageIndex);
            if (img != null) {
                this.frameWidth = img.getWidth() / frameLen;
                this.frameHeight = img.getHeight();
            }

            this.frameRects = new int[frameLen][];

            for (int i = (byte)0; i < this.frameRects.length; i = (byte)(i + 1)) {
                this.frameRects[i] = new int[]{this.frameWidth * i, 0, this.frameWidth, this.frameHeight};
            }

        }
    }

    /**
     * Half of the full-hit amount, using integer division. Damage 30 against size 10 gives 20,
     * then 10. The floor of 5 becomes 2 after halving.
     */
    private void applyPartialDamage(int targetType, int targetIndex, int effect) {
        try {
            switch (targetType) {
                case 0:
                    BattleManager.enemies[targetIndex].takeDamage(Math.max(this.damage - BattleManager.enemies[targetIndex].getSize(), 5) * 50 / 100, effect, this.hitSound, this.effectLevel);
                    break;
                case 1:
                    BattleManager.decks[targetIndex].takeDamage(Math.max(this.damage - BattleManager.decks[targetIndex].defense, 5) * 50 / 100, effect, this.hitSound, this.effectLevel);
                    break;
                default:
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Overlap of two 15-by-15 boxes. The second box sits 7 units higher relative to (x, y) than
     * the bullet's box does relative to its own position.
     */
    private boolean isAtPoint(int x, int y) {
        return DrawTools.rectsOverlap(this.posX - 8, this.posY - 8, 15, 15, x - 8, y - 15, 15, 15);
    }

    private void explode(int effect) {
        this.explodeAt(this.posX, this.posY, effect);
    }

    /**
     * Splash damage of half a hit to every live enemy within range plus half a tile, and every
     * live deck within range plus its radius. Unlike collectTargets, it does not check whether the
     * enemy is visible or the deck is active.
     */
    private void explodeAt(int x, int y, int effect) {
        if (BattleManager.enemies != null) {
            for (int i = 0; i < BattleManager.enemies.length; ++i) {
                if (!BattleManager.enemies[i].isFinished() && DrawTools.isWithinRadius(BattleManager.enemies[i].monster.posX, BattleManager.enemies[i].monster.posY, x, y, this.range + GameMap.tileWidth / 2)) {
                    this.applyPartialDamage(0, i, effect);
                }
            }
        }

        if (BattleManager.decks != null) {
            for (int i = 0; i < BattleManager.decks.length; ++i) {
                if (!BattleManager.decks[i].isDead() && DrawTools.isWithinRadius(BattleManager.decks[i].centerX, BattleManager.decks[i].centerY, x, y, this.range + BattleManager.decks[i].radius)) {
                    this.applyPartialDamage(1, i, effect);
                }
            }
        }

    }

    /**
     * Because the offset is added to the fixed origin, repeated calls do not accumulate. The angle
     * comes from the tower sprite's aim when it has one, else the bullet's own angle, else 0. It
     * reads BattleManager.towers[sourceIndex], so that slot must hold a tower whenever rotateSpeed
     * is non-zero.
     */
    private void updatePosition() {
        if (this.rotateSpeed != 0) {
            int baseAngle = 0;
            if (BattleManager.towers[this.sourceIndex].sprite.aim != null) {
                baseAngle = BattleManager.towers[this.sourceIndex].sprite.aim[0];
            } else if (this.transform != null) {
                baseAngle = this.transform[0];
            }

            int[] offset = DrawTools.polarOffset(baseAngle, this.rotateSpeed);
            this.posX = this.originX + offset[0];
            this.posY = this.originY + offset[1];
            if (this.transform != null) {
                this.transform[1] = this.posX;
                this.transform[2] = this.posY;
            }
        }

    }

    /**
     * Returns the enemy's monster position or the deck centre, and 0 for any other target type.
     */
    private int targetCenterX() {
        int centerX = 0;
        switch (this.targetType) {
            case 0:
                centerX = BattleManager.enemies[this.targetIndex].monster.posX;
                break;
            case 1:
                centerX = BattleManager.decks[this.targetIndex].centerX;
        }

        return centerX;
    }

    private int targetCenterY() {
        int centerY = 0;
        switch (this.targetType) {
            case 0:
                centerY = BattleManager.enemies[this.targetIndex].monster.posY;
                break;
            case 1:
                centerY = BattleManager.decks[this.targetIndex].centerY;
        }

        return centerY;
    }

    /**
     * Re-aims every tick at the target's current centre, 10 units above it, so moving targets are
     * followed.
     */
    private void homeToTarget() {
        this.targetX = this.targetCenterX();
        this.targetY = this.targetCenterY() - 10;
        int dx = this.targetX - this.posX;
        int dy = this.targetY - this.posY;
        float dis = (float)Math.sqrt((double)(dx * dx + dy * dy));
        if (dx != 0) {
            this.velocityX = (int)((float)(this.speed * dx) / dis);
        } else {
            this.velocityX = 0;
        }

        if (dy != 0) {
            this.velocityY = (int)((float)(this.speed * dy) / dis);
        } else {
            this.velocityY = 0;
        }

        // Snaps onto the aim point when one more step would reach or pass it on both axes. With
        // speed 12, dx 5 and dy 0, velocity is (12, 0) and the bullet lands exactly on the point.
        if (Math.abs(dx) <= Math.abs(this.velocityX) && Math.abs(dy) <= Math.abs(this.velocityY)) {
            this.posX = this.targetX;
            this.posY = this.targetY;
        } else {
            this.posX += this.velocityX;
            this.posY += this.velocityY;
        }

        // Images 21 to 23 also spin 45 degrees each tick.
        if (this.imageIndex >= 21 && this.imageIndex <= 23) {
            this.transform[0] += 45;
        }

        if (this.transform != null) {
            this.transform[1] = this.posX;
            this.transform[2] = this.posY;
        }

    }

    /**
     * Beams rebuild their transform each tick toward the target's centre, 15 units up. scaleY uses
     * the distance measured before updatePosition moves the start point.
     */
    private void aimAtTarget() {
        this.targetX = this.targetCenterX();
        this.targetY = this.targetCenterY() - 15;
        float dis = DrawTools.distance(this.posX, this.posY, this.targetX, this.targetY);
        this.transform = new int[]{DrawTools.directionAngle(this.posX, this.posY, this.targetX, this.targetY, dis), this.posX, this.posY};
        this.updatePosition();
        this.scaleY = dis / (float)this.frameHeight;
    }

    /**
     * Ends the beam (remove) and sets the tower sprite's action to -1 in any of these cases: the
     * tower is not attacking, the target is out of the tower's range, the target is dead, or the
     * tower has switched targets. If the tower slot is empty, the beam is only removed. Otherwise
     * damage is applied on the tick fireTimer passes fireInterval.
     */
    private void checkTargetValid() {
        if (BattleManager.towers[this.sourceIndex] == null) {
            this.remove();
        } else if (!BattleManager.towers[this.sourceIndex].sprite.isAttacking()) {
            this.remove();
            BattleManager.towers[this.sourceIndex].sprite.setAction((byte)-1);
        } else if (!Tower.inRange(this.targetCenterX(), this.targetCenterY(), BattleManager.towers[this.sourceIndex].sprite.posX, BattleManager.towers[this.sourceIndex].sprite.posY, BattleManager.towers[this.sourceIndex].range, this.targetType == 1 ? BattleManager.decks[this.targetIndex].radius : (int) Enemy.hitRadius)) {
            this.remove();
            BattleManager.towers[this.sourceIndex].sprite.setAction((byte)-1);
        } else {
            switch (this.targetType) {
                case 1:
                    if (BattleManager.decks[this.targetIndex].isDead()) {
                        BattleManager.towers[this.sourceIndex].sprite.setAction((byte)-1);
                        this.remove();
                        return;
                    }
                    break;
                default:
                    if (BattleManager.enemies[this.targetIndex].isFinished()) {
                        BattleManager.towers[this.sourceIndex].sprite.setAction((byte)-1);
                        this.remove();
                        return;
                    }
            }

            // With speedFactor 1, the timer reads 0, 1, 2, 3, 4, so damage lands every fifth tick.
            // With speedFactor 2, it reads 0, 2, 4, so damage lands every third tick.
            if (this.fireTimer > this.fireInterval) {
                this.applyDamage(this.targetType, this.targetIndex, this.hitEffectId);
                this.fireTimer = 0;
            } else {
                this.fireTimer = (short)(this.fireTimer + BattleManager.speedFactor);
            }

            // This runs even on a tick that just dealt damage, so a retarget ends the beam after
            // that hit.
            if (this.targetType != BattleManager.towers[this.sourceIndex].mode || this.targetIndex != BattleManager.towers[this.sourceIndex].targetIndex) {
                this.remove();
                BattleManager.towers[this.sourceIndex].sprite.setAction((byte)-1);
            }

        }
    }

    /**
     * Removes by identity, since Bullet does not override equals. The calling code keeps running
     * for the rest of the tick after this call.
     */
    private void remove() {
        BattleManager.bullets.remove(this);
    }

    /**
     * Types 11 to 13 draw cell 34 of group 28, scaled by the current frameSequence entry. Entries
     * 0, 1 and 2 give 0.2, 0.6 and 1.0, and entry 3 keeps the 1.5 default, so the shot grows over
     * eight ticks.
     */
    final void draw() {
        switch (this.bulletType) {
            case 11:
            case 12:
            case 13:
                float scale = 1.5F;
                switch (this.frameSequence[this.frameIndex]) {
                    case 0:
                        scale = 0.2F;
                        break;
                    case 1:
                        scale = 0.6F;
                        break;
                    case 2:
                        scale = 1.0F;
                }

                DrawTools.drawCellScaled(28, 34, this.posX, this.posY, scale, scale, 0);
                break;
            default:
                if (this.imageIndex < 0 || this.frameRects == null) {
                    return;
                }

                int[] clip;
                if (this.frameSequence == null) {
                    clip = this.frameRects[this.frameIndex];
                } else {
                    clip = this.frameRects[this.frameSequence[this.frameIndex]];
                }

                int alpha;
                int i;
                // Type 4 draws trail points 1 to 3 behind the head. Alpha comes from fadeTable
                // entries 14 down to 12, at depths 1499 to 1497, just under the head at 1500.
                if (this.bulletType == 4) {
                    for (i = 1; i < this.trailPoints.length; ++i) {
                        alpha = DrawTools.fadeTable[15 - i];
                        DrawTools.drawBulletFrame(this.imageIndex, this.trailPoints[i][0], this.trailPoints[i][1], alpha, this.scaleX, this.scaleY, clip, this.drawLayer, 1500 - i, this.transform);
                    }
                }

                // A type 0 shot from a kind 3 tower adds effect 28 at its position on every draw.
                if (this.bulletType == 0 && this.source.kind == 3) {
                    EffectManager.addEffect(this.posX, this.posY, 28, 2000);
                }

                // Draws at depth 1500 instead of 7990 unless the source tower's menu is open or closing.
                if (!this.source.selected && this.source.menuTicks == 0) {
                    DrawTools.drawIndexed(this.imageIndex, this.posX, this.posY, clip, this.drawLayer, 1500, this.scaleX, this.scaleY, this.transform);
                    return;
                }

                DrawTools.drawIndexed(this.imageIndex, this.posX, this.posY, clip, this.drawLayer, 7990, this.scaleX, this.scaleY, this.transform);
        }

    }

    final void update() {
        // Cases ending in break movement jump straight to the frame step. A plain break runs the
        // shared spin-and-move code below the switch.
        movement:
        {
            switch (this.behavior) {
                // Behavior 1 is a ring that grows with the frame. With range 60 and 3 frames, its
                // radius is 20, 40 and then 60 units, plus half a tile. It ends on the last frame.
                case 1:
                    for (int i = 0; i < this.targetEnemies.size(); ++i) {
                        int enemyIndex = (Integer)this.targetEnemies.get(i);
                        if (BattleManager.enemies[enemyIndex].isFinished()) {
                            this.targetEnemies.remove(i);
                            // Stepping i back after a removal keeps the loop on the entry that
                            // shifted into this slot.
                            --i;
                        } else if (DrawTools.isWithinRadius(BattleManager.enemies[enemyIndex].monster.posX, BattleManager.enemies[enemyIndex].monster.posY, this.posX, this.posY, this.range * (this.frameIndex + 1) / this.frameCount + GameMap.tileWidth / 2)) {
                            this.applyDamage(0, enemyIndex, this.hitEffectId);
                            this.targetEnemies.remove(i);
                            --i;
                        }
                    }

                    for (int i = 0; i < this.targetDecks.size(); ++i) {
                        int deckIndex = (Integer)this.targetDecks.get(i);
                        if (BattleManager.decks[deckIndex].isDead()) {
                            this.targetDecks.remove(i);
                            --i;
                        } else if (DrawTools.isWithinRadius(BattleManager.decks[deckIndex].centerX, BattleManager.decks[deckIndex].centerY, this.posX, this.posY, this.range * (this.frameIndex + 1) / this.frameCount + BattleManager.decks[deckIndex].radius)) {
                            this.applyDamage(1, deckIndex, this.hitEffectId);
                            this.targetDecks.remove(i);
                            --i;
                        }
                    }

                    if (this.frameIndex >= this.frameCount - 1) {
                        this.remove();
                    }
                    break movement;
                // Homing shot: full damage and sound 14 when it reaches the aim point, or removal
                // once off screen. homeToTarget still runs on that tick.
                case 2:
                case 7:
                    if (this.isAtPoint(this.targetX, this.targetY)) {
                        SoundManager.playEffect(SoundManager.effectFiles[14]);
                        this.applyDamage(this.targetType, this.targetIndex, this.hitEffectId);
                        this.remove();
                    } else if (!DrawTools.isVisible(this.posX, this.posY, this.frameWidth, this.frameHeight, (byte)2)) {
                        this.remove();
                    }

                    this.homeToTarget();
                    break movement;
                // Piercing shot: each listed target is hit once when checkHit succeeds, and the
                // shot keeps flying until it leaves the screen.
                case 3:
                    for (int i = 0; i < this.targetEnemies.size(); ++i) {
                        int enemyIndex = (Integer)this.targetEnemies.get(i);
                        if (BattleManager.enemies[enemyIndex].isFinished()) {
                            this.targetEnemies.remove(i);
                            --i;
                        } else if (this.checkHit(0, enemyIndex, BattleManager.enemies[enemyIndex].monster.posX, BattleManager.enemies[enemyIndex].monster.posY)) {
                            SoundManager.playEffect(SoundManager.effectFiles[14]);
                            this.applyDamage(0, enemyIndex, this.hitEffectId);
                            this.targetEnemies.remove(i);
                            --i;
                        }
                    }

                    for (int i = 0; i < this.targetDecks.size(); ++i) {
                        int deckIndex = (Integer)this.targetDecks.get(i);
                        if (BattleManager.decks[deckIndex].isDead()) {
                            this.targetDecks.remove(i);
                            --i;
                        } else if (this.checkHit(1, deckIndex, BattleManager.decks[deckIndex].centerX, BattleManager.decks[deckIndex].centerY)) {
                            SoundManager.playEffect(SoundManager.effectFiles[14]);
                            this.applyDamage(1, deckIndex, this.hitEffectId);
                            this.targetDecks.remove(i);
                            --i;
                        }
                    }
                    break;
                // Half damage with effect 11 to the direct target, then a blast of half hits
                // around the bullet. The direct target can take both.
                case 4:
                    if (this.isAtPoint(this.targetX, this.targetY)) {
                        this.applyPartialDamage(this.targetType, this.targetIndex, 11);
                        this.explode(-1);
                        this.remove();
                    }

                    this.homeToTarget();
                    break movement;
                // Checks every live enemy and deck, not a prepared list. Each break leaves only
                // its own loop, so a shot that hits an enemy can still damage a deck on the same
                // tick.
                case 5:
                    if (BattleManager.enemies != null) {
                        for (int i = 0; i < BattleManager.enemies.length; ++i) {
                            if (!BattleManager.enemies[i].isFinished() && this.checkHit(0, i, BattleManager.enemies[i].monster.posX, BattleManager.enemies[i].monster.posY)) {
                                SoundManager.playEffect(SoundManager.effectFiles[14]);
                                this.applyDamage(0, i, this.hitEffectId);
                                this.remove();
                                break;
                            }
                        }
                    }

                    if (BattleManager.decks != null) {
                        for (int i = 0; i < BattleManager.decks.length; ++i) {
                            if (!BattleManager.decks[i].isDead() && this.checkHit(1, i, BattleManager.decks[i].centerX, BattleManager.decks[i].centerY)) {
                                SoundManager.playEffect(SoundManager.effectFiles[14]);
                                this.applyDamage(1, i, this.hitEffectId);
                                this.remove();
                                break;
                            }
                        }
                    }

                    if (!DrawTools.isVisible(this.posX, this.posY, this.frameWidth, this.frameHeight, (byte)2)) {
                        this.remove();
                    }

                    if (!DrawTools.isVisible(this.posX, this.posY, this.frameWidth, this.frameHeight, (byte)2)) {
                        this.remove();
                    }

                    // Moves here itself because this case skips the shared motion code.
                    this.posX += this.velocityX;
                    this.posY += this.velocityY;
                    if (this.transform != null) {
                        this.transform[1] = this.posX;
                        this.transform[2] = this.posY;
                    }
                    break movement;
                // Beam that deals timed damage to its single target.
                case 6:
                    this.checkTargetValid();
                    // A beam whose tower is gone was just removed and has nothing to aim from.
                    if (BattleManager.towers[this.sourceIndex] != null) {
                        this.aimAtTarget();
                    }
                    break movement;
                // Line beam: damage is applied only on frame 2, to targets whose distance from the
                // line between the bullet and its far end is under Enemy.hitRadius or the deck
                // radius.
                case 8:
                    if (this.frameIndex == 2) {
                        for (int i = 0; i < this.targetEnemies.size(); ++i) {
                            int enemyIndex = (Integer)this.targetEnemies.get(i);
                            if (BattleManager.enemies[enemyIndex].isFinished()) {
                                this.targetEnemies.remove(i);
                                --i;
                            } else if (DrawTools.triangleHeight(this.posX, this.posY, this.targetX, this.targetY, BattleManager.enemies[enemyIndex].monster.posX, BattleManager.enemies[enemyIndex].monster.posY) < Enemy.hitRadius) {
                                this.applyDamage(0, enemyIndex, this.hitEffectId);
                                this.targetEnemies.remove(i);
                                --i;
                            }
                        }

                        for (int i = 0; i < this.targetDecks.size(); ++i) {
                            int deckIndex = (Integer)this.targetDecks.get(i);
                            if (BattleManager.decks[deckIndex].isDead()) {
                                this.targetDecks.remove(i);
                                --i;
                            } else if (DrawTools.triangleHeight(this.posX, this.posY, this.targetX, this.targetY, BattleManager.decks[deckIndex].centerX, BattleManager.decks[deckIndex].centerY) < BattleManager.decks[deckIndex].radius) {
                                this.applyDamage(1, deckIndex, this.hitEffectId);
                                this.targetDecks.remove(i);
                                --i;
                            }
                        }
                    }

                    // Ends once frameIndex reaches the last entry of frameSequence.
                    if (this.frameIndex >= this.frameSequence.length - 1) {
                        this.remove();
                    }
                    break movement;
                // Like behavior 3, but each hit deals half damage and also sets off a blast with
                // effect 13 centred on the bullet.
                case 9:
                    for (int i = 0; i < this.targetEnemies.size(); ++i) {
                        int enemyIndex = (Integer)this.targetEnemies.get(i);
                        if (BattleManager.enemies[enemyIndex].isFinished()) {
                            this.targetEnemies.remove(i);
                            --i;
                        } else if (this.checkHit(0, enemyIndex, BattleManager.enemies[enemyIndex].monster.posX, BattleManager.enemies[enemyIndex].monster.posY)) {
                            SoundManager.playEffect(SoundManager.effectFiles[14]);
                            this.applyPartialDamage(0, enemyIndex, this.hitEffectId);
                            this.explode(13);
                            this.targetEnemies.remove(i);
                            --i;
                        }
                    }

                    for (int i = 0; i < this.targetDecks.size(); ++i) {
                        int deckIndex = (Integer)this.targetDecks.get(i);
                        if (BattleManager.decks[deckIndex].isDead()) {
                            this.targetDecks.remove(i);
                            --i;
                        } else if (this.checkHit(1, deckIndex, BattleManager.decks[deckIndex].centerX, BattleManager.decks[deckIndex].centerY)) {
                            SoundManager.playEffect(SoundManager.effectFiles[14]);
                            this.applyPartialDamage(1, deckIndex, this.hitEffectId);
                            this.explode(13);
                            this.targetDecks.remove(i);
                            --i;
                        }
                    }

                    if (!DrawTools.isVisible(this.posX, this.posY, 60, 60, (byte)2)) {
                        this.remove();
                    }
                    break;
                // Blast at the aim point on the tick fireTimer equals 4. This is the same tick
                // checkTargetValid deals beam damage when the timer steps through 4; a step that
                // jumps over 4 never triggers it.
                case 10:
                    if (this.fireTimer == this.fireInterval + 1) {
                        this.explodeAt(this.targetX, this.targetY, -1);
                    }

                    this.checkTargetValid();
                    if (BattleManager.towers[this.sourceIndex] != null) {
                        this.aimAtTarget();
                    }
                    break movement;
                default:
                    break movement;
            }

            // behaviours 3 and 9 spin and keep flying after their hit checks
            if (this.bulletType != 4) {
                // Turns 45 degrees per tick, so a full turn takes 8 ticks. Type 4 keeps its angle.
                this.transform[0] += 45;
            }

            this.posX += this.velocityX;
            this.posY += this.velocityY;
            if (this.transform != null) {
                this.transform[1] = this.posX;
                this.transform[2] = this.posY;
            }

            // Shifts the trail back one slot, dropping the oldest, and records the new head. After
            // four ticks the slots hold the last four positions.
            if (this.bulletType == 4) {
                for (int i = this.trailPoints.length - 1; i > 0; --i) {
                    this.trailPoints[i][0] = this.trailPoints[i - 1][0];
                    this.trailPoints[i][1] = this.trailPoints[i - 1][1];
                }

                this.trailPoints[0][0] = this.posX;
                this.trailPoints[0][1] = this.posY;
            }
        }

        // Sequenced types cycle through frameSequence; the others cycle through frameCount frames.
        int frameLen;
        if (this.frameSequence == null) {
            frameLen = this.frameCount;
        } else {
            frameLen = this.frameSequence.length;
        }

        // Wraps the frame. A length of 8 cycles 0 to 7, and a type with no frames stays at 0.
        this.frameIndex = frameLen == 0 ? 0 : ++this.frameIndex % frameLen;
        // Applies to every behavior, including beams whose position does not change.
        if (!DrawTools.isVisible(this.posX, this.posY, 60, 60, (byte)2)) {
            this.remove();
        }
    }

    /**
     * Tests a 120-by-120 box centred on the bullet with visibility mode 0, a different test from
     * update's 60-by-60 box with mode 2.
     */
    final boolean isOffScreen() {
        return !DrawTools.isVisible(this.posX - 60, this.posY - 60, 120, 120, (byte)0);
    }

    /**
     * Leaves every field at its default, except trailPoints, which its initializer still
     * allocates.
     */
    public Bullet() {
    }
}
