/*
 * Runs a game's screen-level state machine. Each frame, render bumps the frame counter, advances
 * any fade started by setState, then switches on the byte state to draw splash, loading, menus,
 * level rings, credits, wipe transitions, battle or shop; many states leave by calling setState
 * once stateFrame or a GameController flag allows. One posted system event (setScene/closeScene)
 * and one intro message (showMessage) are drawn over the state unless paused. onTouch maps screen
 * touches into an 800x480 virtual space for GameUi. DrawTools.renderQueue(batch) is the last call
 * of every frame.
 */
package com.tc.gdx.towerdefense;

import java.io.IOException;
import java.util.Vector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/*
游戏状态机
负责游戏中各个界面和状态的管理
游戏数据逻辑、渲染流程的控制
*/

public final class GameScreen
{
	// 系统事件：菜单
	private static final byte
	SE_MENU=4,
	// 暂停状态
	STATE_PAUSE=9;

	/**
	 * Fade mode from setState: 1 switches state at once and fades from opaque to clear, 2 darkens
	 * first and switches when the fade ends.
	 */
	static byte phase;
	/**
	 * State handed to GameController.switchState once loading state 61 sees loadFinished.
	 */
	static byte pendingState;
	/**
	 * Index into fadeAlphas while animating, 0 to 14.
	 */
	static byte animFrame;
	static boolean animating;
	static int holdTicks;
	static int level;
	/**
	 * Tick counter of the column wipe in state 13, set back to 0 when the wipe finishes.
	 */
	static byte tick_wipe;
	public static boolean handled;
	/**
	 * Highlighted row of the SE_MENU overlay; the bar is drawn at menuSelection*lineHeight.
	 */
	static int menuSelection;
	/**
	 * Compared with the literal text "null" to hide the hint, so it must be a non-null string
	 * while SE_MENU is posted.
	 */
	static String menuHint;
	static String[] menuItems;
	/**
	 * Nonzero while a showMessage text is on screen.
	 */
	static byte introState;
	static Button [] viewports;
	public static byte introPos;
	static char[][][] textOrder;
	/**
	 * State to return to after STATE_PAUSE.
	 */
	static byte savedState;
	private static byte systemEvent;
	private static String [] text;
	static GameScreen instance;
	static PayPoint assets;
	/**
	 * Screen pixels per virtual unit, e.g. a 1600x960 screen gives 2.0 for both.
	 */
	static float scaleX,scaleY;
	static boolean leftPressed,rightPressed;
	static String [] loadingTips;
	static boolean active=true;
	public static int lineHeight=20;
	//界面状态
	static byte state=-4,prevState=-4,nextState=-4;
	/**
	 * Render calls since the last setState; states use it for timed steps.
	 */
	static int stateFrame=0;
	static int frame=0;
	static SoundManager soundManager=new SoundManager();
	static int auxCount=0;
	static int auxIndex=0;
	static String
	[]creditLines=new String[]{"《新保护萝卜2-大战僵尸》","游戏类型：动作","示例软件公司","客服电话：000-00000000","本游戏版权归示例软件公司所有","游戏中的文字、图片等内容均为游戏版权所有","者的个人态度或立场，中国电信对此不承担任","何法律责任。","version 1.0"};
	/**
	 * lastRow is where the sliding strip last settled, currentRow the row the drag now points at.
	 */
	static int lastRow=0,currentRow=0;
	/**
	 * Signed progress of a slide between rows; magnitude 1 means snapped onto lastRow.
	 */
	static float scrollVelocity=0.0f;
	static float menuBrowseSpeed=0.3f;
	static byte pendingHandler=-1;
	public static boolean paused = false;
	// 过场渐变用的颜色，黑色的透明度逐级递增
	static int[]fadeAlphas={0x11000000,0x22000000,0x33000000,0x44000000,0x55000000,0x66000000,0x77000000,0x88000000,0x99000000,0xaa000000,0xbb000000,0xcc000000,0xdd000000,0xee000000,0xff000000};
	/**
	 * Direction of state 4's level counter: true counts up toward maxLevel, false down toward 0.
	 */
	static boolean reverse = false;
	/**
	 * Highest row of state 4's data table, which has rows 0 to 3.
	 */
	private static int maxLevel=3;
	/**
	 * Width of a wipe column; an 800 wide screen gives 800/15+1=54 columns.
	 */
	static byte tileSize=15;
	static byte hintSize=12;
	static byte borderSize=2;
	static char[][] textBuffer=new char[2][];
	private static byte introMaxPos=7;
	/**
	 * Last touch action: 0 press, 1 drag, 2 release; -1 before any touch.
	 */
	public static int touchAction=-1;
	public static int[] touchPoint=new int[2];

