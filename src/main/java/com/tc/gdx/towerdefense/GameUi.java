/*
 * Routes touch input for every game screen and keeps the on-screen button lists and a horizontally
 * swiped strip of units. onTouchPress, onTouchDrag and onTouchRelease share the static touch, drag
 * and pressed-button fields, so a press always sets up what the matching release checks. Button
 * lists are rebuilt wholesale by loadButtons from spriteRects rows. A button fires on release only
 * when the id under the finger equals the id recorded at press. The strip is created by
 * resetDragWindow or initDragWindow, stepped on release by applyDragMovement, and drawn and
 * snapped each frame by updateDragWindow until clearDragWindow drops it. loadGameInfo fills the
 * help, about and loading-tip text from gameInfo.txt.
 */
package com.tc.gdx.towerdefense;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

// 界面输入：按钮、系统面板与拖拽窗口在此统一调度。
public final class GameUi {
	
	// 帮助文本，由 gameInfo.txt 的 <help 段读入。
	static String[] helpLines;

	// 关于文本，由 gameInfo.txt 的 <about 段读入。
	static String[] aboutLines;
	
	// 解析后的字符及其颜色标记
	static char[][] textPairs = new char[2][];
	public static boolean menuOpen = false;
	public static byte activeSlot = -1;
	private static boolean drawEnabled = false;
	static byte lastSystemEvent = 0;
	/**
	 * Set by onTouchPress when the press lands on the selected tower's sell rectangle;
	 * onTouchRelease then sells that tower and resets this flag.
	 */
	static boolean towerDragging = false;
	/**
	 * Set by onTouchPress when the press lands on the selected tower's upgrade rectangle;
	 * onTouchRelease then runs the gold or item upgrade path.
	 */
	static boolean towerUpgrading = false;
	/**
	 * On release, the tower selection is cleared after the upgrade check only while this is -1 and
	 * no sell is pending.
	 */
	static byte pendingTowerIndex = -1;
	/**
	 * Hit-tested in array order on press, and the first non -1 id is kept in pressedButtonId; on
	 * release, the entry whose hit id matches is released.
	 */
	static Button[] auxButtons;
	/**
	 * Holds Button objects as raw entries, so every read casts them; getButton bounds-checks the
	 * index and returns null when it is out of range.
	 */
	private static ArrayList buttons = new ArrayList();
	static int defaultAlpha = 114;
	static int defaultGreen = 87;
	static int screenState = 0;			

	/**
	 * Finger movement since the press point, set by onTouchDrag; applyDragMovement either folds it
	 * into the offsets or zeroes it.
	 */
	static int dragDeltaX;
	static int dragDeltaY;			
	/**
	 * Accumulated strip offset in pixels. updateDragWindow adds the live delta to it when drawing
	 * and eases it toward the snap target.
	 */
	static int dragOffsetX;
	static int dragOffsetY;
	/**
	 * Unit the strip currently rests on; each unit is drawn at its distance from this index times
	 * the spacing.
	 */
	static int dragBaseIndex;
	/**
	 * Target unit. The snap moves toward it, and the item panel of system event 23 also uses it as
	 * the first visible slot.
	 */
	static int dragIndex;

	/**
	 * Id returned by the hit test at press time, or -1 when nothing was hit; release compares
	 * against it.
	 */
	static int pressedButtonId = -1;
	static boolean tapHandled = false;
	/**
	 * Index into GameController.buttons recorded at press; a release fires only that same index.
	 */
	static byte selectedButtonIndex = -1;
	// 拖拽窗口参数：[4] 单元间距，[6] 回弹速度，[7] 单元数量，[8] 类型，[9] 速度基准
	static int[] dragWindow;
	static byte pageIndex = 0;

	static char[][] aboutTextPairs = new char[2][];
	
	// 拖拽坐标缓存
	static int dragStartX;
	static int dragStartY;
	static int touchX;
	static int touchY;
	
	static int panelHeight = 125;
	
	private static final int[][] gameRects = {
		{  78, 119, 100, 114 },
		{ 217, 118,  99, 119 },
		{ 352, 119, 101, 117 },
		{ 487, 116, 101, 120 },
		{ 623, 117, 102, 117 },
		{  79, 304, 103, 122 },
		{ 217, 302, 101, 120 },
		{ 352, 302, 103, 122 },
		{ 487, 303, 103, 118 },
		{ 625, 303, 100, 119 }
	};
	
	static byte[] stepOrderA = { 3, 4, 1, 0, 2 };
	static byte[] stepOrderB = { 0, 2, 1, 3, 4 };

	/**
	 * Reset on each press and set once the horizontal drag exceeds 5 pixels.
	 */
	static boolean dragMoved = false;
	private static final int[][] mainMenuRects = {
		{ 158, 197, 59, 55 },
		{ 280, 195, 59, 57 },
		{ 115, 259, 65, 60 },
		{ 319, 260, 60, 58 },
		{ 174, 322, 63, 60 },
		{ 259, 321, 66, 63 }
	};

	static boolean wasPressed = false;
	/**
	 * Checked right after releaseButtons. That method resets it to false only when no button
	 * fires, so if it is still true, the map handling is skipped.
	 */
	static boolean releasePending = false;				
	/**
	 * Set when a release happens while system scene 29, 30 or 31 is showing.
	 */
	static boolean towerSelected = false;
	/**
	 * While true, each collected coin counts toward coinCounter, and the third one pauses the
	 * battle for the gift scene if payment point 0 is available.
	 */
	static boolean coinRewardEnabled = false;			
	/**
	 * Incremented only while coinRewardEnabled is true, because the && short-circuits; it is never
	 * reset here, so the gift check matches exactly at 3.
	 */
	static short coinCounter = 0;
	
