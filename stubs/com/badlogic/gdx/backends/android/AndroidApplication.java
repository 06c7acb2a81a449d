// Stand-in for the game framework's Android backend Activity. initialize() sets the Gdx
// statics, shows a plain View, runs the listener's create and then one render frame every FRAME_MS
// on the main Looper (so Robolectric's clock drives the game). Touches and keys go to the input
// processor; pause, resume and dispose follow the Activity's life cycle. There is no GL.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.InputProcessor;

public class AndroidApplication extends Activity {
    public static final long FRAME_MS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ApplicationListener listener;
    private View view;
    private AndroidFiles files;
    private AndroidInput input;
    private AndroidGraphics graphics;
    private AndroidGL20 gl;
    private boolean created, running, disposed;

    private final Runnable create = new Runnable() {
        public void run() {
            listener.create();
            created = true;
            startFrames();
        }
    };

    private final Runnable frame = new Runnable() {
        public void run() {
            listener.render();
            if (running) {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        view = new View(this);
        setContentView(view);
        files = new AndroidFiles(getApplicationContext());
        input = new AndroidInput(getApplicationContext());
        graphics = new AndroidGraphics(view);
        gl = new AndroidGL20();
        setStatics();
        handler.post(create);
    }

    private void setStatics() {
        Gdx.files = files;
        Gdx.gl = gl;
        Gdx.input = input;
        Gdx.graphics = graphics;
    }

    private void startFrames() {
        running = true;
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, FRAME_MS);
    }

    private void stopFrames() {
        running = false;
        handler.removeCallbacks(frame);
    }

    // Touches are passed on in pixels relative to the content view, as the framework does; the
    // game scales them to its 800x480 space with Gdx.graphics' size.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InputProcessor processor = input == null ? null : input.processor;
        // Each touch reaches the processor at once, during the Activity's dispatch and between
        // frames, whereas the framework queues input events and hands them over at the start of
        // the next render.
        if (running && processor != null) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            int i = event.getActionIndex();
            int x = (int) (event.getX(i) - at[0]);
            int y = (int) (event.getY(i) - at[1]);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    processor.touchDown(x, y);
                    break;
                // For a move, only the pointer at the action index (the first) is passed on,
                // whereas the framework reports a drag for every pointer that is down.
                case MotionEvent.ACTION_MOVE:
                    processor.touchDragged(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    processor.touchUp(x, y);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // Android key codes are the framework's key codes. The Activity still handles the key after.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        InputProcessor processor = input == null ? null : input.processor;
        // Only presses are passed on; the framework also reports releases through keyUp and typed
        // characters through keyTyped.
        if (running && processor != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            processor.keyDown(event.getKeyCode());
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        if (running) {
            stopFrames();
            listener.pause();
        }
        if (created && !disposed && isFinishing()) {
            disposed = true;
            listener.dispose();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listener == null) {
            return;
        }
        setStatics();
        if (created && !running && !disposed) {
            listener.resume();
            startFrames();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(create);
        stopFrames();
        if (created && !disposed) {
            disposed = true;
            listener.dispose();
        }
        super.onDestroy();
    }
}
