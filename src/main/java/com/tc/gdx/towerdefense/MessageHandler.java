/*
 * Bound to the main Looper, so messages sent from any thread are handled on the Android UI thread,
 * where dialogs and the payment flow can be opened. Each message code maps to exactly one
 * MainActivity call, and unknown codes fall through to Handler's default handling.
 */
package com.tc.gdx.towerdefense;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the UI thread what PlatformBridge posts: 0 starts the payment for the pay point whose
 * index is in obj, 1 asks to restart the stage, 2 asks to exit, 3 asks to go back to level select.
 */
final class MessageHandler extends Handler
{
    MessageHandler()
    {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                // obj must hold an Integer that indexes PayPoint.ids.
                MainActivity.startPayment(PayPoint.ids[(Integer) msg.obj]);
                break;
            case 1:
                MainActivity.showRestartDialog();
                break;
            case 2:
                MainActivity.showExitDialog();
                break;
            case 3:
                MainActivity.showChapterDialog();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