	private static final int[][] helpRects = {
		{  59, 393, 56, 52 },
		{ 125, 392, 53, 53 },
		{ 190, 392, 55, 55 },
		{ 252, 394, 57, 54 },
		{ 317, 391, 56, 55 }
	};

	static boolean initialFlag = true;
	static byte currentMode = 0;
	static short pendingId = -1;
	static short pendingCount = 0;
	static byte stepIndex = 0;
	static byte stepCounter = 0;
	static byte firstSlot = -1;
	static byte secondSlot = -1;
	static byte thirdSlot = -1;
	static byte fourthSlot = -1;
	static byte firstCount = 0;
	static byte secondCount = 0;
	static byte thirdCount = 0;
	static byte fourthCount = 0;
	static boolean pendingFlag = false;
	// 为真时触摸只分发给 auxButtons
	static boolean auxButtonsActive = false;
	
	/**
	 * The in-game set of nine buttons; the pause set below is this list without ids 8, 9, 21 and
	 * 22.
	 */
	public static void loadGameButtons() {
		final short[] mapIds = { 1, 33, 8, 9, 21, 22, 36, 7, 15 };
		loadButtons( mapIds );
	}

	public static void loadPauseButtons() {
		final short[] mapIds = { 1, 33, 36, 7, 15 };
		loadButtons( mapIds );
	}

	public static void loadDefaultButtons() {
		final short[] mapIds = { 0, 2, 3, 4, 5 };
		loadButtons( mapIds );
	}

	public static void loadLevelButtons() {
		final short[] mapIds = { 10, 11, 6, 13, 12, 44 };
		loadButtons( mapIds );
	}
			
	public static void loadMenuButtons() {
		short[] mapIds = { 20, 18, 16, 17, 19 };
		loadButtons( mapIds );
	}

	public static void loadSettingsButtons() {
		short[] mapIds = { 23, 24, 25 };
		loadButtons( mapIds );
	}

	/**
	 * Shares ids 24 and 25 with the settings and shop sets; only the first id differs.
	 */
	public static void loadResultButtons() {
		short[] mapIds = { 45, 24, 25 };
		loadButtons( mapIds );
	}

	public static void loadShopButtons() {
		short[] mapIds = { 46, 24, 25 };
		loadButtons( mapIds );
	}

	/**
	 * Called per frame; it passes transitionState to each Button.render in list order and does
	 * nothing when no buttons are loaded.
	 */
	public static void updateButtons(int transitionState) {
		if( buttons.size() == 0 ){
			return;
		}
		for( int i = 0; i < buttons.size(); i++ )
		{
			getButton( i ).render( transitionState );
		}
	}
	
	/**
	 * A single-button list, so any other loaded buttons stop responding while it is active.
	 */
	public static void loadOverlayButtons() {
		short[] mapIds = { 32 };
		loadButtons( mapIds );
	}
	
	/**
	 * Replaces the whole list. Each id indexes spriteRects, whose row is {x, y, w, h, cooldownReset}.
	 * The order of ids is also the hit-test priority, because the first button that matches a
	 * press wins.
	 */
	public static void loadButtons( final short[] buttonIds ) {
		// Clearing first means buttons from the previous screen can never stay hit-testable.
		buttons.clear();
		for( int i = 0; i < buttonIds.length; i++ )
		{
			Button btn = new Button();
			final short buttonId = buttonIds[i];
			// An id outside spriteRects throws ArrayIndexOutOfBoundsException here, after the list
			// has already been cleared.
			final int x = PakLoader.spriteRects[buttonId][0];
			final int y = PakLoader.spriteRects[buttonId][1];
			final int w = PakLoader.spriteRects[buttonId][2];
			final int h = PakLoader.spriteRects[buttonId][3];
			final int cooldownReset = PakLoader.spriteRects[buttonId][4];
			btn.set( buttonId, x, y, w, h, cooldownReset );
			buttons.add( btn );
		}
	}
	
	/**
	 * Linear scan that returns the first button with a matching id, or null when that id is not in
	 * the current list.
	 */
	public static Button findButtonById(int buttonId) {
		for( int i = 0; i < buttons.size(); i++ )
		{
			if( ((Button)buttons.get(i)).buttonId == buttonId )
			{
				return (Button)buttons.get(i);
			}
		}
		return null;
	}
	
	public static int getButtonCount() {
		return buttons.size();
	}
	
	public static void clearButtons() {
		buttons.clear();
	}
	
	public static Button getButton( int buttonIndex )
	{
		// Out-of-range indices print the index and return null; updateButtons and the release
		// loops stay below size().
		if( 0 > buttonIndex || buttonIndex >= buttons.size() ){
			System.out.println("getButton index = "+buttonIndex);
			return null;
		}
		return ((Button)buttons.get(buttonIndex));
	}

