// Stand-in for the payment SDK's result listener (cn.egame.terminal.paysdk): one callback for a
// paid alias, one for an unpaid alias with an error code.
package cn.egame.terminal.paysdk;

public interface EgamePayListener {
    void paySuccess(String alias);

    void payFailed(String alias, int errorCode);
}
