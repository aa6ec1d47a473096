/*
 * Builds two alert dialogs with OK and cancel buttons: a plain confirmation and a points exchange
 * form. Each calls its callback only on OK; cancel just closes the dialog.
 */
package com.lanrivo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用的确认框和积分兑换框
 */
public class ShowDialog {

	/**
	 * Receives the OK click from show.
	 */
	public interface DialogCallback {
		void possitive();
	}

	/**
	 * Receives the trimmed text typed into the exchange dialog.
	 */
	public interface ExchangeCallback {
		void possitive(String num);
	}

	/**
	 * 确认框，点确定时回调
	 */
	public static void show(Context context, String msg, final DialogCallback callback) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.possitive();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 兑换框: 显示当前积分，输入兑换数量，点确定时回调输入的数量(可能为空)
	 */
	public static void showExchangeDailog(Context context, StringBuffer balance, final ExchangeCallback callback) {
		// Converts 16dp to pixels, for example 32 px at density 2.0. The bottom is left unpadded
		// so the dialog buttons follow directly.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, 0);
		TextView tvBalance = new TextView(context);
		// A null balance shows the label with nothing after it.
		tvBalance.setText("当前积分: " + (balance == null ? "" : balance.toString()));
		layout.addView(tvBalance);
		final EditText etNum = new EditText(context);
		// A plain number input type accepts only digits, so the callback gets a digit string or an
		// empty one.
		etNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		etNum.setHint("请输入兑换数量");
		layout.addView(etNum);
		new AlertDialog.Builder(context).setTitle("积分兑换").setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.possitive(etNum.getText().toString().trim());
					}
				}).setNegativeButton("取消", null).show();
	}
}
