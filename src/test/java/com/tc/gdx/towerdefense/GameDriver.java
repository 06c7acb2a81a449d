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
    static final int FRAME_MS = 16;
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    /** Starts MainActivity; tests drop the game's real-time frame pacing, the start keeps it. */
    GameDriver(boolean paced)
    {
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        }
        return this;
    }

    /** Runs frames until the boot reaches the sound prompt (state -2). */
    GameDriver boot()
    {
        for (int i = 0; i < 300 && GameScreen.state != -2; i++)
        {
            frames(1);
        }
        return this;
    }

    GameDriver waitMs(int ms)
    {
        return frames(Math.max(1, ms / FRAME_MS));
    }

    private void touch(int action, int x, int y)
    {
        long now = SystemClock.uptimeMillis();
        float sx = activity.getResources().getDisplayMetrics().widthPixels / 800f;
        float sy = activity.getResources().getDisplayMetrics().heightPixels / 480f;
        MotionEvent event = MotionEvent.obtain(now, now, action, x * sx, y * sy, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap at game coordinates (800x480), then a few frames for the release to be handled. */
    GameDriver tap(int x, int y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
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
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 8, y1 + (y2 - y1) * step / 8);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        return frames(12);
    }

    GameDriver key(int code)
    {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        return frames(4);
    }

    /** The screen state as the runner prints it. */
    static String state()
    {
        return "state=" + GameScreen.state + " event=" + GameScreen.currentScene();
    }
}
