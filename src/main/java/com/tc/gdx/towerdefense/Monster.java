/*
 * Keeps the animation and placement of one sprite and advances it one tick per update(). update()
 * adopts a pending action as state and picks an animation from state, facing and level. applyAnim
 * then loads that frame's image, flip, anchor and duration from GameController, and the anchor
 * offsets become an absolute top-left once posX/posY are added, which is where draw paints.
 * One-shot animations (states -3 and 17) end in finish(), which queues the next action and raises
 * finished until the following update. aimAt turns aim[0] toward a point and sets facing, and
 * drawOverlay draws with aim rotated by rotationOffset.
 */
package com.tc.gdx.towerdefense;

/**
 * Animation and placement state for one sprite. update() plays state, while setAction only
 * records action. The switch happens at the start of the next update().
 */
public final class Monster {
    byte state;
    byte action;
    int frame;
    byte timer;
    /**
     * Frame count of the animation last passed to applyAnim; update wraps or finishes when frame
     * reaches it.
     */
    private int frameLimit;
    /**
     * Written by applyAnim each tick; draw and drawOverlay use imageIndex to pick clip or frame
     * data, and draw turns any nonzero flip into 1.
     */
    byte imageIndex, flip;
    /**
     * After update these hold the top-left to draw at: posX/posY minus the current frame's anchor.
     */
    int offsetX, offsetY;
    int posX, posY;
    short health;
    int spawnIndex;
    int spriteOffset;
    final byte MAX_TIME = 60;
    short typeId;
    byte moveType;
    int facing;
    boolean visible;
    boolean active;
    boolean finished;
    /**
     * Angle in degrees (0..359) followed by an x and y; aimAt writes all three for moveType 1 and
     * 4, so it must be allocated for those.
     */
    int[] aim;
    /**
     * Exact angle to the last aimed point, while aim[0] only turns toward it step by step.
     */
    int targetAngle;
    /**
     * Added to aim[0], modulo 360, only when drawOverlay draws frame sets.
     */
    int rotationOffset;
    int rewardValue;
    byte level;
    int spriteSet;
    final byte LIMIT = 60;
    final byte RADIUS = 20;
    float scale;
    // Walking direction of an enemy (0 up, 1 right, 2 down, 3 left, -1 none), apart from facing.
    int direction;
    int frameHeight;
    int tick;

    public Monster(short typeId) {
        this.typeId = typeId;
        this.frame = 0;
        this.timer = 0;
    }

    /**
     * Called from update when a one-shot animation passes its last frame. Because setAction only
     * records the action, the new state starts on the next update. finished stays true just until
     * that update clears it, so callers must read it between updates.
     */
    private void finish() { 
        if(typeId == 5) { 
            GameController.shakeFrames = 4;
            System.out.println("桃子的最后一帧震屏"); 
        }
    
        // moveType 3 and 4 fall back to state 19, every other type to idle state -1.
        switch (this.moveType) {
            case 3:
            case 4:
                this.setAction((byte)19);
                this.finished = true;
                break;
            default:
                this.setAction((byte)-1);
                this.finished = true;
                break;
        }
    }

