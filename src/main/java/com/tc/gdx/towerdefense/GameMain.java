/*
 * Acts as the libGDX application and input listener for the game. create builds the GameScreen,
 * one shared SpriteBatch and an 800 by 480 camera whose y axis points down. render then clears the
 * screen, draws the GameScreen through that batch each frame and pads the frame time. Touches go
 * to GameScreen.onTouch, and Back goes to BattleManager and to the sceneManager callbacks, so
 * sceneManager must be assigned before pauseScene or resumeScene is called.
 */
package com.tc.gdx.towerdefense;

import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.InputProcessor;

public final class GameMain implements ApplicationListener, InputProcessor {
  public static int screenHeight;
  public static int screenWidth;
  static PayCallback sceneManager;
  static long frameEnd;
  static int frameCount;
  public static boolean paused;
  static GameMain instance;
  public static long[] vibratePattern;
  static long lastFrameTime;
  static short frameDelay;
  static long frameStart;
  static SpriteBatch spriteBatch;
  /**
   * Holds BattleManager.isPaused() as it was when Back was pressed, read before freezeBattle
   * changes it.
   */
  static boolean pausedBeforeBack;
  public static OrthographicCamera camera;

  GameScreen gameStage;

  static {
    // frameDelay is the minimum frame time in milliseconds that render() pads towards.
    GameMain.frameDelay = 25;
    GameMain.paused = false;
    GameMain.vibratePattern = new long[] {
      0L,
      300L,
      300L,
      0L
    };
    GameMain.pausedBeforeBack = false;
  }

  /**
   * Starts a 2000 ms vibration, then plays vibratePattern once; the -1 repeat index keeps the
   * pattern from looping.
   */
  public static void vibrate() {
    Gdx.input.vibrate(2000);
    Gdx.input.vibrate(GameMain.vibratePattern, -1);
  }

  public static void resumeScene() {
    GameMain.sceneManager.onCancel();
  }

  public static void pauseScene() {
    GameMain.sceneManager.onSuccess();
  }

  @Override
  public final void create() {
    GameMain.screenWidth = Gdx.graphics.getWidth();
    GameMain.screenHeight = Gdx.graphics.getHeight();

    GameMain.instance = this;
    this.gameStage = new GameScreen();

    GameMain.spriteBatch = new SpriteBatch();
    Gdx.input.setInputProcessor(this);

    GameMain.camera = new OrthographicCamera();
    // Pointing up along (0, -1, 0) and looking along +z makes y grow downward, and centring at
    // half of 800 by 480 puts world (0, 0) at the top-left corner at zoom 1, like screen pixels.
    GameMain.camera.up.set(0.0F, -1.0F, 0.0F);
    GameMain.camera.direction.set(0.0F, 0.0F, 1.0F);
    GameMain.camera.position.set(GameMain.camera.zoom * 800.0F / 2.0F, GameMain.camera.zoom * 480.0F / 2.0F, 0.0F);
    GameMain.camera.viewportWidth = 800.0F;
    GameMain.camera.viewportHeight = 480.0F;
    GameMain.camera.update();

    System.out.println(new StringBuilder()
        .append("Product Model: ")
        .append(Build.MODEL)
        .append(",")
        .append(Build.VERSION.SDK)
        .append(",")
        .append(Build.VERSION.RELEASE));
  }

  @Override
  public final boolean keyDown(final int keycode) {
    // 4 is the Android Back key code and 25 the volume-down code; every key is reported as handled
    // because the method always returns true.
    if (keycode == 4) {
      GameMain.pausedBeforeBack = BattleManager.isPaused();
      BattleManager.freezeBattle();
      GameMain.pauseScene();
    } else if (keycode == 25) {
      if (GameScreen.frame > 0) {
        --GameScreen.frame;
      }
    }
    return true;
  }

  @Override
  public final boolean touchDown(int x, int y) {
    // Touches that come before create has set gameStage are left unhandled; onTouch takes 0 for
    // down, 1 for drag and 2 for up.
    if (this.gameStage == null) {
      return false;
    }
    return GameScreen.onTouch(0, x, y);
  }

  @Override
  public final void render() {
    Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
    // 16384 is GL_COLOR_BUFFER_BIT, so only the colour buffer is cleared.
    Gdx.gl.glClear(16384);

    GameMain.camera.update();

    final SpriteBatch batch = GameMain.spriteBatch;
    final Matrix4 projection = GameMain.camera.combined;

    // If the batch is still mid-draw, its queued sprites are flushed under the old projection
    // before the camera's combined matrix replaces it, and the shader matrices are then refreshed.
    if (batch.drawing) {
      batch.flush();
    }

    batch.projectionMatrix.set(projection);
    if (batch.drawing) {
      batch.setupMatrices();
    }

    GameMain.spriteBatch.begin();
    this.gameStage.render(GameMain.spriteBatch);
    GameMain.spriteBatch.end();

    ++GameMain.frameCount;
    GameMain.frameEnd = GameMain.lastFrameTime = System.currentTimeMillis();
    // Sleeps the gap between frameDelay and frameStart and moves frameEnd forward by the same
    // amount; with frameStart 10 the thread sleeps 15 ms and frameEnd lands 15 ms after
    // lastFrameTime.
    if (GameMain.frameStart < GameMain.frameDelay) {
      try {
        Thread.sleep((GameMain.frameDelay - GameMain.frameStart));
      } catch (InterruptedException ex) {ex.printStackTrace();}
      GameMain.frameEnd += GameMain.frameDelay - GameMain.frameStart;
    }
  }

  @Override
  public final boolean touchUp(int x, int y) {
    if (this.gameStage == null) {
      return false;
    }
    return GameScreen.onTouch(2, x, y);
  }

  @Override
  public final void pause() {
    GameMain.paused = true;
    GameScreen.pauseOnFocusLoss();
  }

  @Override
  public final boolean touchDragged(int x, int y) {
    if (this.gameStage == null) {
      return false;
    }
    return GameScreen.onTouch(1, x, y);
  }

  @Override
  public final void resume() {
    GameScreen.pauseGame();
  }

  @Override
  public final void dispose() {
    GameMain.spriteBatch.dispose();
    SoundManager.releaseAll();
  }
}