	TextureRegion splash;
	TextureRegion title;
	byte arrowFrame=0;
	byte[][]tileMap={{0,0,24,24},{24,0,18,18},{42,0,12,12},{42,12,12,12}};
	byte mode=0;
	int offset=1;
	byte cursor=0;
	/**
	 * Horizontal shift of the intro banner for each introPos; index 3 gives 0, the centred
	 * position.
	 */
	int[] offsets = new int []{400,200,100,0,-100,-200,-400,-800};
	GameController controller;

	public GameScreen()
	{
		instance=this;
		controller=new GameController();
		soundManager=new SoundManager();
		// Scale factors are relative to the 800x480 layout all drawing code uses.
		scaleX=GameMain.screenWidth/1.0f/800.0f;
		scaleY=GameMain.screenHeight/1.0f/480.0f;
		// If creating the assets object throws, the trace is printed and assets stays null.
		try {assets=new PayPoint();
		}catch(Exception e){e.printStackTrace();}
	}

	public static void toggleReverse()
	{
		// Turning reverse off clamps level so the state 4 tables are not indexed past maxLevel.
		reverse=reverse?false:true;
		if(!reverse && level>maxLevel)
		level = maxLevel;
		GameUi.loadGameButtons();
		// Restarts the menu state with no fade so the new buttons show at once.
		setState((byte)4,0);
	}

	public static void setState(byte nextState, int phase)
	{
		// Resetting stateFrame, effects and slots happens for every phase, even ones that change
		// no state.
		stateFrame = 0;
		prevState = state;
		GameScreen.phase=(byte)phase;
		EffectManager.activeEffects=new Vector<>();
		BattleManager.slotCount=0;
		switch (GameScreen.phase)
		{
			case 0:
				state=nextState;
				animating=false;
				break;

			// Phase 1 falls through into phase 2: state changes now and the fade still runs, in
			// reverse, from the same nextState.
			case 1:
				state=nextState;
			case 2:
				GameScreen.nextState=nextState;
				animFrame=0;
				animating=true;
				break;

			// Any other phase leaves state and animating as they were.
			default:
				break;
		}
		// Any state change lifts the pause flag.
		paused=false;
		DrawTools.debugGroups();
	}

	static void updateCursor(int itemIndex)
	{
		// Only the item at dragBaseIndex drives the sliding strip.
		if(itemIndex==GameUi.dragBaseIndex)
		{
			currentRow=GameUi.dragIndex;

			// Positive when the touch is right of the centre line at x 400.
			int touchOffset=GameUi.touchX-400;

			// While pressing or dragging, velocity follows the finger at 173 px per row, so touchX
			// 573 gives 1.0 and 486 about 0.5.
			if(touchAction==1||touchAction==0)
				scrollVelocity=touchOffset*1.0f/173.0f;

			// A drag that started exactly at x 400 sets neither side, so nothing is drawn.
			leftPressed=(GameUi.dragStartX<400);
			rightPressed=(GameUi.dragStartX>400);

			if(leftPressed)
			{
				if(touchAction!=1)
				{
					// Once released, velocity eases toward ±1 by menuBrowseSpeed per call;
					// reaching magnitude 1 commits lastRow to the dragged index.
					if(currentRow<lastRow)
						scrollVelocity=DrawTools.approach(scrollVelocity,1.0f,menuBrowseSpeed);
					else scrollVelocity=DrawTools.approach(scrollVelocity,-1.0f,menuBrowseSpeed);

					if(Math.abs(scrollVelocity)==1)
					{
						lastRow=GameUi.dragIndex;
						scrollVelocity=-1;
					}
				}
				int row=lastRow;
				float velocity=scrollVelocity;
				boolean snapped=Math.abs(scrollVelocity)==1;
				// Snapped draws only the settled rows; mid-slide also draws the row being pulled
				// in, scaled by velocity.
				if(snapped) drawSlider(lastRow,0,0,0,1);
				else if(lastRow>0) drawSlider(lastRow-1,0,0,0,1);
				drawSlider(lastRow,1,0,1,1);
				if(!snapped)
				{
					if(velocity<0) drawSlider(row,0,0,0,velocity);
					if(velocity>0)
					{
						if(row>0) drawSlider(row-1,1,0,1,velocity);
						else drawSlider(row,0,(byte)1,1,velocity);
					}
				}
			}
			if(rightPressed)
			{
				if(touchAction!=1)
				{
					if(currentRow>lastRow)
						scrollVelocity=DrawTools.approach(scrollVelocity,-1.0f,menuBrowseSpeed);
					else scrollVelocity=DrawTools.approach(scrollVelocity,1.0f,menuBrowseSpeed);

					if(Math.abs(scrollVelocity)==1)
					{
						lastRow=GameUi.dragIndex;
						scrollVelocity=1;
					}
				}
				int row=lastRow;
				float velocity=scrollVelocity;
				boolean snapped=Math.abs(scrollVelocity)==1;
				if(snapped) drawSlider(lastRow,1,0,1,1);
				else if(lastRow<GameUi.dragWindow[7]-1) drawSlider(lastRow+1,1,0,1,1);
				drawSlider(lastRow,0,0,0,1);
				if(!snapped)
				{
					if(velocity>0) drawSlider(row,1,0,1,velocity);
					if(velocity<0)
					{
						if(row<GameUi.dragWindow[7]-1) drawSlider(row+1,0,0,0,velocity);
						else drawSlider(row,1,(byte)1,0,velocity);
					}
				}
			}
		}
	}

