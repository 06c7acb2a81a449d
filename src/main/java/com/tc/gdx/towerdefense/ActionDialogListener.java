/*
 * Any button on this dialog passes code 41 to GameController.setPendingMode, which switchState
 * handles as a stage restart.
 */
package com.tc.gdx.towerdefense;

import android.content.DialogInterface;

/**
 * 确认重新开始: restarts the current stage (code 41).
 */
final class ActionDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        GameController.setPendingMode((byte) 41);
    }
}
