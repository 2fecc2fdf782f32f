/*
 * Shows a web page in a title-less dialog and checks each navigation for the callback prefix.
 * onCreate builds the spinner before the WebView, because the WebView's client uses the spinner as
 * soon as loading starts. A callback url goes to complete, which parses its query with decodeUrl,
 * reports it once and closes the dialog. Other pages load normally, with the spinner shown while
 * they load.
 */
package com.tortalin.ntuc.social.twitter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tortalin.ntuc.R;
import com.facebook.android.Facebook;

import java.net.URLDecoder;

/**
 * Twitter sign-in page in a dialog. When Twitter sends the page to the
 * callback url, its query parameters (oauth_token, oauth_verifier) go to the
 * listener's onComplete.
 */
public class TDialog extends Dialog {
	private String mUrl;
	private Facebook.DialogListener mListener;
	private ProgressDialog mSpinner;
	private WebView mWebView;
	private FrameLayout mContent;
	/**
	 * Set by the first complete. The callback can reach both shouldOverrideUrlLoading and
	 * onPageStarted, and this keeps onComplete to one call.
	 */
	private boolean completed = false;

	public TDialog(Context context, String url, Facebook.DialogListener listener) {
		super(context);
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");

		// A back press or other cancel reaches the listener as onCancel. The success path closes
		// through dismiss, which does not fire this listener.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mListener.onCancel();
			}
		});

		mContent = new FrameLayout(getContext());
		mContent.setBackgroundResource(R.drawable.tdialog_bg);
		setUpWebView();
		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TwitterWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
		mContent.addView(mWebView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Closes the spinner first so it cannot stay on screen after the dialog, whichever path closed
	 * it.
	 */
	@Override
	public void dismiss() {
		if (mSpinner != null && mSpinner.isShowing())
			mSpinner.dismiss();
		super.dismiss();
	}

	private boolean isCallback(String url) {
		return url != null && url.startsWith(TwitterFeed.CALL_BACK_URL);
	}

	/**
	 * The flag is set before the listener runs, so a second callback during onComplete is ignored.
	 */
	private void complete(String url) {
		if (completed)
			return;
		completed = true;
		mListener.onComplete(decodeUrl(url));
		dismiss();
	}

	/**
	 * Keeps the text between '?' and any '#', splits it on '&' and then '=', and URL-decodes the
	 * name and the value. For example, "cb?oauth_token=a%20b&oauth_verifier=x#f" gives oauth_token
	 * "a b" and oauth_verifier "x". A url without '?' gives an empty Bundle. A pair such as "k="
	 * or "a=b=c" does not split into exactly two parts and is dropped, as is a pair that fails to
	 * decode.
	 */
	private static Bundle decodeUrl(String url) {
		Bundle params = new Bundle();
		int qindex = url.indexOf("?");
		if (qindex == -1)
			return params;
		String query = url.substring(qindex + 1);
		int hindex = query.indexOf("#");
		if (hindex != -1)
			query = query.substring(0, hindex);
		for (String parameter : query.split("&")) {
			String[] v = parameter.split("=");
			if (v.length == 2) {
				try {
					params.putString(URLDecoder.decode(v[0], "UTF-8"),
							URLDecoder.decode(v[1], "UTF-8"));
				} catch (Exception e) {
				}
			}
		}
		return params;
	}

	private class TwitterWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the callback url itself.
			if (isCallback(url)) {
				complete(url);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// a redirect to the callback may not pass shouldOverrideUrlLoading
			if (isCallback(url)) {
				// Stops the load so the callback page never appears.
				view.stopLoading();
				complete(url);
				return;
			}
			super.onPageStarted(view, url, favicon);
			if (isShowing())
				mSpinner.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mSpinner.isShowing())
				mSpinner.dismiss();
		}
	}
}