	static void drawDot(int itemIndex,int angle)
	{
		boolean unlocked = GameController.levelUnlocked[itemIndex];
		boolean current = itemIndex==GameUi.dragBaseIndex;
		// Index into DrawTools.fadeTable: 30 for the selected item, 15 for others.
		int baseAlpha = current ?  30 : 15;

		// angle is in degrees on a ring. At 0 the item is in front (scale 1.0, offsetY +100). At 90
		// it is at the right edge (scale 0.75, offsetX +200). At 180 it is at the back (scale
		// 0.5).
		double theta=angle*Math.PI/180;
		double sinVal=Math.sin(theta);
		double cosVal=Math.cos(theta);
		float scale = 0.5f + (float)(cosVal + 1) / 4;
		int offsetX=(int)(200*sinVal), offsetY=(int)(200*cosVal/2);
		int posY = 165;
		int centerX = 400;
		int[] pos={centerX+offsetX,posY+offsetY};
		// Non-selected items draw cell cols[itemIndex], so itemIndex must stay in 0 to 3.
		byte [] cols={7,4,6,5};
		int idx = (itemIndex==GameUi.dragBaseIndex)?itemIndex:cols[itemIndex];
		// The lock cell sits one layer value above the item so it draws over it.
		if(!unlocked) DrawTools.drawScaledCell(7,30,centerX+offsetX,posY+offsetY+80,DrawTools.fadeTable[baseAlpha],scale,scale,(byte)4,(byte)0,1+posY+offsetY,null,pos);
		DrawTools.drawScaledCell(10,idx,centerX+offsetX,posY+offsetY+80,DrawTools.fadeTable[baseAlpha],scale,scale,(byte)4,(byte)0,posY+offsetY,null,pos);
	}

	private static void drawSlider(int row,int cell,int fg,int iAll,float velocity)
	{
		float []points=null;
		if(Math.abs(velocity)>0&&Math.abs(velocity)<1)
		{
			// x1 = -sign(velocity)*(1-|velocity|)/(2|velocity|). For example velocity 0.5 gives -0.5 and velocity 0.25 gives
			// -1.5. A velocity of 0 or ±1 leaves points null.
			float
			x0=0,
			x1=velocity/Math.abs(velocity)*((1-Math.abs(velocity))*173.0f*0.5f/(-Math.abs(velocity)*173.0f)),x2=2;
			{
				points=new float[]{x0,x1,x2};
			}
		}
		// Width scale is |velocity| capped at 1, so a half-done slide draws the row at half width.
		float scale=Math.min(Math.abs(velocity),1);
		int anchor=(iAll==0)?7:1;
		// Each row has two cells, 11+2*row and the next one, and cell picks between them.
		DrawTools.drawScaledCell(21,11+2*row+cell,400,240,0,Math.abs(scale),1,(byte)anchor,(fg==0)?(byte)0:(byte)1,0,points,null);
	}