	// 按每行最多 maxChars 个字符分行绘制，返回行数。
	public static int drawWrappedText(String text, int x, int y, int maxChars) {
		int lineCount = 0;
		final int length = text.length();
		int startIndex = 0;
		
		while (true) {
			int endIndex = startIndex + maxChars;
			if (endIndex > length) {
				endIndex = length;
			}
			
			DrawTools.drawTextStyled(text.substring(startIndex, endIndex), x, y + (lineCount * 20), (byte)0, -16777216, 6000, 18);
			lineCount++;
			
			if (endIndex >= length) {
				break;
			}
			
			startIndex = endIndex;
		}
		
		return lineCount;
	}
	
	/**
	 * Starts the strip at unit 0 with every offset and delta zeroed; slots [0] to [3] start at
	 * zero and are not read by the shown methods.
	 */
	static void resetDragWindow(int windowType, int count, int spacing, int panelWidth, int snapSpeed) {
		dragIndex = 0;
		dragBaseIndex = 0;
		// Slot [6] receives snapSpeed, and any nonzero value there turns on snapping in
		// updateDragWindow. A speed base of 35 means offsets are not scaled.
		dragWindow = new int[]{0,0,0,0, spacing, panelWidth, snapSpeed, count, windowType, 35};
		dragOffsetY = 0;
		dragOffsetX = 0;
		dragDeltaY = 0;
		dragDeltaX = 0;
	}
	
	/**
	 * Same layout as resetDragWindow but with a caller-chosen start unit and speed base. Drawn
	 * offsets are scaled by speedBase/35, so an offset of 100 with speedBase 70 draws at 200.
	 */
	static void initDragWindow(int windowType, int startIndex, int count, int spacing, int panelWidth, int snapSpeed, int speedBase) {
		dragIndex = startIndex;
		dragBaseIndex = startIndex;
		dragWindow = new int[]{0, 0, 0, 0, spacing, panelWidth, snapSpeed, count, windowType, speedBase};
		System.out.println("坐标dragWindow"+0+0+0+0+"dragWindow");
		dragOffsetY = 0;
		dragOffsetX = 0;
		dragDeltaY = 0;
		dragDeltaX = 0;
	}
	
	// '#' 后的字符为其后文字的颜色标记，不计入输出。
	public static void parseTextPairs(String rawText, char[][] outputPairs) {
		int length = rawText.length();
		int pairCount = length;
		
		for (int i = 0; i < length; i++) {
			if (rawText.charAt(i) == '#') {
				pairCount -= 2;
			}
		}
		
		outputPairs[0] = new char[pairCount];
		outputPairs[1] = new char[pairCount];
		char currentColor = 'A';
		int destIndex = 0;
		
		for (int sourceIndex = 0; sourceIndex < length; sourceIndex++) {
			char currentChar = rawText.charAt(sourceIndex);
			
			if (currentChar == '#') {
				sourceIndex++;
				currentColor = rawText.charAt(sourceIndex);
			} else {
				outputPairs[0][destIndex] = currentChar;
				outputPairs[1][destIndex] = currentColor;
				destIndex++;
			}
		}
	}
	
	/**
	 * Runs per frame: it draws every unit near the view, then eases the offset toward the target
	 * unit once the finger is not holding it.
	 */
	static void updateDragWindow() {
		int maxCount = dragWindow[7];
		
		for(int offsetIndex = 0; offsetIndex < maxCount; offsetIndex++) {
			// Adds the live finger delta so the units follow the finger before release.
			int actualOffsetX = dragOffsetX;
			if(actualOffsetX != 0) {
				actualOffsetX += dragDeltaX;
			} else {
				actualOffsetX = dragDeltaX;
			}
			// Worked example: spacing 200, rest unit 2, unit 4, offset -50 and speed base 35 give
			// -50 + 2*200 = 350.
			int baseOffset = actualOffsetX * dragWindow[9] / 35 + (offsetIndex - dragBaseIndex) * dragWindow[4];
			// Units more than 800 pixels from the rest position are skipped.
			if(Math.abs(baseOffset) < 800) {
				// Type 2 draws nothing, and type 3 passes only the index.
				switch(dragWindow[8]) {
				case 0:
					GameScreen.drawDot(offsetIndex, baseOffset);
					break;
				case 1:
					GameScreen.drawLevelNode(offsetIndex, baseOffset);
					break;
				case 3:
					GameScreen.updateCursor(offsetIndex);
					break;
				case 4:
					BattleManager.drawCardPanel(offsetIndex, baseOffset);
					break;
				}
			}
		}
		
		// 松手后向目标单元回弹
		if(dragWindow != null) {
			if(dragWindow[6] != 0) {
				int shouldUpdate = 0;
				// While GameScreen.touchAction is 1 and an offset exists, the snap waits.
				if(GameScreen.touchAction != 1 || dragOffsetX == 0) {
					shouldUpdate = 1;
				}
				
				if(shouldUpdate != 0) {
					int deltaIndex = dragIndex - dragBaseIndex;
					int steps;
					
					// In the wrapping modes, a jump between the last and first unit (|delta| ==
					// count - 1) animates one spacing step in the opposite direction. Example:
					// count 5, base 4, index 0 gives delta -4 and steps 1. Otherwise the snap
					// would travel the full strip.
					if(dragWindow[8] <= 1 && deltaIndex != 0 && Math.abs(deltaIndex) == dragWindow[7] - 1) {
						steps = deltaIndex / -Math.abs(deltaIndex);
					} else {
						steps = deltaIndex;
					}
					
					// Target offset in unscaled units. For example, one step with spacing 200 and
					// speed base 35 gives 200, and dragOffsetX is eased toward -200 by approachInt
					// with a step of snapSpeed*35/speedBase.
					int maxOffset = steps * dragWindow[4] * 35 / dragWindow[9];
					if(dragOffsetX != -maxOffset) {
						dragOffsetX = DrawTools.approachInt(dragOffsetX, -maxOffset, dragWindow[6] * 35 / dragWindow[9]);
					}
					else {
						// On arrival the offset is zeroed and the rest unit becomes the target.
						// Every unit keeps its screen position: -200 + (i-2)*200 equals 0 +
						// (i-3)*200.
						dragOffsetX = 0;
						dragBaseIndex = dragIndex;
						
						// Selection is written only once the strip settles. States 97 and 98 map
						// the unit to a stage through positionOfLevel, and state 37 takes it as
						// the level.
						switch(GameScreen.state) {
						case 97:
						case 98:
							GameController.stageIndex = GameController.positionOfLevel(GameController.currentLevel, dragIndex);
							break;
						case 37:
							GameController.currentLevel = dragIndex;
							break;
						}
					}
				}
			}
		}
	}
	
