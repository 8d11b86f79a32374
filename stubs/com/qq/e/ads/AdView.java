/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads): a banner view. No network: fetchAd shows a
 * plain box with the word "AD" of the banner size; every event is posted to the main looper.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	/** Error code for a missing app id or position id. */
	static final int ERROR_NO_ID = 1;

	private final AdSize size;
	private final String appId;
	private final String posId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String appId, String posId) {
		super(activity);
		this.size = size;
		this.appId = appId;
		this.posId = posId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void fetchAd(AdRequest request) {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onNoAd(ERROR_NO_ID);
					}
				}
			});
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				showAd();
				if (listener != null) {
					listener.onAdReceiv();
					listener.onAdExposure();
				}
			}
		});
	}

	private void showAd() {
		float density = getResources().getDisplayMetrics().density;
		TextView ad = placeholder(getContext(), Color.rgb(0x1E, 0x6F, 0xD9));
		ad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClicked();
				}
			}
		});
		removeAllViews();
		addView(ad, new LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));
	}

	/** The plain box an ad shows: the word "AD" in white on a solid colour. */
	static TextView placeholder(Context context, int color) {
		TextView ad = new TextView(context);
		ad.setText("AD");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(color);
		ad.setGravity(Gravity.CENTER);
		return ad;
	}
}
