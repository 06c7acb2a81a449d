/*
 * A stateless cancel handler that hands control back to BattleManager's pause menu; the battle
 * stays paused throughout.
 */
package com.tc.gdx.towerdefense;

import android.content.DialogInterface;

/**
 * 取消重新开始: the pause menu was closed before the dialog opened, so it is shown again over the
 * still paused battle.
 */
final class RestartDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        BattleManager.showPauseMenu();
    }
}
