/*
 * Turns payment callbacks into messages for MainActivity.handler, which decides what each result
 * does. The message codes are 0 for a purchase, with the product index carried in obj, 1 for
 * failure, 2 for success and 3 for restore. Cancel sends no message and instead opens a fixed web
 * address through an ACTION_VIEW intent.
 */
package com.tc.gdx.towerdefense;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PlatformBridge implements PayCallback {
  @Override public final void onCancel() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://wapgame.189.cn"));
    MainActivity.activity.startActivity(intent);
  }

  @Override public final void onFailure() {
    MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(1));
  }

  @Override public final void onPurchase(int productIndex) {
    // The int is autoboxed into the message's obj field; arg1 and arg2 are not used.
    MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(0, productIndex));
  }

  @Override public final void onRestore() {
    MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(3));
  }

  @Override public final void onSuccess() {
    MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(2));
  }

  public Context context;

  public PlatformBridge(Context context) {
    this.context = context;
  }
}
