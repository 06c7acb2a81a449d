/*
 * Any button on this dialog passes code 21 to GameController.setPendingMode, which switchState
 * handles as leaving battle.
 */
package com.tc.gdx.towerdefense;

import android.content.DialogInterface;

/**
 * 确认返回关卡选择: leaves the battle for the level select (code 21).
 */
final class ConfirmDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        GameController.setPendingMode((byte) 21);
    }
}
