/*
 * Represents a dropped pickup that sits in BattleManager.drops and draws itself on each tick.
 * copyFrom or copyFromAt fills it from a template coin and plays a drop sound. tick then plays six
 * bounce frames, idles and blinks until it expires. Once collected is set, tick instead flies the
 * coin back to (startX, startY) over ten ticks and credits gold or an item count.
 */
package com.tc.gdx.towerdefense;

//アイテムを表すコイン型
public final class Coin
{
	/**
	 * Idle bob pattern, indexed by swayIndex % 14, so one cycle lasts 14 ticks.
	 */
	static int[] bobOffsets =
	{-3, -2, -1, 0, 1, 2, 3, 3, 2, 1, 0, -1, -2, -3};

	short kind;
	short amount;
	short bonus;
	short startX;
	short startY;
	short sprite;
	int value;
	int x;
	int y;
	int frame = 0;
	int stepIndex = 0;
	int swayIndex = 0;
	int[] bounceOffsets =
	{-30, -40, -60, -30, -30, -60}; //初期湧出時の動き用
	/**
	 * Whenever y is below 60, an entry from this hop cycle replaces y. GameScreen.frame / 4 % 6
	 * picks the entry, so each one lasts four frames and the drawn y stays between 70 and 85.
	 */
	int[] hopOffsets =
	{-10, -5, 5, 0, -5, -10};
	/**
	 * Ticks since collection. At 0 the coin is drawn at (x, y), at 10 it is drawn at (startX,
	 * startY) and credited, and above 10 nothing is drawn.
	 */
	int fadeTimer;
	boolean visibleToggle = true;
	boolean collected = false;


	public Coin()
	{

	}


	public final void tick()
	{
		if (this.collected)
		{
			int destX = this.x;
			int destY = this.y;
			int startX = this.startX;
			int startY = this.startY;
			int dx = destX - startX;
			int dy = destY - startY;

			for (int j = 0; j <= 0; j++)
			{
				//10フレームかけて(x, y)から(startX, startY)へ移動
				int anim = this.fadeTimer;
				if (anim > 10 || anim < 0)
				{
					continue;
				}

				if (anim == 10)
				{
					SoundManager.playEffect(SoundManager.effectFiles[17]);
					BattleManager.drops.removeElement(this);

					if (this.kind == 6)
					{
						BattleManager.gold += this.amount;
					}
					else
					{
						if(GameController.stageIndex==1 && this.kind == 2) BattleManager.itemHints[this.kind]++;
						// The cap is checked before adding. A full stack flashes a hint near the
						// start point instead of adding.
						if (BattleManager.itemCounts[this.kind] < 99)
						{
							BattleManager.itemCounts[this.kind] += this.amount;
						}
						else
						{
							BattleManager.flashHint((short)(this.startX+20), (short)(this.startY+20));
						}
					}
				}

				int curX = startX + (10 - anim) * dx / 10;
				int curY = startY + (10 - anim) * dy / 10;
				// Example: fadeTimer 5 gives fadeTable[15]. The index runs from 30 down to 0.
				int alpha = DrawTools.fadeTable[(10 - anim) * 30 / 10];

				int drawY = Math.max(0, curY - 20);
				if(this.kind<=5) DrawTools.drawScaledRow(77, curX, drawY, 6, this.sprite, alpha);
				else
				{
					// drawY never goes below 0, and for kinds above 5 it never goes below 60.
					if(drawY<60) drawY=60;
					DrawTools.drawScaledRow(78, curX, drawY, 3, this.sprite, alpha);
				}
			}

			this.fadeTimer++;
		}
		else if (this.stepIndex < this.bounceOffsets.length)
		{
			if(this.kind<=5) DrawTools.drawCell(0, 77, this.x, this.y < 60 ? hopOffsets[((GameScreen.frame / 4) % 6)] + 80 : this.y + this.bounceOffsets[this.stepIndex], 6, 1, this.sprite, 0, (byte)5, 1500);
			else DrawTools.drawCell(0, 78, this.x, this.y < 60 ? hopOffsets[((GameScreen.frame / 4) % 6)] + 80 : this.y + this.bounceOffsets[this.stepIndex], 3, 1, this.sprite, 0, (byte)5, 1500);
			// After six ticks stepIndex equals bounceOffsets.length, and the idle branch takes
			// over.
			this.stepIndex++;
		}
		else
		{
			if (!BattleManager.paused)
			{
				this.frame++;
			}

			// Lifetime is 1800 unpaused ticks. The coin toggles visibility every 4 ticks after
			// 1620, toggles every tick after 1650 and is removed at 1800.
			if (this.frame < 900*2)
			{
				if (this.frame > 810*2)
				{
					if (this.frame > 825*2)
					{
						if (this.frame % 1 == 0)
						{
							this.visibleToggle = !this.visibleToggle;
						}
					}
					else if (this.frame % 4 == 0)
					{
						this.visibleToggle = !this.visibleToggle;
					}
				}

				if (this.visibleToggle)
				{
					if(this.kind<=5) DrawTools.drawCell(0, 77, this.x, this.y < 60 ? hopOffsets[((GameScreen.frame / 4) % 6)] + 80 : this.y + bobOffsets[this.swayIndex % 14], 6, 1, this.sprite, 0, (byte)5, 1500);
					else DrawTools.drawCell(0, 78, this.x, this.y < 60 ? hopOffsets[((GameScreen.frame / 4) % 6)] + 80 : this.y + bobOffsets[this.swayIndex % 14], 3, 1, this.sprite, 0, (byte)5, 1500);
				}

				// 1401 % 14 is 1, so resetting to 1 keeps the bob phase continuous while keeping
				// the counter bounded.
				if (++this.swayIndex > 1400)
				{
					this.swayIndex = 1;
				}

			}
			else
			{
				BattleManager.drops.removeElement(this);
			}

		}

	}


	public final void copyFrom(Coin other)
	{
		this.kind = other.kind;
		this.amount = other.amount;
		this.bonus = other.bonus;
		this.sprite = other.sprite;
		this.startX = other.startX;
		// startY 450 is the y where the collected flight ends. startX stays the template's value.
		this.startY = 450;
		this.x = other.x;
		this.y = other.y + 2;
		this.frame = 0;
		this.stepIndex = 0;
		this.swayIndex = 0;
		this.visibleToggle = true;
		SoundManager.playEffect(SoundManager.effectFiles[6]);
	}


	/**
	 * Same as copyFrom, but places the coin at the given point instead of the template's position.
	 */
	public final void copyFromAt(Coin other, int x, int y)
	{
		this.kind = other.kind;
		this.amount = other.amount;
		this.bonus = other.bonus;
		this.sprite = other.sprite;
		this.startX = other.startX;
		this.startY = 450;
		this.x = x;
		this.y = y;
		this.frame = 0;
		this.stepIndex = 0;
		this.swayIndex = 0;
		this.visibleToggle = true;
		SoundManager.playEffect(SoundManager.effectFiles[6]);
	}

}
