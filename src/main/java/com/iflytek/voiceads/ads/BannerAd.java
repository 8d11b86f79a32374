package com.iflytek.voiceads.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

/**
 * Wraps an AdView banner; appId, posId, activity and container must be set before load().
 */
public class BannerAd {

	/**
	 * Ad api id
	 */
	public String appId;
	/**
	 * Ad posid
	 */
	public String posId;
	/**
	 * Ad container
	 */
	public RelativeLayout container;

	public Activity activity;

	BannerListener listener;

	public interface BannerListener {
		/**
		 * notice receive ad
		 */
		void onReceived();

		/**
		 * notice clicked ad
		 */
		void onClicked();

		/**
		 * notice exposure ad
		 */
		void onExposure();

		/**
		 * failed to get ad, ad resource is not exist
		 */
		void onFailed();
	}

	public BannerAd(BannerListener listener){
		this.listener = listener;
	}

	public void load(){
		AdView adv = new AdView(activity, AdSize.BANNER, appId, posId);
		AdRequest adRequest = new AdRequest();
		// Refresh is set to 0 and the close button is hidden.
		adRequest.setRefresh(0);
		adRequest.setShowCloseBtn(false);
		adv.setAdListener(new BannerAdListener(this));
		
		// Without a container the ad view is built but never attached or fetched.
		if(container != null){
			addBannerView(adv);
			adv.fetchAd(adRequest);
		}
	}

	/**
	 * public method to add user-defined banner view
	 * addView add view to container
	 * @param adv
	 */
	public void addBannerView(ViewGroup adv) {
		if (container == null) {
			return;
		}
		// Replaces any previous banner, so the container holds only one ad view, centred.
		container.removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(adv, params);
	}
}
