/*
 * Android activity that starts the libGDX game and gives the game static hooks for dialogs and
 * payment. onCreate stores the activity and context in static fields and installs a PlatformBridge
 * as GameMain.sceneManager before initialize hands control to the game. The static dialog and
 * payment methods build on that stored activity, so they work only after onCreate has run. Each
 * dialog sends its two buttons to separate listener objects.
 */
package com.tc.gdx.towerdefense;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class MainActivity extends AndroidApplication {
	public static long[] intervals = {0,300,300,0};
	public static Context appContext;

	@Override
	public void onCreate(Bundle bundle) {
		Toast.makeText(this, "www.gameportal.example", Toast.LENGTH_LONG).show();
		super.onCreate(bundle);
		// The static helpers below read this field, so it is set before initialize starts the
		// game.
		activity = this;
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useGL20 = true;
		appContext = this;
		GameMain game = new GameMain();
		// The bridge is installed before initialize, so game code never sees this field unset once
		// the game is running.
		GameMain.sceneManager = new PlatformBridge(this);
		initialize(game, cfg);
	}

	@Override
	public void onBackPressed() {
		// 屏蔽手机返回键
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * setCancelable(false) blocks dismissal by back or an outside tap, so the dialog closes only
	 * through a button and one of its two listeners always runs.
	 */
	public static void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new ExitDialogListener());
		builder.setNegativeButton("取消", new ResumeDialogListener());
		builder.create().show();
	}

	public static void startPayment(String productId) {
		// The product id goes to the payment SDK unchanged; the result arrives through a new
		// PayListener.
		EgamePay.pay(activity, productId, new PayListener());
	}

	static MainActivity activity;

	public static void showRestartDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setMessage("确定重新开始?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new ActionDialogListener());
		builder.setNegativeButton("取消", new RestartDialogListener());
		builder.create().show();
	}

	public static void showChapterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setMessage("确定返回关卡选择?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new ConfirmDialogListener());
		builder.setNegativeButton("取消", new ReloadDialogListener());
		builder.create().show();
	}

	public static Handler handler = new MessageHandler();
}
