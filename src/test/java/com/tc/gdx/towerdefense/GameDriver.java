/*
 * Starts MainActivity under Robolectric and advances it by idling the main Looper 16 ms per frame,
 * so whatever the game posts to that Looper runs inside the call. Input methods convert 800x480
 * game coordinates to display pixels, dispatch real MotionEvents and KeyEvents, and then run
 * enough frames for the game to react. Higher steps such as boot, startStage and closeStageMessage
 * poll game statics under a frame limit, so a screen that never arrives ends the loop and leaves
 * the asserts to fail. Every step returns this for chaining.
 */
package com.tc.gdx.towerdefense;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives MainActivity as the host does: frames on the main Looper, touches and keys in pixels. */
final class GameDriver
{
    /**
     * One frame of Looper time, about 60 frames per second.
     */
    static final int FRAME_MS = 16;
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    /** Starts MainActivity; tests drop the game's real-time frame pacing, the start keeps it. */
    GameDriver(boolean paced)
    {
        // setup() takes the activity through create, start, resume and visible before any frame
        // runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (!paced)
        {
            GameMain.frameDelay = 0;
        }
    }

    GameDriver()
    {
        this(false);
    }

    /** Lets the game run for the given number of frames. */
    GameDriver frames(int count)
    {
        for (int i = 0; i < count; i++)
        {
            // idleFor moves the Looper's clock forward one frame and runs every message due by
            // then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        }
        return this;
    }

    /** Runs frames until the boot reaches the sound prompt (state -2). */
    GameDriver boot()
    {
        // Capped at 300 frames, so a boot that never reaches -2 returns instead of spinning.
        for (int i = 0; i < 300 && GameScreen.state != -2; i++)
        {
            frames(1);
        }
        return this;
    }

    GameDriver waitMs(int ms)
    {
        // Rounded down to whole frames, but at least one: 100 ms gives 6 frames and 10 ms gives 1.
        return frames(Math.max(1, ms / FRAME_MS));
    }

    private void touch(int action, int x, int y)
    {
        long now = SystemClock.uptimeMillis();
        // Factors from the 800x480 game space to the display's pixels; both come to 1 when the
        // display is 800 by 480 pixels.
        float sx = activity.getResources().getDisplayMetrics().widthPixels / 800f;
        float sy = activity.getResources().getDisplayMetrics().heightPixels / 480f;
        MotionEvent event = MotionEvent.obtain(now, now, action, x * sx, y * sy, 0);
        activity.dispatchTouchEvent(event);
        // Returned to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    /** A tap at game coordinates (800x480), then a few frames for the release to be handled. */
    GameDriver tap(int x, int y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Two frames pass between press and release, as a real touch spans frames, and 12 after
        // the release let the game handle it.
        frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        return frames(12);
    }

    GameDriver drag(int x1, int y1, int x2, int y2)
    {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(1);
        for (int step = 1; step <= 8; step++)
        {
            // Eight equal integer steps one frame apart: from x 300 to 500 the moves land at 325,
            // 350 and so on up to 500.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 8, y1 + (y2 - y1) * step / 8);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        return frames(12);
    }

    GameDriver key(int code)
    {
        // Press and release are sent back to back; the 4 frames that follow are what ExitTest's
        // frame count relies on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        return frames(4);
    }

    /** The screen by name, with what the player can see of it (the start prints this). */
    static String describe()
    {
        String screen;
        // Reads only static game state, so it may be called at any point after boot; states not
        // listed print as "screen".
        switch (GameScreen.state)
        {
            case -4: screen = "splash"; break;
            case -3: screen = "title"; break;
            case -2: screen = "sound prompt"; break;
            case 2: case 4: screen = "main menu" + (GameScreen.reverse ? ", settings shown" : ""); break;
            case 5: screen = "help page " + (GameUi.dragBaseIndex + 1); break;
            case 6: screen = "about"; break;
            case 9: screen = "paused, tap to continue"; break;
            case 37: screen = "chapter select, chapter " + (GameController.currentLevel + 1)
                + (GameController.levelUnlocked[GameController.currentLevel] ? "" : " (locked)"); break;
            case 39: screen = "battle, stage " + GameController.stageIndex; break;
            case 61: screen = "loading"; break;
            case 97: case 98: screen = (GameScreen.state == 97 ? "special select" : "level select") + ", stage "
                + GameController.stageIndex + (BattleManager.rankUnlocked[GameController.stageIndex] ? "" : " (locked)"); break;
            default: screen = "screen";
        }
        return screen + " [state " + GameScreen.state + "]" + (SoundManager.musicMuted ? " music off" : "")
            + (SoundManager.effectsPaused ? " effects off" : "") + (GameScreen.introState != 0 ? " message shown" : "")
            + (GameScreen.hasSystemEvent() ? " overlay " + GameScreen.currentScene() : "");
    }

    /**
     * From a fresh start to the battle of the given stage through the menus as a user goes: sound on,
     * START, chapter ring, level ring (special select for the special stages 8 and 9), tap the stage.
     * A stage a new user has not opened yet is opened first, as its records would (setup only).
     * Returns in state 39 once the battle's first frames have run.
     */
    GameDriver startStage(int stage)
    {
        boot().tap(50, 450);
        // The chapter decides the route: chapters 4 and above are reached through special select
        // from the main menu.
        int chapter = GameController.levelForPosition(stage);
        // Unlocked directly, so a stage a new profile has not earned can still be entered.
        BattleManager.rankUnlocked[stage] = true;
        if (chapter >= 4)
        {
            tap(303, 290).frames(20);
            // The taps are counted from positionOfLevel(4, 0), so this relies on special select
            // opening at that stage.
            for (int i = GameController.positionOfLevel(4, 0); i < stage; i++)
            {
                tap(752, 226).frames(10);
            }
            return tap(240, 170).frames(30);
        }
        // The chapter must be open too, or entering it from the ring is refused, as ChapterTest
        // shows.
        GameController.levelUnlocked[chapter] = true;
        tap(410, 392).frames(20);
        // After a fresh start the ring opens on chapter 0, so one forward tap per chapter index
        // reaches it.
        for (int i = 0; i < chapter; i++)
        {
            tap(752, 226).frames(10);
        }
        tap(387, 347).frames(20);
        // Counted from the chapter's first stage in the same way: if that is at position 2 and
        // stage is 3, one tap.
        for (int i = GameController.positionOfLevel(chapter, 0); i < stage; i++)
        {
            tap(752, 226).frames(10);
        }
        // Taps the stage now shown, then gives the battle 30 frames to start.
        return tap(390, 325).frames(30);
    }

    /** Runs frames until the stage's opening message shows (at most 300), then taps it away. */
    GameDriver closeStageMessage()
    {
        // At most 300 frames for introState to turn non-zero; the tap at the screen centre then
        // closes the message.
        for (int i = 0; i < 300 && GameScreen.introState == 0; i++)
        {
            frames(1);
        }
        return tap(400, 240);
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE / _NEGATIVE) of the latest Android dialog. */
    GameDriver dialogButton(int which)
    {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        return frames(2);
    }

    /** Builds the first offered tower at (270,270) and (510,270), runs at 2x until the win or lose screen (a path-A stage). */
    GameDriver playToEnd()
    {
        for (int x : new int[] {270, 510})
        {
            // Opens the build menu on the tile, then taps 30 pixels into the panel's top-left
            // corner, which is the first offered tower.
            tap(x, 270).tap(BattleManager.pendingPanelRect[0] + 30, BattleManager.pendingPanelRect[1] + 30);
        }
        tap(610, 445);
        // Polls every 10 frames, up to 3000 frames in all, for overlay 18 or 19, then allows 60
        // more frames.
        for (int i = 0; i < 300 && GameScreen.currentScene() != 18 && GameScreen.currentScene() != 19; i++)
        {
            frames(10);
        }
        return frames(60);
    }

    /** Runs frames until the battle overlay (scene) is open, at most 1200. */
    GameDriver waitScene(int scene)
    {
        // Capped at 1200 frames, so it returns even if the overlay never opens; callers check the
        // scene themselves.
        for (int i = 0; i < 1200 && GameScreen.currentScene() != scene; i++)
        {
            frames(1);
        }
        return this;
    }
}
