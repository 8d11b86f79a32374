/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads): banner fetch options. The stand-in keeps
 * them; it never refreshes and shows no close button.
 */
package com.qq.e.ads;

public class AdRequest {

	private int refresh;
	private boolean showCloseBtn;

	public void setRefresh(int refresh) {
		this.refresh = refresh;
	}

	public void setShowCloseBtn(boolean showCloseBtn) {
		this.showCloseBtn = showCloseBtn;
	}
}