	/*
	核心管理
	*/
	public static void showMessage(String[] lines)
	{
		text = lines;
		introPos = 0;
		// Each line is split by GameUi.parseTextPairs into a two-slot array that render later
		// measures.
		textOrder = new char[lines.length][2][];
		int i = 0;
		for(int count = lines.length; i < count; i++)
			GameUi.parseTextPairs(lines[i], textOrder[i]);
		// Setting introState makes render draw the banner from the next frame on.
		introState = 1;
		// One full-screen 800x480 viewport button; its six values go straight to Button.set.
		int[][] bounds = new int[][]{{0,0,0, 800, 480, 0}};
		int slotCount = bounds.length;
		viewports = new Button[slotCount];
		int slot = 0;
		for(int end = slotCount; slot < end; slot++) {
			viewports[slot] = new Button();
			viewports[slot].set(bounds[slot][0],bounds[slot][1],bounds[slot][2],bounds[slot][3],bounds[slot][4],bounds[slot][5]);
		}
	}

/*
事件、触摸管理
*/
	public static boolean setScene(byte type,boolean pauseBattle)
	{
		// Only one system event can be posted; a second call fails and logs until closeScene
		// clears it.
		if(hasSystemEvent())
		{
			System.out.println("event = " + type + ", 系统事件设置失败！当前事件 >> systemEvent = " + systemEvent);
			return false;
		}
		else
		{
			// The battle is paused only when asked, before the event is stored.
			if(pauseBattle)
				BattleManager.pauseBattle();
			systemEvent=type;
			handled=false;
			return true;
		}
	}

	// 将屏幕坐标换算为800x480的虚拟坐标
	public static boolean onTouch(int action,int cx,int cy)
	{
		touchAction=action;
		// Division by the scale gives virtual coordinates, e.g. cx 640 with scaleX 2.0 gives x
		// 320.
		int x=(int)(cx/scaleX);
		int y=(int)(cy/scaleY);

		switch(touchAction)
		{
			case 0:
				GameUi.onTouchPress(x,y);
				break;

			case 1:
				GameUi.onTouchDrag(x,y);
				break;

			case 2:
				GameUi.onTouchRelease(x,y);
				break;

			// Unknown actions are only recorded in touchAction.
			default:
				break;
		}

		// Always reports the touch as consumed.
		return true;
	}

	// 按每行14个字符拆分文本
	public static String [] wrapText(String label)
	{
		// Rounds up, so 30 characters give 3 lines of 14, 14 and 2; an empty label gives an empty
		// array.
		byte lineCount = (byte)((label.length() + 14 - 1) / 14);
	    String[] lines = new String[lineCount];
	    for (int i = 0; i < lineCount; i++) {
	    lines[i] = label.substring(i*14, Math.min(i*14+14,label.length()));
	    }
	    return lines;
	}

	/*
	渲染输出
	*/
	static void drawBackground()
	{
		DrawTools.drawCellImage(4,0,0,20,(byte)0,(byte)0,8000);
	}

	private static void clearScreen(int rgb)
	{
		// Only the low 24 bits are used; the clear alpha is always 1, so 0xff000000 clears to
		// opaque black.
		int r=(rgb>>16)&0xFF;
		int g=(rgb>>8)&0xFF;
		int b=(rgb)&0xFF;
 		Gdx.gl.glClearColor(r/255f,g/255f, b/255f, 1f);
 		// GL_COLOR_BUFFER_BIT
 		Gdx.gl.glClear(16384);
	}

