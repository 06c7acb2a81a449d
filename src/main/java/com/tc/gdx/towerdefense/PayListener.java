/*
 * Forwards the payment SDK's callbacks to PayPoint's static handlers and ignores the alias and
 * error code, so PayPoint must already know which purchase is pending.
 */
package com.tc.gdx.towerdefense;

import cn.egame.terminal.paysdk.EgamePayListener;

/**
 * Passes the payment SDK's answer for the pay point PayPoint.purchase selected on to PayPoint.
 */
final class PayListener implements EgamePayListener
{
    @Override
    public void paySuccess(String alias)
    {
        PayPoint.onPurchaseSuccess();
    }

    @Override
    public void payFailed(String alias, int errorCode)
    {
        PayPoint.onPurchaseFailed();
    }
}