	static void clearDragWindow() {
		dragWindow = null;
	}

	/**
	 * Upgrade paid in gold. It rebuilds the slot as a tower of the old tower's upgradeType at the
	 * same position, then plays effects 18 and 19 and clears the selection. onTouchRelease calls
	 * it only after checking that cost against gold.
	 */
	public static void updateTower(int selectUnitIndex) {
		if(selectUnitIndex < 0) {
			System.out.println("UI[updateTower]:updateTower error >> selectUnitIndex = " + selectUnitIndex);
			return;
		}

		SoundManager.playEffect(SoundManager.effectFiles[28]);
		Tower oldTower = BattleManager.towers[selectUnitIndex];
		int towerX = oldTower.sprite.posX;
		int towerY = oldTower.sprite.posY;

		BattleManager.createTower(selectUnitIndex, oldTower.upgradeType, towerX, towerY);
		// The cost is looked up through the old tower's upgradeType, read from the reference taken
		// before createTower. Gold is then clamped at zero.
		BattleManager.gold -= GameController.towerTypes[oldTower.upgradeType].cost;

		EffectManager.addEffect(towerX, towerY, 18, 0);
		EffectManager.addEffect(towerX, towerY, 19, 2000);

		if(BattleManager.gold < 0) {
			BattleManager.gold = 0;
		}
		BattleManager.selectedTower = (byte)-1;
	}

	/**
	 * Collects the lines between a tag line and the next line containing "/>", excluding both of
	 * those lines. For example, "<help", "a", "b", "/>" gives helpLines {"a","b"}. Tags are only
	 * looked for outside a section. Sections 3 and 4 are gathered and then discarded, and a
	 * section with no closing line is never stored.
	 */
	static void loadGameInfo() {
		Vector lines = new Vector();
		String[] rows = ScriptEval.split(SceneLoader.readText("gameInfo.txt"), "\n");
		// 段号：1 <help，2 <about，3 <game，4 <dis，5 <load；只保存 1、2、5 段
		int section = 0;
		for (int i = 0; i < rows.length; i++) {
			if (section != 0) {
				if (rows[i].indexOf("/>") != -1) {
					switch (section) {
					case 1:
						helpLines = new String[lines.size()];
						lines.copyInto(helpLines);
						break;
					case 2:
						aboutLines = new String[lines.size()];
						lines.copyInto(aboutLines);
						break;
					case 5:
						GameScreen.loadingTips = new String[lines.size()];
						lines.copyInto(GameScreen.loadingTips);
						break;
					default:
						break;
					}
					// Empties the buffer so that the next section starts without leftover lines.
					lines.removeAllElements();
					section = 0;
				} else {
					lines.addElement(rows[i]);
				}
			} else if (rows[i].indexOf("<help") != -1) {
				section = 1;
			} else if (rows[i].indexOf("<about") != -1) {
				section = 2;
			} else if (rows[i].indexOf("<game") != -1) {
				section = 3;
			} else if (rows[i].indexOf("<dis") != -1) {
				section = 4;
			} else if (rows[i].indexOf("<load") != -1) {
				section = 5;
			}
		}
	}
	
	/**
	 * First restores the pressed button's look (pressState 0, scale 1.0) wherever the finger ends.
	 * Then it releases only a button whose hit id equals pressedButtonId and returns without
	 * clearing that id. Exceptions from release are printed and swallowed, so input handling
	 * continues.
	 */
	private static void releaseButtons(int touchX, int touchY) {
		if(buttons.size() == 0) {
			return;
		}

		if(pressedButtonId != -1) {
			byte pressedIndex = -1;

			for(int i = 0; i < buttons.size(); i++) {
				if(pressedButtonId == getButton(i).buttonId) {
					pressedIndex = (byte) i;
					break;
				}
			}

			if(pressedIndex != -1) {
				getButton(pressedIndex).pressState = 0;
				getButton(pressedIndex).currentScale = 1.0f;
				getButton(pressedIndex).baseScale = 1.0f;
			}
		}

		for(int i = 0; i < buttons.size(); i++) {
			int buttonId = getButton(i).hitTest(touchX, touchY);
 
			if(buttonId != -1 && buttonId == pressedButtonId) {
				System.out.println("buttonReleased releasedEvent pressButtonId = " + pressedButtonId);
				try {
					getButton(i).release();
				} catch(Exception exc) {
					exc.printStackTrace();
				}
				return;
			}
		}

		// Reached only when no button fired, so a release away from the pressed button cancels it.
		pressedButtonId = -1;
		releasePending = false;
	}
 