	static void drawLevelNode(int itemIndex, int angle)
	{
		boolean current=(itemIndex==GameUi.dragBaseIndex);

		// Maps the ring slot to a rank index used by every BattleManager array below.
		int rankIndex=GameController.positionOfLevel(GameController.currentLevel,itemIndex);

		boolean unlocked=BattleManager.rankUnlocked[rankIndex];

		double theta=angle*Math.PI/180;
		double sinVal=Math.sin(theta);
		double cosVal=Math.cos(theta);

		// Same ring as drawDot but radius 220 and depth squashed by 3: scale 1.0 at the front, 0.5
		// at the back.
		float scale=0.5f+(float)(cosVal+1)/4;

		// Front item gets fade index 30, a back item 15; non-selected items get half.
		int alphaIndex=current?(int)(30*scale):(int)(30*scale)/2;

		int offsetX=(int)(220*sinVal), offsetY=(int)(220*cosVal/3);
		int posY = 210;
		int centerX = 400;

		int[] pos={centerX+offsetX,posY+offsetY};

		int alphaLevel=DrawTools.fadeTable[alphaIndex];
		// Unseen ranks draw cell 13 at full scale; seen ones draw cell 7 shrunk by 0.15.
		if(!BattleManager.rankSeen[rankIndex])
			DrawTools.drawScaledCell(1,13,centerX+offsetX,posY+offsetY,alphaLevel,scale,scale,(byte)4,(byte)0,posY+offsetY,null,null);
		else
			DrawTools.drawScaledCell(1,7,centerX+offsetX,posY+offsetY,alphaLevel,scale-0.15f,scale-0.15f,(byte)4,(byte)0,posY+offsetY,null,null);

			// Stars are drawn after either branch above, whenever the best result is above zero.
			int guideRank=BattleManager.bestStars[rankIndex];
			int posY2 = (int)(30*scale)+posY+offsetY;
			if(guideRank>0)
			{
				byte[]stars={8,9};
				float offset = 60;
				int centerY = 42;
				float[][] startPoints=new float[][]{{-offset,0},{0,0},{offset,0}};
				// A star is filled (cell 8) while i<guideRank, so bestStars 2 fills the left and
				// middle of three. The middle star gets layer +1.
				for(int i=0;i<startPoints.length;i++)
					DrawTools.drawScaledCell(1,stars[(i<guideRank)?0:1],(int)(startPoints[i][0]*scale)+centerX+offsetX,(int)(startPoints[i][1]*scale)+posY2+centerY,alphaLevel,scale,scale,(byte)4,(byte)0,posY+offsetY+7001+((i==1)?1:0),null,null);
			}
		// The item number sits 35 px above the node centre.
		DrawTools.drawDigitNumber(itemIndex,centerX+offsetX,posY+offsetY-35,alphaLevel,scale,scale,posY+offsetY,pos);
		if(!unlocked)
		{
			DrawTools.drawImage(7,30,centerX+offsetX,posY+offsetY,alphaLevel,0,0,(byte)4,(byte)0,posY+offsetY+1+2,null);
		}
	}

	public static byte currentScene()
	{
		return systemEvent;
	}

	public static void closeScene()
	{
		System.out.println("clearSystemEvent");
		systemEvent=0;
		Button.initButtons();
	}

	public static boolean hasSystemEvent()
	{
		return systemEvent!=0;
	}

	// Called each frame while BattleManager holds a scene open. The posted event already stays
	// until a panel closes it, so there is nothing to renew here.
	public static void keepScene()
	{
	}

	public static boolean isIntroShowing()
	{
		return introState!=0;
	}

	public static void pauseGame()
	{
		// Pauses only from a positive state, not while PayPoint.busy and not when already paused;
		// music is paused with it.
		if(state!=STATE_PAUSE&&!PayPoint.busy&&state>0)
		{
				savedState=state;
				state=STATE_PAUSE;
				SoundManager.pauseMusic();
		}
	}

	public static void pauseOnFocusLoss()
	{
		// Same checks as pauseGame, for the focus-loss path.
		if(state!=STATE_PAUSE&&!PayPoint.busy&&state>0)
		{
			savedState=state;
			state=STATE_PAUSE;
			SoundManager.pauseMusic();
		}
	}

	private static void drawOverlay()
	{
		DrawTools.drawCellImage(7,8,GameMap.scrollX,GameMap.scrollY,(byte)0,(byte)0,0);
	}

	private static void drawTitle()
	{
		DrawTools.drawCellSimple(7,17,GameMap.scrollX+400,0,(byte)3,5000);
		// Changes pose every 2 frames across 4 scales, giving a slight pulse.
		int step=(frame/2)%4;
		float	[]scales={0.96f,1f,1f,0.95f};
		float sc = scales[step];
		DrawTools.drawImage(7,14,GameMap.scrollX+400,30,0,sc,sc,(byte)4,(byte)0,5000,null);
	}

	private static void drawLoading()
	{
		// Each pose lasts 3 frames; the six steps show three indicator cells for 6 frames each.
		int step=(frame/3)%6;
		int[]g=new int[]{0,1,2,3,4,5};
		DrawTools.drawCellImage(14,2,260,390,(byte)0,(byte)0,8000);
		switch(g[step])
		{
			case 0:
			case 1:
				DrawTools.drawCellImage(14,11,315,390,(byte)0,(byte)0,8000);
				break;

			case 2:
			case 3:
				DrawTools.drawCellImage(14,22,315,390,(byte)0,(byte)0,8000);
				break;

			default:
				DrawTools.drawCellImage(14,33,315,390,(byte)0,(byte)0,8000);
				break;
		}
		DrawTools.drawCellImage(7,8,0,0,(byte)0,(byte)0,0);
	}

