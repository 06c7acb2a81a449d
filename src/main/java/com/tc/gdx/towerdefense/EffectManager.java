/*
 * Keeps running sprite effects as int[13] records in activeEffects, and draws and advances each
 * one on every call to updateAll. The add methods append a record. updateAll waits out a record's
 * delay, draws its current motion frame through one of three DrawTools paths, counts down the
 * frame's duration from the motion data and retires the record when frames and loops run out.
 * removeByGroup drops records by group id. Record slots: 0-1 position, 2 frame index, 3 effect
 * type, 4 mirror flag, 5 image index, 6 ticks left on the frame, 7 loops left, 8 group, 9 delay,
 * 10 minimum length, 11 extra draw value, 12 scale percent.
 */
package com.tc.gdx.towerdefense;

import java.util.Vector;

//エフェクトの管理と描画を行う
public final class EffectManager
{
	
	public static Vector activeEffects = new Vector(); //描画されている各エフェクトをVectorにした
	public static Vector pendingEffects = new Vector();
	/**
	 * Effect type being drawn, set before each image lookup and draw call.
	 */
	static short currentSprite = 0;


	/**
	 * Ends one loop of an effect. A loop count of -1 repeats forever; otherwise the count drops,
	 * and at 0 the record is removed. After a removal it returns index - 1 so the caller's i++
	 * revisits the slot the next record slid into; otherwise it rewinds the frame to 0.
	 */
	private static int retireEffect(int[] effect, int index)
	{
		if (effect[7] != -1)
		{
			effect[7]--;
			if (effect[7] == 0)
			{
				activeEffects.removeElementAt(index);
				return index - 1;
			}

		}
		effect[2] = 0;
		return index;
	}

	
	public static void updateAll()
	{
		for (int i = 0; i < activeEffects.size(); i++)
		{
			int[] effect = (int[]) activeEffects.elementAt(i);
			if (effect[9] > 0)
			{
				effect[9]--;
			}
			else
			{
				short spriteType = (short)effect[3];
				byte[][] motionFrames = PakLoader.effectMotions[spriteType][0];

				// Past the last motion frame, the effect draws nothing but keeps counting until
				// effect[10], which pads short animations to a fixed length.
				if (effect[2] >= motionFrames.length)
				{
					effect[2]++;

					if (effect[2] >= effect[10])
					{
						i = retireEffect(effect, i);
					}

				}
				else
				{
					currentSprite = spriteType;

					// A missing image removes the record at once, without counting loops.
					if (DrawTools.getImage(3, EffectManager.currentSprite) == null)
					{
						activeEffects.removeElementAt(i);
						i--;
					}
					else
					{
						int imgIndex = effect[5]; //描画画像
						byte[] motion = motionFrames[effect[2]];
						int clipIndex = DrawTools.getMotionValue(motion, 0);
						int mirror = DrawTools.getMotionValue(motion, 1);
						// effect[4] equal to 1 inverts the motion's own mirror bit.
						if (effect[4] == 1) mirror ^= 1;
						int shiftX = DrawTools.getMotionValue(motion, 3) * -1;
						int mirrorShiftX = DrawTools.getMotionValue(motion, 4) * -1;
						int shiftY = DrawTools.getMotionValue(motion, 5) * -1;

						int baseShiftY = shiftY;
						float scale = effect[12] / 100f;

						if (PakLoader.effectClips[spriteType] == null)
						{
							DrawTools.drawCellImage(3, currentSprite, effect[0] + (effect[4] == 0 ? shiftX : mirrorShiftX), effect[1]+shiftY, (byte)2, (byte)mirror, imgIndex);
						}
						else
						{
							if (PakLoader.effectFrames[spriteType] == null)
							{
								float sc = scale;

								int offsetX = 0; //縮小した時の中心点補正用
								int offsetY = 0;
								if (sc > 0)
								{
									int[] clip = DrawTools.readIntBytes(PakLoader.effectClips[spriteType][clipIndex]);
									// Centres a scaled clip. For example, width 100 at scale 50
									// gives offsetX (100 - 50) / 2 = 25, and height 80 gives
									// offsetY -20.
									offsetX = (clip[2] - clip[2] * effect[12] / 100) / 2;
									offsetY = -(clip[3] - (clip[3] * effect[12] / 100)) / 2;
								}
								switch (currentSprite) //各エフェクトの位置補正用
								{
									case 2:
									case 8:
									case 3:
									case 7:
										DrawTools.drawCellBytes(3, currentSprite, offsetX + ((effect[4] == 0 ? shiftX - 20 : mirrorShiftX - 20) + effect[0]), effect[1]+baseShiftY+offsetY, 0, sc, sc, PakLoader.effectClips[spriteType][clipIndex], (byte)2, (byte)mirror, imgIndex, new int[]
										{
											effect[11], effect[0], effect[1]
										});
										break;

									case 22:
										DrawTools.drawCellBytes(3, currentSprite, offsetX + ((effect[4] == 0 ? shiftX - 14 : mirrorShiftX - 14) + effect[0]), effect[1]+baseShiftY+offsetY, 0, sc, sc, PakLoader.effectClips[spriteType][clipIndex], (byte)2, (byte)mirror, imgIndex, new int[]
										{
											effect[11], effect[0], effect[1]
										});
										break;

									case 24:
									case 25:
										// Types 24 and 25 are not drawn here, yet their frames
										// still advance below.
										break;

									default:
										DrawTools.drawCellBytes(3, currentSprite, offsetX + (effect[0] + (effect[4] == 0 ? shiftX : mirrorShiftX)), effect[1]+baseShiftY+offsetY, 0, sc, sc, PakLoader.effectClips[spriteType][clipIndex], (byte)2, (byte)mirror, imgIndex, new int[]
										{
											effect[11], effect[0], effect[1]
										});
								}

							}
							else
							{
								if (effect[4] == 0)
								{
									DrawTools.drawFrameSet(3, EffectManager.currentSprite, PakLoader.effectFrames[spriteType], PakLoader.effectClips[spriteType],
													   effect[0] + shiftX, effect[1]+shiftY, clipIndex, (byte)mirror != 0, (byte)2, imgIndex, 0, 0.0f, new int[]
									{
										effect[11], effect[0], effect[1]
									});

								}
								else
								{
									DrawTools.drawFrameSet(3, EffectManager.currentSprite, PakLoader.effectFrames[spriteType], PakLoader.effectClips[spriteType],
													   effect[0] + mirrorShiftX, effect[1]+shiftY , clipIndex, (byte)mirror != 0, (byte)2, imgIndex, 0, 0.0f, new int[]
									{
										effect[11], effect[0], effect[1]
									});
								}

							}
						}

						// A frame's duration comes from motion value 2 and is loaded when the
						// countdown is empty. A value of 3 shows the frame for three calls.
						if (effect[6] <= 0)
						{
							effect[6] = DrawTools.getMotionValue(motionFrames[effect[2]], 2);
						}

						effect[6]--;
						if (effect[6] <= 0)
						{
							effect[2]++;
							// Retires only when the frame index passes both the motion length and
							// effect[10]. If effect[10] is longer, the record moves on to the tail
							// branch above instead.
							if (effect[2] >= Math.max(effect[10], motionFrames.length))
							{
								i = retireEffect(effect, i);
							}
						}

					}

				}

			}
		}

	}



