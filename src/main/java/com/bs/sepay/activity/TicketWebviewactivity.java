/*
 * Shows a web page in a full-screen WebView with JavaScript on, loading the URL passed as the
 * "ticketurl" extra. The back key walks the WebView's history and closes the screen only when no
 * earlier page remains.
 */
package com.bs.sepay.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bs.sepay.base.BaseActivity;

/**
 * 电子票据、支付页面
 */
public class TicketWebviewactivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String ticketurl = getIntent().getStringExtra("ticketurl");
		// Without the extra, the WebView stays blank.
		if (ticketurl != null) {
			webView.loadUrl(ticketurl);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