	private static void drawMenuBackdrop()
	{
		byte[] shakeX=new byte[]{0,0,-1,-1,0,0,1,1};
		byte[] shakeY=new byte[]{-1,-1,0,0,1,1,0,0};
		DrawTools.drawCellSimple(6,0,GameMap.scrollX,GameMap.scrollY,(byte)0,0);
	}

	protected final void render(SpriteBatch batch)
	{
		frame++;
		GameController.updateFlash();
		EffectManager.updateAll();
		if(animating)
		{
			// Phase 1 reads fadeAlphas from 14 down to 0, clearing from black; phase 2 reads
			// upward, darkening.
			int fadeColor=fadeAlphas[(phase==1)?(fadeAlphas.length-1-animFrame):animFrame];
			DrawTools.drawImageBox(GameMap.scrollX,GameMap.scrollY,GameMap.screenWidth,GameMap.screenHeight,(byte)13,fadeColor,8000);

			// After the 15th frame state becomes nextState; in phase 1 it already equals it.
			if(++animFrame>=fadeAlphas.length)
			{
				animFrame=0;
				state=nextState;
				animating=false;
			}
		}
		// Scroll is zeroed each frame, so states draw in unscrolled coordinates.
		GameMap.scrollX=0;
		GameMap.scrollY=0;
		SoundManager.playPendingEffects();

		switch(state)
		{
			case -4:
				if(stateFrame==0)
				{
					// First frame of the splash switches the controller and loads both startup
					// images.
					GameController.switchState((byte)0);
					splash=DrawTools.loadAtlasRegion("sp.png");
					title=DrawTools.loadAtlasRegion("cp.png");
				}
				clearScreen(0xFFFFFFFF);
				batch.draw(splash,GameMap.scrollX+(GameMap.screenWidth-splash.regionWidth)/2,GameMap.scrollY+(GameMap.screenHeight-splash.regionHeight)/2);
				// After 15 frames the splash hands over with a phase 1 fade.
				if(++stateFrame>=15) setState((byte)-3,1);
				break;

			case -3:
				clearScreen(0xFFFFFFFF);
				batch.draw(title,GameMap.scrollX+(GameMap.screenWidth-title.regionWidth)/2,GameMap.scrollY+(GameMap.screenHeight-title.regionHeight)/2);
				// Needs both 15 frames and the controller's transitioning flag before leaving.
				if(++stateFrame>=15 && GameController.transitioning)
				{
					SoundManager.preloadEffects();
					GameUi.loadButtons(new short[]{34,35});
					setState((byte)-2,1);
					// The startup textures are released once the title step ends; state -4 reloads
					// them at stateFrame 0.
					splash.texture.dispose();
					title.texture.dispose();
					splash=null;
					title=null;
				}
				break;

			case -2:
				GameController.renderShake();
				DrawTools.drawCellImage(6,6,400,190,(byte)4,(byte)0,0);
				GameUi.updateButtons(0);
				break;

			case 0:
				GameController.renderShake();
				DrawTools.drawCellImage(6,0,0,0,(byte)0,(byte)0,0);
				// Hiding the hint every fifth frame makes it blink.
				if(frame%5!=0)
					DrawTools.drawTextEntry("请点击屏幕继续",430,(byte)4,-1398700,-6540030,8000,18);
				break;

			case 1:
				drawLoading();
				stateFrame++;
				break;

			case 2:
				GameController.renderShake();
				drawMenuBackdrop();
				GameUi.updateButtons(0);
				break;

			case 4:
			{
				DrawTools.drawCellSimple(6,0,GameMap.scrollX,GameMap.scrollY,(byte)0,0);
				drawMenuBackdrop();
				int[][][]data={{{45,11},{45,11},{45,11},{45,11}},{{70,9},{68,24},{58,38},{43,40}},{{90,9},{87,35},{69,52},{40,58}},{{111,2},{108,43},{80,72},{38,79}}};
				float fx;
				float fy;
				// level picks the data row and grow factor; at maxLevel both factors are 1.
				if(level<maxLevel)
				{
					float []factors={0,0.55f,0.9f,1};
					fx=factors[level];
					fy=factors[level];
				}
				else
				{
					level=maxLevel;
					fx=1;
					fy=1;
				}
				int []indices={8,9,21,22};
				int []frames=new int[4];
				frames[0]=SoundManager.musicMuted?1:2;
				frames[1]=SoundManager.effectsPaused?1:2;
				int []flips=new int[]{1,0,0,1};
				int []order=new int[]{0,1,2,3};
				for(int i=0;i<indices.length;i++)
				{
					Button button=GameUi.findButtonById(indices[i]);
					// Each data pair is distance from the right edge and y, e.g. level 1 button 0
					// sits at x 730, y 9.
					int offsetX=800-data[level][i][0],offsetY=data[level][i][1];

					float currentScale=button.currentScale,baseScale=button.baseScale;

					// At level 0 no frames are drawn.
					if(level!=0)
						DrawTools.drawFrame(6,2,offsetX-15,offsetY-8,3,2,frames[i],flips[i],currentScale*fy,baseScale*fx,(byte)0,0,null);
				}

				// Counts one step per frame; passing maxLevel is clamped by the else branch next
				// frame.
				if(reverse) level++;
				else if(level>0) level--;
				GameUi.updateButtons(0);
				break;
			}

			case 97: // special select: its ring snaps (and sets stageIndex) in updateDragWindow
			case 5:
				DrawTools.drawCellImage(7,8,0,0,(byte)0,(byte)0,0);
				GameUi.updateDragWindow();
				GameUi.updateButtons(0);
				break;

			case 6:
				DrawTools.drawCellImage(7,8,0,0,(byte)0,(byte)0,0);
				DrawTools.drawCellImage(16,1,400,2,(byte)3,(byte)0,0);
				GameUi.updateButtons(0);
				for(int i=0;i<creditLines.length;i++)
					DrawTools.drawTextStyled(creditLines[i], 210, i*26+190,(byte)0, 0xff000000,8000,24);
				break;

			case 8:
				clearScreen(0xff000000);
				break;

			case STATE_PAUSE:
			{
				float []scales={1.0f,1.03f,1,0.97f};
				int	step=(frame/3)%4;
				DrawTools.drawImage(14,1,400,240,0,scales[step],scales[step],(byte)4,(byte)0,0,null);
				break;
			}

			// 竖条擦除过场
			case 13:
			{
				byte columns=(byte)(GameMap.screenWidth/tileSize+1);
				boolean done;
				// Runs while tick_wipe is at most tileSize/3+columns, e.g. 5+54=59 ticks on an 800
				// wide screen.
				if(tick_wipe<=tileSize/3+columns)
				{
					for(int i=0;i<columns;i++)
					{
						// Column i starts at tick i, narrowing from 12 px by 3 per tick while
						// sliding right; columns not yet started stay full width.
						if(tick_wipe>=i)
							DrawTools.drawImageBox(GameMap.scrollX+(tick_wipe-i)*3+tileSize*i,GameMap.scrollY,Math.max(0,12-(tick_wipe-i)*3),GameMap.screenHeight,(byte)0,0xff000000,9999);
						else
							DrawTools.drawImageBox(GameMap.scrollX+tileSize*i,GameMap.scrollY,tileSize,GameMap.screenHeight,(byte)0,0xff000000,9999);
					}
					tick_wipe++;
					done=false;
				}
				else
				{
					tick_wipe=0;
					done=true;
				}
				// The finished wipe moves on to state 7 with a phase 1 fade.
				if(done) setState((byte)7,1);
				break;
			}

			// 方块扩张过场
			case 14:
				// Nine frames of squares growing 4 px per frame about each 30 px cell centre;
				// frame 8 gives 32 px, covering the cell.
				if(stateFrame<=8)
				{
					int cell=tileSize*2;
					for(int j=0;j<GameMap.screenHeight/cell+1;j++)
						for(int i=0;i<GameMap.screenWidth/cell+1;i++)
							DrawTools.drawImageBox(GameMap.scrollX+i*cell+cell/2-stateFrame*2,GameMap.scrollY+j*cell+cell/2-stateFrame*2,stateFrame*4,stateFrame*4,(byte)0,0xff000000,8000);
				}
				else
				{
					DrawTools.drawImageBox(GameMap.scrollX,GameMap.scrollY,GameMap.screenWidth,GameMap.screenHeight,(byte)0,0xff000000,8000);
					// Fully black, it goes to 16 when a wave is active, otherwise asks for mode 20
					// each frame until the state changes.
					if(GameController.waveActive) setState((byte)16,1);
					else GameController.setPendingMode((byte)20);
				}
				stateFrame++;
				break;

			case 16:
				clearScreen(0xff000000);
				drawBackground();
				break;

			case 17:
				clearScreen(0xff000000);
				break;

			case 37:
				drawOverlay();
				GameUi.updateDragWindow();
				drawTitle();
				GameUi.updateButtons(5000);
				break;

			case 39:
				BattleManager.update();
				GameController.battleManager.draw(batch);
				break;

			case 61:
				drawLoading();
				// Shows loading for at least 15 frames and until loadFinished; clearing the flag
				// first makes the next load wait again.
				if(++stateFrame>=15 && GameController.loadFinished)
				{
					GameController.loadFinished=false;
					GameController.switchState(pendingState);
				}
				break;

			case 98:
			{
				drawOverlay();
				drawTitle();
				GameUi.updateButtons(5000);
				byte[]bobUp=new byte[]{0,-1,0,1};
				byte[]bobDown=new byte[]{0,1,0,-1};
				DrawTools.drawCellImage(1,(new byte[]{14,15,16,15})[arrowFrame/2],GameMap.scrollX+400,GameMap.scrollY+GameMap.screenHeight-10+bobUp[arrowFrame/2],(byte)5,(byte)0,5001);
				DrawTools.drawCellImage(1,19,GameMap.scrollX+400,GameMap.scrollY+GameMap.screenHeight+bobDown[arrowFrame/2],(byte)5,(byte)0,5000);
				// arrowFrame runs 0 to 7 and the tables use arrowFrame/2, so each arrow pose lasts
				// two frames.
				if(++arrowFrame>=bobUp.length*2) arrowFrame=0;
				// While dragWindow[8] is 1 the shop and scene buttons are skipped for that frame.
				if(GameUi.dragWindow[8]==1)
				{
					GameUi.updateDragWindow();
					break;
				}
				BattleManager.drawShop();
				BattleManager.drawSceneButtons(systemEvent);
				break;
			}

			default:
				break;
		}
		// Overlays are not drawn while paused.
		if(state!=STATE_PAUSE)
		{
			switch(systemEvent)
			{
				case SE_MENU:
				{
					int x=GameMap.scrollX,y=GameMap.scrollY;
					// With lineHeight 20 the menu box is 144 px wide and 20 px taller per item,
					// centred on screen.
					int width=lineHeight*7+4;
					int height=menuItems.length*lineHeight+4;
					int left=x+(GameMap.screenWidth-width)/2;
					int top=y+(GameMap.screenHeight-height)/2;
					int[] menuColors={-11323609,-9943759,-8629702,-9943759};
					// The highlight colour cycles through four values, one per frame.
					DrawTools.drawImageBox(left+3, top+3+menuSelection*lineHeight, width-6, (height-7)/menuItems.length,(byte)0, menuColors[frame%menuColors.length], 6000);

					for(int i=0;i<menuItems.length;i++)
						DrawTools.drawTextStyled(menuItems[i], width/2+left, top+2+lineHeight/2+lineHeight*i,(byte)4, (i==menuSelection)?0xffFFFFFF:0xff000000,6000,18);

					if(!menuHint.equals("null"))
						GameUi.drawWrappedText(menuHint,x+10,y+GameMap.screenHeight-42,hintSize);
					break;
				}

				default:
					break;
			}

			switch(introState)
			{
				case 1:
				{
					int x=GameMap.scrollX;
					int y=GameMap.scrollY;
					if(textOrder!=null)
					{
						int count=textOrder.length;
						// One line takes ceil(length/13) rows of its first part; several lines
						// take one row each; each row is lineHeight+4 high.
						int height = (count==1?(textOrder[0][0].length+13-1)/13:count)*(lineHeight+4);
						int midY = y+240;
						DrawTools.drawBackdrop(offsets[introPos]+x,midY-height/2-3,height+20);
						x+=400;
						int posX = x + offsets[introPos] - text[0].length()/2 * lineHeight;
						int posY = midY - height/2 + lineHeight/2 - 8;
						// Only the first line of the message is drawn.
						DrawTools.drawTextStyled(text[0],posX, posY, (byte)3, 0xff000000, 8100, 26);

						// introPos stops rising at 3, where offsets gives 0 and the banner is
						// centred.
						if(introPos!=3)
							introPos++;
						if(introPos==introMaxPos)
							introState=0;
					}
					break;
				}

				default:
					break;
			}
		}
		// Flushes everything queued through DrawTools this frame onto the batch.
		DrawTools.renderQueue(batch);
	}
}