    /**
     * 更新帧资源
     */
    final void update() {
        // applyAnim adds to the offsets, so they are cleared every tick; otherwise anchors would
        // pile up across ticks.
        offsetX = offsetY = 0;

        // A pending action takes over here; zeroing timer makes the next applyAnim load the first
        // frame's duration rather than keep the old countdown.
        if (this.state != this.action) {
            this.state = this.action;
            this.frame = this.timer = 0;
        }

        // Only finish() sets finished again, so it is true only for the tick a one-shot ends.
        this.finished = false;
        switch (this.state) {
            case -3: //死亡状态
                // Death animation: mirrored only when facing 1, using animation 8, or 9 from level
                // 3 on.
                boolean flip = false;
                switch (this.facing) {
                    case 0:
                    case 2:
                    case 3:
                        flip = false;
                        break;
                    case 1:
                        flip = true;
                        break;
                    default:
                        break;
                }
                byte animationIdx = 8;
                if ((this.level >= 3)) {
                    animationIdx = 9;
                }
                applyAnim(animationIdx, flip);

                //是否播放到最后一帧
                if (--this.timer <= 0) {
                    this.frame += (BattleManager.speedFactor == 3 ? 2 : 1);
                    if (this.frame >= this.frameLimit) {
                        this.finish();
                    }
                }
                break;
            case -2: 
            // Type 50 always faces 2 here. Animation 1 is used for every facing and mirrored only
            // for facing 3; a facing outside 0..3 skips applyAnim, leaving the previous image,
            // timer and frameLimit.
            case 16:
                if(typeId == 50) { facing = 2; }
                switch (this.facing) {
                    case 0:
                        applyAnim((byte) 1, false);
                        break;
                    case 1:
                        applyAnim((byte) 1, false);
                        break;
                    case 2:
                        applyAnim((byte) 1, false);
                        break;
                    case 3:
                        applyAnim((byte) 1, true);
                        break;
                }
                // The && means frame moves only when the timer expires. Past the last frame it
                // wraps to 0 with timer 0, so the next applyAnim reloads the duration. Looping
                // states step one frame whatever the speedFactor.
                if (--this.timer <= 0 && ++this.frame >= this.frameLimit) {
                    this.frame = this.timer = 0;
                }
            break;
            // State 14 loops animation 0 unmirrored whatever the facing.
            case 14:
                applyAnim((byte) 0, false);
                if (--this.timer <= 0 && ++this.frame >= this.frameLimit) {
                    this.frame = this.timer = 0;
                }
                break;
            // One-shot animation 9 for every level and facing, ending through finish() as death
            // does.
            case 17:
                applyAnim((byte) 9, false);
                //是否播放到最后一帧
                if (--this.timer <= 0) {
                    this.frame += (BattleManager.speedFactor == 3 ? 2 : 1);
                    if (this.frame >= this.frameLimit) {
                        this.finish();
                    }
                }
                break;
            // Idle uses animation 0, or 1 from level 3; unlike states -2 and 16 it mirrors facing
            // 1, not 3.
            case -1: // 静止状态
            case 19:
                if(typeId == 50) { facing = 2; }
                byte idleAnim = 0;
                if ((this.level >= 3)) {
                    idleAnim = (byte) 1;
                }
                switch (this.facing) {
                    case 0:
                        applyAnim(idleAnim, false);
                        break;
                    case 1:
                        applyAnim(idleAnim, true);
                        break;
                    case 2:
                        applyAnim(idleAnim, false);
                        break;
                    case 3:
                        applyAnim(idleAnim, false);
                        break;
                }
                //播放动画update
                if (--this.timer <= 0 && ++this.frame >= this.frameLimit) {
                    this.frame = this.timer = 0;
                }
                break;
        }
        
        // Turns the negated anchor into a screen corner: an x anchor of 12 with posX 100 gives
        // offsetX 88. A state with no case above gets plain posX/posY and no frame advance.
        this.offsetX += posX; //左上角X 坐标
        this.offsetY += posY; //左上角Y 坐标
    }

    /**
     * 状态
     * @param action
     */
    final void setAction(byte action) {
        // frame restarts at once, but state and timer change only in the next update. If action
        // equals the current state, update does not reset timer, so the animation replays from
        // frame 0 with whatever countdown remains.
        this.frame = 0;
        this.action = action;
    }

    /**
     * 应用动画
     * @param index
     * @param flip
     */
    final void applyAnim(byte index, boolean flip) {
        // The third argument to lookupByte selects the per-frame value: 0 image, 1 flip, 2
        // duration, 3 or 4 x anchor (4 when mirrored), 5 y anchor.
        this.imageIndex = GameController.lookupByte(this.typeId, index, (byte) 0, this.frame);
        // Mirroring XORs the stored flip with 1, so a frame stored flipped is drawn unflipped.
        this.flip = (byte) (!flip ? GameController.lookupByte(this.typeId, index, (byte) 1, this.frame) : GameController.lookupByte(this.typeId, index, (byte) 1, this.frame) ^ 1);
        this.offsetX += (-1 * GameController.lookupByte(this.typeId, index, flip ? (byte) 4 : (byte) 3, this.frame));
        this.offsetY += (-1 * GameController.lookupByte(this.typeId, index, (byte) 5, this.frame));
        // The duration is loaded only when the timer has run out, so calling this every tick does
        // not restart the countdown.
        if (this.timer <= 0) {
            this.timer = GameController.lookupByte(this.typeId, index, (byte) 2, this.frame);
        }

        this.frameLimit = GameController.getFrameCount(this.typeId, index);
    }

