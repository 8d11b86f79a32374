/*
 * Events an ad reports to its host: load start, errors, closing and page load completion.
 */
package com.iflytek.voiceads.callback;

import android.webkit.WebView;

public interface AdCallback {

    void onLoadStart();

    void onError(final int error, final String msg);

    void onAdClosed();

    void onPageFinished(WebView view, String url);
}