	public static void removeByGroup(int group)
	{
		// Walks backwards so removals don't shift records that have not been checked yet.
		for (int i = activeEffects.size() - 1; i >= 0; i--)
		{
			int[] effect = (int[]) activeEffects.elementAt(i);
			if (effect[8] == group)
			{
				activeEffects.removeElementAt(i);
			}
		}
	}


	public static void addEffect(int x, int y, int effectId, int layer)
	{
		// Plays one loop with group -1, no padding and no mirror flag. effect[12] stays 0, so no
		// centring offset is applied.
		EffectManager.addEffectWithGroup(x, y, effectId, 0, layer, 1,-1, 0);
	}


	/**
	 * Stores layer in slot 4, the mirror flag, and depth in slot 5, the image index. It plays one
	 * loop with group -1 and is the only adder that sets the extra value and scale.
	 */
	public static void addLoopingEffect(int x, int y, int effectId, int extra, int scale, int layer, int depth)
	{
		Vector effects = EffectManager.activeEffects;
		int[] effect = new int[13];
		effect[0] = x;
		effect[1] = y;
		effect[3] = effectId;
		effect[4] = layer;
		effect[5] = depth;
		effect[7] = 1;
		effect[8] = -1;
		effect[9] = 0;
		effect[10] = 0;
		effect[11] = extra;
		effect[12] = scale;
		effects.addElement(effect);
	}


	/**
	 * isRightSide feeds the mirror flag and timer pads the length. Record slots not set here start
	 * at 0.
	 */
	public static void addEffectWithGroup(int x, int y, int effectId, int isRightSide, int layer, int loopCount, int group, int timer)
	{
		Vector effects = EffectManager.activeEffects;
		int[] effect = new int[13];
		effect[0] = x;
		effect[1] = y;
		effect[3] = effectId;
		effect[4] = isRightSide;
		effect[5] = layer;
		effect[7] = loopCount;
		effect[8] = group;
		effect[9] = 0;
		effect[10] = timer;
		effects.addElement(effect);
	}

}