	/**
	 * Aux counterpart of releaseButtons: it does not reset visuals and does not clear
	 * pressedButtonId afterwards.
	 */
	private static void releaseExtraButtons(int touchX, int touchY) {
		for (int i = 0; i < auxButtons.length; i++) {
			int hitId = auxButtons[i].hitTest(touchX, touchY);
			if(hitId != -1 && hitId == pressedButtonId) {
				try {
					auxButtons[i].release();
				} catch(Exception ioe) {
					ioe.printStackTrace();
				}
				break;
			}
		}
	}
 	
	/**
	 * Records the press point used by onTouchDrag. Only a positive leftover delta is folded into
	 * the offset; a negative one stays until the next onTouchDrag replaces it.
	 */
	public static void onTouchPress(int x, int y) {
		touchX = x;
		dragStartX = x;
		touchY = y;
		dragStartY = y;
		if (dragDeltaX > 0 || dragDeltaY > 0) {
			dragOffsetX += dragDeltaX;
			dragOffsetY += dragDeltaY;
		}
		dragMoved = false;
		
		// In state 9 any press restores savedState, resumes music unless it is muted, and is
		// consumed.
		if (GameScreen.state == 9) {
			GameScreen.state = GameScreen.savedState;
			if (!SoundManager.musicMuted) {
				SoundManager.playMusic();
			}
			return;
		}

		Button.lastReleasedId = -1;

		// While the payment layer is busy, it receives the raw press and nothing else runs.
		if (PayPoint.busy) {
			GameScreen.assets.onTouchDown(new int[] { x, y });
			return;
		}

		if(GameScreen.isIntroShowing())
			return;

		// The first enabled panel button containing the point is marked pressed. The press reaches
		// the ordinary buttons only when GameScreen.handled is true.
		if(GameScreen.hasSystemEvent()){
			// 记录按下的系统面板按钮
			if (GameController.buttons != null) {
				selectedButtonIndex = -1;
				for(int i = 0; i < GameController.buttons.length; i++) {
					if (!GameController.buttons[i].enabled) {
						continue;
					}
					if (DrawTools.pointInRect(new int[] { GameController.buttons[i].x, GameController.buttons[i].y, GameController.buttons[i].width,
							GameController.buttons[i].height }, new int[] { x, y })) {
						selectedButtonIndex = (byte) i;
						GameController.buttons[i].pressState = 1;
						break;
					}
				}
			}

			if(!GameScreen.handled)
				return;
		}

		// Button and map presses are handled only while SceneLoader.needsReload is true and the
		// state is not 1.
		if(SceneLoader.needsReload && GameScreen.state != 1) {
			// The first aux button hit wins, and press() is not called on it.
			if(auxButtonsActive) {
				int i;
				for(i = 0; i < auxButtons.length; i++) {
					pressedButtonId = auxButtons[i].hitTest(x, y);
					if(pressedButtonId != -1)
						return;
				}
				pressedButtonId = -1;
				return;
			}

			int buttonIndex;
			boolean found;

			switch(GameScreen.state) {
			// When neither tower rectangle is hit, control falls through into default so the
			// ordinary buttons are still tested.
			case 39:
				int towerIndex = BattleManager.selectedTower;
				found = false;

				if(towerIndex != -1) {
					if(BattleManager.towers != null && BattleManager.towers[towerIndex] != null) {
						Tower tower = BattleManager.towers[towerIndex];
						// 选中塔旁的出售与升级按钮
						if(DrawTools.pointInRect( new int[] { tower.sprite.posX - GameMap.tileWidth / 2 + tower.sellOffsetX, tower.sprite.posY - GameMap.tileHeight / 2 + tower.sellOffsetY, GameMap.tileWidth, GameMap.tileHeight },
								new int[] { x + GameMap.scrollX, y + GameMap.scrollY } )) {
							towerDragging = true;
							found = true;
						}
						else if (DrawTools.pointInRect( new int[] { tower.sprite.posX - GameMap.tileWidth / 2 + tower.upgradeOffsetX, tower.sprite.posY - GameMap.tileHeight / 2 + tower.upgradeOffsetY, GameMap.tileWidth, GameMap.tileHeight },
								new int[] { x + GameMap.scrollX, y + GameMap.scrollY } )  ) {
							towerUpgrading = true;
							found = true;
						}
					}
				}

				if(found)
					return;
			default:
				// An open build menu blocks button presses.
				if(BattleManager.buildMenuOpen || buttons == null)
					return;

				buttonIndex = 0;
				while(buttonIndex < buttons.size()) {
					pressedButtonId = getButton(buttonIndex).hitTest(x, y);
					if(pressedButtonId != -1) {
						System.out.println("buttonPressed pressButtonId = " + pressedButtonId);
						getButton(buttonIndex).press();
						return;
					}

					buttonIndex++;
				}

				// A miss stores -1, so the matching release fires no button.
				pressedButtonId = -1;
				break;
			}
		}
	}
	