    /**
     * 绘制怪物
     * @param tint
     */
    final void draw(int tint) {
        // Type 50 is forced to facing 2 even when invisible.
        if(typeId == 50) { facing = 2; }
        if (!this.visible) { return; }

        float curScale = this.scale;
        int curOffsetX = this.offsetX;
        int curOffsetY = this.offsetY;
        int[] clips;

        // There are three paths. With no clips, the whole image for the type is drawn at
        // spriteOffset/2 + offsetX. With clips but no frame sets, one clip is drawn, shifted right
        // by half of clips[2]. With both, the frame set is drawn shifted by half of frameSize[0].
        if (PakLoader.spriteClips[this.typeId] == null) {
             DrawTools.drawImage(8, this.typeId, this.spriteOffset / 2 + curOffsetX, curOffsetY, this.spriteSet, curScale, curScale, (byte)5, (byte)0, tint, null);
        }else { 
            if (PakLoader.spriteFrames[this.typeId] == null) {
                clips = DrawTools.readIntBytes(PakLoader.spriteClips[this.typeId][this.imageIndex]);
                int curX = (curOffsetX + clips[2] / 2);
                byte flip = this.flip == 0 ? (byte) 0 : (byte) 1;
                DrawTools.drawCellBytes(8, this.typeId, curX, curOffsetY, this.spriteSet, curScale, curScale, PakLoader.spriteClips[this.typeId][this.imageIndex], (byte)5, flip, tint, this.aim);
            } else {
                byte[] bytes = PakLoader.spriteFrames[this.typeId][this.imageIndex];
                short[] frameSize = DrawTools.readSize(bytes);

                int curX = (curOffsetX + frameSize[0] / 2);
                byte transform = 5;
                boolean flip = this.flip == 0 ? false : true;
                DrawTools.drawFrameSet(8, this.typeId, PakLoader.spriteFrames[this.typeId], PakLoader.spriteClips[this.typeId], curX, curOffsetY, this.imageIndex, flip, transform, tint, this.spriteSet, curScale, this.aim);
            }
        }
        // An image from group 0 indexed by the health value itself is placed from posX/posY, not
        // the animated offset; types 29 and 23 use a different spot.
        if (this.health > 0 ) {
            if(this.typeId == 29 || this.typeId == 23) {
                DrawTools.drawImage(0, this.health, this.posX + 5, this.posY + 10, 0, this.scale, this.scale, (byte)4, (byte)0, 0, null);
            }else { 
                DrawTools.drawImage(0, this.health, this.posX, this.posY + 14, 0, this.scale, this.scale, (byte)4, (byte)0, 0, null);
            } 
        }
    }

    /**
     * 对准目标
     * @param x 目标X
     * @param y 目标Y
     */
    final void aimAt(int x, int y) {
        // For moveType 1 and 4, aim[0] turns toward the exact angle by at most 20*speedFactor
        // degrees per call, the short way round, and snaps to it once within that step. Example at
        // speed 1: aim 340 and target 10 give diff -330, below -180, so aim rises to 360 and wraps
        // to 0.
        switch (this.moveType) {
            case 1:
            case 4:
                {
                    int[] infoAngle = {DrawTools.directionAngleExact(this.posX, this.posY, x, y), this.posX, this.posY}; //目标角度
                    this.targetAngle = infoAngle[0];
                    this.aim[1] = infoAngle[1]; //对准线 X
                    this.aim[2] = infoAngle[2]; //对准线 Y

                    int diff = infoAngle[0] - this.aim[0];
                    int delta = 20 * BattleManager.speedFactor;
                    if (Math.abs(diff) > delta && Math.abs(diff) < 360 - delta) {
                        if (diff < 0) {
                            if (diff > -180) {
                                this.aim[0] -= delta;
                            } else {
                                this.aim[0] += delta;
                            }
                        } else if (diff > 0) {
                            if (diff > 180) {
                                this.aim[0] -= delta;
                            } else {
                                this.aim[0] += delta;
                            }
                        }
                    } else {
                        this.aim[0] = infoAngle[0];
                    }
                    // Maps results from -360 upward into 0..359, so 10 - 20 = -10 becomes 350.
                    this.aim[0] = (this.aim[0] + 360) % 360;
                }
                break;
        }

        int curY;
        int curX = this.posX;
        // This runs for every moveType. Facing follows the larger axis distance, with ties going
        // vertical: 0 when the target y is smaller, else 2; 3 when its x is smaller, else 1.
        if (Math.abs(x - curX) <= Math.abs(y - (curY = this.posY))) {
            this.facing = y < curY ? 0 : 2;
        } else {
            this.facing = x < curX ? 3 : 1;
        }
    }

