/*
 * A cancel handler with no state: it only reopens BattleManager's pause menu and leaves the battle
 * paused.
 */
package com.tc.gdx.towerdefense;

import android.content.DialogInterface;

/**
 * 取消返回关卡选择: shows the pause menu again over the still paused battle, as the restart
 * dialog's cancel does.
 */
final class ReloadDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        BattleManager.showPauseMenu();
    }
}
