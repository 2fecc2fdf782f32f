/*
 * Shows one web page named by the launching intent's extras in a WebView with JavaScript on, and
 * puts the "title" extra above it. onCreate must find the views before it calls initData, because
 * initData writes to titleView and webView. AWebChromeClient passes page progress to the progress
 * bar.
 */
package com.tortalin.ntuc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortalin.ntuc.R;

/**
 * Shows a web page inside the app: extras "title" and "url".
 */
public class WebActivity extends Activity {
	private WebView webView;
	private ProgressBar progress_bar;
	private TextView titleView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);

		titleView = (TextView) findViewById(R.id.actiontitle_view);
		progress_bar = (ProgressBar) findViewById(R.id.webprogress_bar);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// follow the links inside this page
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new AWebChromeClient());

		initData();
	}

	public class AWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			progress_bar.setProgress(newProgress);
			// The bar hides only at exactly 100, and shows again as soon as a later load reports
			// less.
			if (newProgress == 100) {
				progress_bar.setVisibility(View.GONE);
			} else {
				progress_bar.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initData() {
		Bundle extras = getIntent().getExtras();
		// Without extras, the title and page stay as the layout left them. A missing "url" still
		// sets the title but loads nothing.
		if (extras == null)
			return;
		titleView.setText(extras.getString("title"));
		String url = extras.getString("url");
		if (url != null)
			webView.loadUrl(url);
	}
}