    /**
     * 绘制人物
     * @param x
     * @param y
     * @param tint
     */
    public final void drawOverlay(int x, int y, int tint) {
        int[] pos = { this.posX, this.posY };
        int frameIndex = 0;
        // Cell 80 is drawn relative to GameMap.centerX/centerY of posX/posY, independent of the x
        // and y arguments.
        int bigX = GameMap.centerX(this.posX) - 30;
        int bigY = GameMap.centerY(this.posY) + 22;

        DrawTools.drawCellImage(frameIndex, 80, bigX, bigY, (byte)2, (byte)0, tint);

        // The sprite itself goes at the caller's x, y shifted by (-6, -8), not at offsetX/offsetY,
        // and with transform 2 instead of draw's 5.
        x -= 6;
        y -= 8;
        if (PakLoader.spriteClips[this.typeId] == null) {
            DrawTools.drawCellImage(8, this.typeId, x, y, (byte)2, (byte)0, tint);
        } else { 
            if (PakLoader.spriteFrames[this.typeId] == null) {
                DrawTools.drawSpriteFrame(this.typeId, x, y, this.spriteSet, this.scale, this.scale, PakLoader.spriteClips[this.typeId][this.imageIndex], this.flip, tint, pos);
            } else {
                short curTypeId;
                byte[][] patterns = PakLoader.spriteFrames[curTypeId = this.typeId];
                byte[][] imageSet = PakLoader.spriteClips[curTypeId];
                final byte imageIndex = this.imageIndex;
                boolean flip = this.flip == 0 ? false : true;

                // A nonzero rotationOffset draws with a fresh angle array, so aim keeps its value.
                // Tower.setTile sets 180, so aim 270 is drawn at (270+180+360)%360 = 90.
                if(this.rotationOffset == 0) { 
                    DrawTools.drawFrameSet(8, this.typeId, patterns, imageSet, x, y, imageIndex, flip, (byte)2, tint, this.spriteSet, this.scale, this.aim);
                } else { 
                    int[] drawAngle = null;
                    if (this.aim != null) {
                        drawAngle = new int[]{(this.aim[0] + this.rotationOffset + 360) % 360, this.aim[1], this.aim[2]};
                    }
                    DrawTools.drawFrameSet(8, this.typeId, patterns, imageSet, x, y, imageIndex, flip, (byte)2, tint, this.spriteSet, this.scale, drawAngle);
                }
            }
        }
    }

    /**
     * True when in the given state and the frame has reached the last index of animation anim. With 6
     * frames that means frame 5 or more.
     */
    final boolean isReady(byte state, byte anim) {
        boolean result;
        if (this.state != state) {
            result = false;
        } else {
            // Compares with count - 1, so a one-shot that ran past its end also reads as ready
            // while its state is unchanged.
            int count = GameController.getFrameCount(this.typeId, anim);
            result = this.frame >= count - 1;
        }
        return result;
    }

    /**
     * States -3, 19 and -5 count as busy. Tower.focusTarget sends a busy monster back to -1.
     */
    final boolean isAttacking() {
        return this.state == -3 || this.state == 19 || this.state == -5;
    }
}
