package com.tc.gdx.towerdefense;

import java.util.ArrayList;

/**
 * Holds one spawner's state. Its hit points, gold reward and per-slot gauges are driven from
 * update(), and it drops items over a width by height area when destroyed.
 */
public final class Spawner
{
	boolean active;
	int capacity;
	int count;
	int cooldown;
	int hp;
	int burstFrames = 3;
	int burstTicks = -1;
	int reward;
	byte spawnChance;
	byte[] typeIds;
	int typeId;
	int timer;
	boolean finished;
	int hpBarTicks;
	int burstDuration = 8;
	byte level;
	int speed;
	short scale;
	short posX;
	short posY;
	short offsetX;
	short marginX;
	short marginY;
	int lastIndex;
	int slotIndex;
	short width;
	short height;
	int centerX;
	int centerY;
	int[][] statusEffects = new int[8][3];
	// Placement data set by BattleManager.loadDecks: index in decks, image and draw layer, hit
	// radius and maximum hp.
	int index;
	int imageIndex;
	int imageId;
	int layer;
	byte flip;
	short offsetY;
	int radius;
	int maxHp;
	int defense;
	int hurtTicks;
	int hurtFrame;


	/**
	 * Marks the spawner as finished. It does not clear hp or active; reset() does that.
	 */
	final void activate()
	{
		this.burstTicks = 0;
		this.finished = true;
	}


	//スポナー自身にダメージを与える
	//ゲージ操作にはbuffData[][3]の値を使う
	// param	power			ダメージ値
	// param	effectId		ダメージエフェクト
	// param	soundId			ダメージ時SE
	// param	vectorDataIndex	ゲージを操作する大姉属のid
	//
	final void takeDamage(int power, int effectId, String soundId, int vectorDataIndex)
	{
		// Once reset() clears active, later hits do nothing, so the kill payout runs only once.
		if (this.active)
		{
			this.hp -= power;
			this.hpBarTicks = 96;

			if (effectId >= 0)
			{
				switch (effectId)
				{
					case 1:
						EffectManager.addEffect(this.centerX - 30, this.centerY - 30, effectId, 2000);
						break;

					case 7:
						EffectManager.addEffect(this.centerX + 30, this.centerY, effectId, 2000);
						break;

					// Effects 24 and 25 are never spawned here; EffectManager also skips drawing
					// them.
					case 24:
					case 25:
						break;

					case 20:
						EffectManager.addEffect(this.centerX + 170, this.centerY + 190, effectId, 2000);
						break;

					default:
						EffectManager.addEffect(this.centerX, this.centerY, effectId, 2000);
				}
			}

			if (soundId != null) {
				SoundManager.playEffect(soundId);
			}

			if (this.hp <= 0)
			{
				if (!this.active)
				{
					return;
				}

				// Order matters: pay gold, reset, check whether all decks are dead, then drop
				// items.
				BattleManager.gold += this.reward;
				SoundManager.playEffect(SoundManager.effectFiles[3]);

				this.activate();
				this.reset();

				int k = 0;
				while (k < BattleManager.decks.length && BattleManager.decks[k].isDead())
				{
					k++;
				}
				//すべてのデッキが死に絶えた状態
				if (k == BattleManager.decks.length)
				{
					BattleManager.closeShop();
				}

				this.spawnItems();

			}
			else if (vectorDataIndex > 0)
			{
				short effect = GameController.buffData[vectorDataIndex][3];
				short effectPower = GameController.buffData[vectorDataIndex][0];
				short seconds = GameController.buffData[vectorDataIndex][1];
				short interval = GameController.buffData[vectorDataIndex][2];

				// effect must be 0 to 7 because statusEffects has 8 rows. A slot is only overwritten when its
				// gauge is empty or its stored effectPower is not above the new one.
				boolean ready = this.active && this.statusEffects != null && (this.statusEffects[effect][1] <= 0 || this.statusEffects[effect][0] <= effectPower);

				if (ready)
				{
					this.statusEffects[effect][0] = effectPower;
					// The new gauge is seconds * 24 plus the old remainder. Example: seconds 2, old
					// [1]=50, old [2]=24 gives 48 + 2 = 50. The result is cast to short.
					this.statusEffects[effect][1] = (short) (seconds * 24 + ((this.statusEffects[effect][1] <= 0 || this.statusEffects[effect][2] <= 0) ? 0 : this.statusEffects[effect][1] % this.statusEffects[effect][2]));
					this.statusEffects[effect][2] = interval;
				}

			}
		}
	}


	final boolean isDead()
	{
		return this.hp <= 0;
	}


	final void reset()
	{
		BattleManager.decksCleared++;
		this.hp = 0;
		this.active = false;
		// Null statusEffects also make the gauge branch's ready check fail.
		this.statusEffects = null;
		if (this.isSelected())
		{
			BattleManager.selectedTarget = -1;
			BattleManager.selectedTargetKind = 0;
		}

	}


	final boolean isSelected()
	{
		return BattleManager.selectedTargetKind == 2 && BattleManager.selectedTarget == this.index;
	}


	final void spawnItems()
	{
		ArrayList<Integer> lot = this.collectCandidates();
		//領域をセルに分割した各セルの中心座標
		int[][] freePos = new int[this.width / GameMap.tileWidth * (this.height / GameMap.tileHeight)][2];

		for(int i = 0; i < freePos.length; i++)
		{
				freePos[i][0] = this.posX + GameMap.tileWidth / 2 + GameMap.tileWidth * (i % (this.width / GameMap.tileWidth));
				// posY is the bottom edge, so the rows start at posY - height.
				freePos[i][1] = this.posY - this.height + GameMap.tileHeight / 2 + GameMap.tileHeight * (i / (this.width / GameMap.tileWidth));
		}

		for (int i = 0; i < freePos.length; i++)
		{
			int k = DrawTools.randomUpTo(99);

			if(BattleManager.teachKind == 4) //確率に関係なく全セルに配置
			{
				SoundManager.playEffect(SoundManager.effectFiles[5]);
				// Picks from every tile set except the last 8 and rounds down to a multiple of 4.
				// Example: 13 becomes 12.
				int tileSet = (DrawTools.randomUpTo(GameController.towerTypes.length - 1 - 8)) / 4 * 4;
				BattleManager.newTowerSlot = BattleManager.freeTowerSlot();
				BattleManager.createTower(BattleManager.newTowerSlot, tileSet, freePos[i][0], freePos[i][1]);
			}
			else if (k < this.spawnChance)
			{
				SoundManager.playEffect(SoundManager.effectFiles[5]);
				int tileSet = lot.get(DrawTools.randomUpTo(lot.size() - 1));
				BattleManager.newTowerSlot = BattleManager.freeTowerSlot();
				BattleManager.createTower(BattleManager.newTowerSlot, tileSet, freePos[i][0], freePos[i][1]);
			}
		}
	}


	//スポナーが生成するアイテムの候補を収集
	public final ArrayList collectCandidates()
	{
		ArrayList<Integer> lot = new ArrayList<Integer>();

		// A type id listed twice adds its tile sets twice, which doubles their weight in the draw.
		for (int i = 0; i < this.typeIds.length; i++)
		{
			byte tile = this.typeIds[i];

			for (int j = 0; j < GameController.towerTypes.length; j++)
			{
				if (GameController.towerTypes[j].kind == tile)
				{
					lot.add(j);
				}
			}
		}
		return lot;
	}



}