	/**
	 * A touch outside the panel closes the menu. The cell index is column + row * menuColumns; for
	 * example, panel x 100, cell 50, 3 columns and touch x 180 in row 1 give 1 + 3 = 4. An index
	 * past the slots or a slot of -1 also closes the menu. newTowerLevel is set even when the
	 * result is false.
	 */
	static boolean hitBuildMenu(int touchX, int touchY) {
		if(!DrawTools.pointInRect( BattleManager.pendingPanelRect, new int[] {
			touchX, touchY
		} )) {
			BattleManager.buildMenuOpen = false;
			return false;
		}
		int tileIndex = (touchX - BattleManager.pendingPanelRect[0]) / BattleManager.menuCellSize +
			(touchY - BattleManager.pendingPanelRect[1]) / BattleManager.menuCellSize * BattleManager.menuColumns;

		if(tileIndex >= BattleManager.pendingTowerSlots.length)
			BattleManager.newTowerLevel = (byte)-1;
		else
			BattleManager.newTowerLevel = BattleManager.pendingTowerSlots[tileIndex];

		if(BattleManager.newTowerLevel == -1) {
			BattleManager.buildMenuOpen = false;
			return false;
		}

		return BattleManager.gold >= GameController.towerTypes[BattleManager.newTowerLevel].cost;
	}
	
