/*
 * Any button on this dialog finishes the shared MainActivity instance, which ends the game.
 */
package com.tc.gdx.towerdefense;

import android.content.DialogInterface;

/**
 * 确认退出: closes the activity, which leaves the game.
 */
final class ExitDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        MainActivity.activity.finish();
    }
}
