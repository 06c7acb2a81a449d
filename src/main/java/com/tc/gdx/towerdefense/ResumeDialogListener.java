/*
 * Reads GameMain.pausedBeforeBack, set when Back opened the dialog, to decide whether cancelling
 * may resume the battle.
 */
package com.tc.gdx.towerdefense;

import android.content.DialogInterface;

/**
 * 取消退出: undoes the Back key's freeze, unless the battle was already paused before it.
 */
final class ResumeDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (!GameMain.pausedBeforeBack)
        {
            BattleManager.resume();
        }
    }
}
