// Stand-in for the payment SDK (cn.egame.terminal.paysdk.EgamePay), a billing stand-in: pay()
// always answers unpaid through payFailed. Only a test may set answerPaid to get paySuccess.
package cn.egame.terminal.paysdk;

import android.app.Activity;

public class EgamePay {
    public static final int UNPAID = -1;
    public static boolean answerPaid;

    public static void pay(Activity activity, String alias, EgamePayListener listener) {
        if (answerPaid) {
            listener.paySuccess(alias);
        } else {
            listener.payFailed(alias, UNPAID);
        }
    }
}
