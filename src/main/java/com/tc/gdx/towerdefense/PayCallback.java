package com.tc.gdx.towerdefense;

/**充值回调接口*/
public interface PayCallback {
    /**
     * 购买道具成功
     */
    public void onSuccess();

    /**
     * 进入充值界面
     */
    public void onPurchase(int id);

    /**
     * 购买道具失败
     */
    public void onFailure();

    /**
     * 取消购买
     */
    public void onCancel();

    /**
     * 恢复游戏
     */
    public void onRestore();
}