	// 触摸松开：依次处理付费层、开场、系统面板、辅助按钮、普通按钮与战斗场景。
	public static void onTouchRelease(int touchX, int touchY) {
		int[] touchPoint = new int[] { touchX, touchY };
		GameUi.touchX = touchX;
		GameUi.touchY = touchY;
		// The strip is stepped before any branch can return, so a swipe counts even over the
		// payment layer or the intro.
		applyDragMovement();

		if(PayPoint.busy) {
			GameScreen.assets.onTouchUp( touchPoint );
			return;
		}

		// Every viewport's pressState is cleared. A hit on an enabled viewport during introState 1
		// raises introPos to at least 4, and the release is always consumed.
		if(GameScreen.isIntroShowing()) {
			if(GameScreen.viewports != null) {
				byte introState = GameScreen.introState;
				for(int i = 0; i < GameScreen.viewports.length; i++) {
					GameScreen.viewports[i].pressState = 0;
					if(GameScreen.viewports[i].enabled &&
						DrawTools.pointInRect( new int[] {
						GameScreen.viewports[i].x, GameScreen.viewports[i].y, GameScreen.viewports[i].width, GameScreen.viewports[i].height
					}, touchPoint )) {
						switch(introState) {
						case 1:
							if(GameScreen.introPos < 4)
								GameScreen.introPos = 4;
							break;
						default:
							break;
						}
					}
				}
			}
			return;
		}

		if(GameScreen.hasSystemEvent()) {
			if(GameScreen.currentScene() == 30 || GameScreen.currentScene() == 29 || GameScreen.currentScene() == 31)
				towerSelected = true;
			if(GameController.buttons != null)
			{
				byte curEvent = GameScreen.currentScene();
				for(int i = 0; i < GameController.buttons.length; i++) {
					GameController.buttons[i].pressState = 0;
					// Every panel button's pressState is cleared; a button fires only if it is the
					// one pressed, still enabled, and under the finger.
					if(selectedButtonIndex != i ||
						!GameController.buttons[i].enabled ||
						!DrawTools.pointInRect( new int[] {
						GameController.buttons[i].x, GameController.buttons[i].y, GameController.buttons[i].width, GameController.buttons[i].height
					}, touchPoint )) {
						continue;
					}
					System.out.println("UI.systemButtonReleased 松开事件 i:" + i +"  systemEvent:" + curEvent);

					// 按面板按钮序号和系统事件类型分发
					switch(i) {
					case 0:
						switch(curEvent) {
						case 2:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							BattleManager.clearPendingAction();
							GameScreen.closeScene();
							break;
						case 7:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							GameScreen.closeScene();
							BattleManager.resume();
							break;
						case 11:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							GameScreen.closeScene();
							GameMain.sceneManager.onFailure();
							break;
						// Moves to the next stage. Mode 40 is chosen when remainingCount is below
						// the wave size and the new stage's rank is unlocked. Otherwise the level
						// rises, capped at 3, and the mode is 12 outside phase one or 32 in it.
						case 18:
							GameScreen.closeScene();
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							GameController.stageIndex++;
							if (GameController.remainingCount() < GameController.currentWaveSize() && BattleManager.rankUnlocked[GameController.stageIndex]) {
								GameController.setPendingMode((byte) 40);
								break;
							}
							if (GameController.currentLevel < 3) {
								GameController.currentLevel++;
							}
							if (!GameController.isPhaseOne()) {
								GameController.setPendingMode((byte) 12);
								break;
							}
							GameController.setPendingMode((byte) 32);
							break;
						case 19:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							GameScreen.closeScene();
							GameController.setPendingMode((byte) 41);
							break;
						case 21:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							BattleManager.closeTeach();
							break;
						case 23:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							// The item panel shows three slots starting at dragIndex; buttons 0, 1
							// and 2 pick offsets 0, 1 and 2.
							BattleManager.selectedItem = dragIndex;
							break;
						case 25:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							BattleManager.placeRandomTower(touchX, touchY);
							break;
						case 26:
							// Requests purchase point 0, then frees images 0 to 3 and image group
							// 29.
							PayPoint.purchase(0);
							DrawTools.removeImage(0);
							DrawTools.removeImage(1);
							DrawTools.removeImage(2);
							DrawTools.removeImage(3);
							DrawTools.disposeGroup(29);
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							break;
						case 27:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							BattleManager.upgradeToGold(touchX, touchY);
							break;
						case 28:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							BattleManager.upgradeTowerAt(touchX, touchY);
							break;
						case 32:
							GameScreen.closeScene();
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							break;
						case 33:
							PayPoint.stocks[2] = 0;
							GameScreen.closeScene();
							break;
						default:
							break;
						}
						break;
					case 1:
						switch(curEvent) {
						case 11:
							GameScreen.closeScene();
							if(!GameController.isPhaseOne()){
								GameMain.sceneManager.onRestore();
							}else{
								GameController.setPendingMode((byte) 32);
							}
							break;
						case 18:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							GameScreen.closeScene();
							if(!GameController.isPhaseOne()){
								if(PayPoint.isAvailable(0))
									PayPoint.purchase(0);
								else
									GameController.setPendingMode((byte) 21);
							}else{
								GameController.setPendingMode((byte) 32);
							}
							break;
						case 19:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							GameScreen.closeScene();
							if(!GameController.isPhaseOne()){
								GameController.setPendingMode((byte) 21);
							}else{
								GameController.setPendingMode((byte) 32);
							}
							break;
						case 21:
							BattleManager.updateTutorialStep();
							break;
						case 23:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							BattleManager.selectedItem = dragIndex + 1;
							break;
						case 26:
							GameController.setPendingMode((byte) 21);
							break;
						default:
							break;
						}
						break;
					case 2:
						switch(curEvent) {
						case 11:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							BattleManager.resume();
							GameScreen.closeScene();
							break;
						case 23:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							BattleManager.selectedItem = dragIndex + 2;
							break;
						default:
							break;
						}
						break;
					case 3:
						switch(curEvent) {
						case 11:
							// The toggle happens before the click sound is played.
							SoundManager.effectsPaused = !SoundManager.effectsPaused;
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							break;
						case 23:
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							BattleManager.closeShop();
							break;
						default:
							break;
						}
						break;
					case 4:
						switch(curEvent) {
						case 11:
							SoundManager.toggleMute();
							SoundManager.playEffect(SoundManager.effectFiles[2]);
							break;
						case 23:
							if (BattleManager.selectedItem >= 0) {
								SoundManager.playEffect(SoundManager.effectFiles[6]);
								BattleManager.canUseItem();
							}
							break;
						default:
							break;
						}
						break;
					case 5:
						switch ( curEvent ) {
						case 23:
							dragIndex = Math.max( 0, dragIndex - 1 );
							break;
						default:
							break;
						}
						break;
					case 6:
						switch ( curEvent ) {
						case 23:
							// Scrolling stops at count - 3, so the three visible slots never run
							// past the last item; the swipe clamp in applyDragMovement uses the
							// same bound.
							dragIndex = Math.min( dragIndex + 1, dragWindow[ 7 ] - 1 - 2 );
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}

				// Reset after the loop so that the next release needs a new press.
				selectedButtonIndex = -1;
			}
			if(!GameScreen.handled)
				return;
		}

		if(SceneLoader.needsReload && GameScreen.state != 1) {
			boolean placed;

			// While aux buttons are active, they take the release exclusively.
			if(auxButtonsActive) {
				releaseExtraButtons(touchX, touchY);
				return;
			}

			if(GameScreen.state == 39 && BattleManager.buildMenuOpen) {
				BattleManager.buildTower(touchX, touchY);
				return;
			}

			releaseButtons(touchX, touchY);
			applyDragMovement();

			if(releasePending)
				return;

			switch(GameScreen.state) {
			case 39:
				if(BattleManager.buildMenuOpen) {
					BattleManager.buildTower(touchX, touchY);
					break;
				}

				// Taps on the bottom tile row of the screen are ignored by the map.
				if(touchY >= GameMap.screenHeight - GameMap.tileHeight)
					break;

				placed = false;

				// 处理选中塔的出售与升级
				if(BattleManager.selectedTower != -1 && !BattleManager.dragging) {
					if(towerDragging) {
						BattleManager.sellTower(BattleManager.selectedTower);
						towerDragging = false;
						towerUpgrading = false;
						BattleManager.deselectTower();
						BattleManager.selectedTower = -1;
						System.out.println("卖出植物");
					}

					upgrade: {
						if(towerUpgrading) {
							// Towers whose upgradeType % 4 == 3 are upgraded with item 0 stock rather
							// than gold.
							if(PayPoint.stocks[7] > 0 && BattleManager.towers[BattleManager.selectedTower].upgradeType % 4 == 3) {
								if(PayPoint.stocks[0] <= 0) {
									System.out.println("开通黄金塔");
									PayPoint.purchase(7);
									towerUpgrading = false;
									BattleManager.deselectTower();
									BattleManager.selectedTower = -1;
								}
								break upgrade;
							}
							if(BattleManager.towers[BattleManager.selectedTower].upgradeType != -1
									&& (BattleManager.towers[BattleManager.selectedTower].upgradeType == -1 ? 0 : 1) != 0) {
								// The gold-tower path spends one of itemCounts[0] instead of gold.
								// With none left, it shows a message and clears the selection.
								if(BattleManager.towers[BattleManager.selectedTower].upgradeType % 4 == 3) {
									if(BattleManager.itemCounts[0] <= 0) {
										System.out.println("金币不足购买金币");
										GameScreen.showMessage( new String[] { "\u6570\u91cf\u4e0d\u8db3\uff0c\u8bf7\u5148\u8d2d\u4e70\u518d\u4f7f\u7528" } );
										towerUpgrading = false;
										BattleManager.deselectTower();
										BattleManager.selectedTower = -1;
										break upgrade;
									}
									System.out.println("还有升级黄金塔的金币");
									byte selectUnitIndex = BattleManager.selectedTower;
									if(selectUnitIndex < 0) {
										System.out.println("UI[updateTower]:updateTower error >> selectUnitIndex = " + selectUnitIndex);
									} else {
										SoundManager.playEffect(SoundManager.effectFiles[28]);
										SoundManager.playEffect(SoundManager.effectFiles[9]);
										// Repeats updateTower's rebuild but plays effect 27
										// instead of 19 and charges no gold.
										Tower oldTower = BattleManager.towers[selectUnitIndex];
										int towerX = oldTower.sprite.posX;
										int towerY = oldTower.sprite.posY;

										int towerId = oldTower.upgradeType;
										BattleManager.createTower(selectUnitIndex, towerId, towerX, towerY);

										EffectManager.addEffect(towerX, towerY, 18, 0);
										EffectManager.addEffect(towerX, towerY, 27, 2000);

										if(BattleManager.gold < 0) {
											BattleManager.gold = 0;
										}
										BattleManager.selectedTower = (byte)-1;
									}
									BattleManager.deselectTower();
									BattleManager.itemCounts[0]--;
								} else if(GameController.towerTypes[BattleManager.towers[BattleManager.selectedTower].upgradeType].cost <= BattleManager.gold) {
									updateTower(BattleManager.selectedTower);
									BattleManager.deselectTower();
								}
							}
						}
						if(!towerDragging && pendingTowerIndex == -1) {
							towerUpgrading = false;
							BattleManager.deselectTower();
							BattleManager.selectedTower = -1;
						}
					}
					// Marks the tap as used by the selected tower, so coins and the map are not
					// checked for it.
					placed = true;
				}

				// Coins are tried first, then target selection. Only when both miss and placement
				// is neither locked nor in sell mode is the selection cleared and the map tap
				// handled.
				if(!placed && !handleBubbleTap(touchX, touchY) && !BattleManager.selectTarget(touchX, touchY)) {
					if(!BattleManager.placeLocked && !BattleManager.sellFlag) {
						if(!handleBubbleTap(touchX, touchY)) {
							BattleManager.deselectTower();
							BattleManager.onMapTap(touchX, touchY);
						}
						break;
					}

					System.out.println("return 12");
				}
				break;
			default:
				break;
			}
		}
	}
	
	// 松手时若拖动足够远则切换到相邻单元。
	private static void applyDragMovement() {
		System.out.println("dragWindow == null:" + (dragWindow == null));
		if(dragWindow != null) {
		if(Math.abs(dragDeltaX) < 90) {
			dragDeltaX = 0;
			dragDeltaY = 0;
		} else {
			dragOffsetX += dragDeltaX;
			dragOffsetY += dragDeltaY;
		
		switch(dragWindow[8]) {
		case 0:
		case 1:
			dragIndex = (dragIndex - dragDeltaX / Math.abs(dragDeltaX) + dragWindow[7]) % dragWindow[7];
			break;
		case 2:
		case 3:
			dragIndex = DrawTools.clamp(dragIndex - dragDeltaX / Math.abs(dragDeltaX), 0, dragWindow[7] - 1);
			break;
		default:
			dragIndex = DrawTools.clamp(dragIndex - dragDeltaX / Math.abs(dragDeltaX), 0, dragWindow[7] - 1 - 2);
			break;
		}
		
		dragDeltaX = 0;
		dragDeltaY = 0;
		}
		}
	}
	
	// 从最上层开始查找被点中的金币并收取。
	private static boolean handleBubbleTap(int touchX, int touchY) {
		for(int i = BattleManager.drops.size() - 1; i >= 0; i--) {
			if(((Coin)BattleManager.drops.elementAt(i)).collected)
				continue;

			if(DrawTools.pointInRect( new int[] {
				((Coin)BattleManager.drops.elementAt(i)).x - 45, ((Coin)BattleManager.drops.elementAt(i)).y - 60, 60, 60 }, new int[] {
				touchX, touchY
			} )) {
				((Coin)BattleManager.drops.elementAt(i)).collected = true;
				((Coin)BattleManager.drops.elementAt(i)).fadeTimer = 0;
				SoundManager.playEffect(SoundManager.effectFiles[5]);

				if(coinRewardEnabled && ++coinCounter == 3 && PayPoint.isAvailable(0)) {
					BattleManager.pauseBattle();
					BattleManager.showGiftScene();
				}

				return true;
			}
		}

		return false;
	}
	
	/**
	 * Deltas are measured from the press point, not from the previous drag event, so each call
	 * overwrites them.
	 */
	public static void onTouchDrag(int touchX, int touchY) {
		GameUi.touchX = touchX;
		dragDeltaX = touchX - dragStartX;
		GameUi.touchY = touchY;
		dragDeltaY = touchY - dragStartY;
		if(!dragMoved && Math.abs( dragDeltaX ) > 5)
			dragMoved = true;

		// 条件只被求值，没有后续处理
		if(PayPoint.busy || GameScreen.isIntroShowing() || !GameScreen.hasSystemEvent() || !SceneLoader.needsReload || GameScreen.state != 1) {
		}
	}	
	
}
