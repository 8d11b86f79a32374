/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads): an interstitial ad. No network: the popup is
 * a cancelable Dialog holding a plain box with the word "AD"; every event is posted to the main
 * looper.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InterstitialAd {

	private final Activity activity;
	private final String appId;
	private final String posId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener listener;
	private Dialog dialog;

	public InterstitialAd(Activity activity, String appId, String posId) {
		this.activity = activity;
		this.appId = appId;
		this.posId = posId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		final boolean missingId = TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (missingId) {
					listener.onFail(AdView.ERROR_NO_ID);
				} else {
					listener.onAdReceive();
				}
			}
		});
	}

	public void showAsPopupWindown() {
		float density = activity.getResources().getDisplayMetrics().density;
		TextView ad = AdView.placeholder(activity, Color.rgb(0xD9, 0x5B, 0x1E));
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClicked();
				}
			}
		});
		dialog = new Dialog(activity);
		dialog.setCancelable(true);
		dialog.setContentView(ad, new ViewGroup.LayoutParams((int) (300 * density), (int) (250 * density)));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (listener != null) {
					listener.onBack();
				}
			}
		});
		dialog.show();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onExposure();
				}
			}
		});
	}

	public void closePopupWindow() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
