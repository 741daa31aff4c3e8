/*
 * Hosts the layout's hk_webView with JavaScript enabled, loads the URLs passed to loadUrl and
 * reports each finished page load to onPageLoaded, which does nothing unless a subclass overrides
 * it.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornelix.sdk.app.R;

/**
 * Shows web pages (hk_webView); {@link #onPageLoaded(String)} is called each time a page has
 * loaded.
 */
public class WebViewFragment extends BaseFragment {

    private WebView mWebView;

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_web_view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (WebView) view.findViewById(R.id.hk_webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            // Forwards each finished load to onPageLoaded along with the URL that finished
            // loading.
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded(url);
            }
        });
    }

    /**
     * Works only after onViewCreated has run; before that, mWebView is null.
     */
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Called when a page has loaded.
     */
    public void onPageLoaded(String url) {
    }
}
