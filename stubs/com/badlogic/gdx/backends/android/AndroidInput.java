// Stand-in for the game framework's Android input (type of Gdx.input): holds the input processor
// and vibrates through Android's Vibrator.
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.os.Vibrator;
import com.badlogic.gdx.InputProcessor;

public class AndroidInput {
    private final Context context;
    InputProcessor processor;

    public AndroidInput(Context context) {
        this.context = context;
    }

    public void setInputProcessor(InputProcessor processor) {
        this.processor = processor;
    }

    public void vibrate(int milliseconds) {
        vibrator().vibrate(milliseconds);
    }

    public void vibrate(long[] pattern, int repeat) {
        vibrator().vibrate(pattern, repeat);
    }

    private Vibrator vibrator() {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
