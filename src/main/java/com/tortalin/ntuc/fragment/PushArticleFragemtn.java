/*
 * Shows an article page in a WebView with JavaScript enabled, hides the up and down buttons of the
 * shared layout, and records the screen size in pixels. Page script talks back through two bridge
 * objects: VideoPlayer passes a URL to an activity that can view it, and Anchor raises the public
 * loaamore flag. fontSizePlus and fontSizeMinus move the WebView's default font size by one within
 * 10 to 24. The count starts from the size the WebView reported when the view was created.
 * JavaScript alerts are confirmed silently, and one marker URL is swallowed instead of loaded.
 */
package com.tortalin.ntuc.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortalin.ntuc.R;

import java.util.Hashtable;

public class PushArticleFragemtn extends Fragment implements LoaderManager.LoaderCallbacks<String> {
	public final static int DIALOG_FLASH = 2;

	private static final String ACTIVITY_TAG = "Article_detail_Activity";
	
	/**
	 * Inclusive bounds for fontSize; the plus and minus handlers stop at them.
	 */
	private static int minsize = 10;
	private static int maxsize = 24;
	public int screenwidth, screenheight;
	private LinearLayout font_controller;
	public ImageButton share_button;
	public TextView ntitle_view;
	public TextView nptime_view;
	public WebView carticle;
	
	private Hashtable<String,Hashtable<String,String>> imageinfo = new Hashtable<String, Hashtable<String,String>>();

	
	private int n_type = -1;
    private int fontSize;
    
	private Intent tmpIntent = null;
	
	/**
	 * Set to true only from page script through Anchor.onLoadClick; nothing here resets it.
	 */
	public boolean loaamore = false;
	
	private IntentFilter layoutFilter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.article_page, container, false);
		
		//initialize the resource from the layout
		root.findViewById(R.id.u_button).setVisibility(View.GONE);
		root.findViewById(R.id.d_button).setVisibility(View.GONE);
		
		share_button = (ImageButton)root.findViewById(R.id.share_button);
		ntitle_view = (TextView)root.findViewById(R.id.ntitle_view);
		nptime_view = (TextView)root.findViewById(R.id.nptime_view);
		carticle = (WebView)root.findViewById(R.id.article_content);
		carticle.getSettings().setJavaScriptEnabled(true);
		carticle.getSettings().setPluginsEnabled(true);
		carticle.setWebViewClient(new VideoClient());
		carticle.setWebChromeClient(new MyWebChromeClient());
		// below API 17 page script could reach any bridge object by reflection
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Page script reaches these as window.VideoPlayer and window.Anchor; where they are
			// not added, such calls from the page fail.
			carticle.addJavascriptInterface(new VideoJavascriptInterface(), "VideoPlayer");
			carticle.addJavascriptInterface(new LoadMoreInterface(), "Anchor");
		}
		
		// Seeds the counter from the WebView's own default, e.g. 16, so the first plus gives 17.
		fontSize = carticle.getSettings().getDefaultFontSize();
		
		font_controller = (LinearLayout) root.findViewById(R.id.font_controller);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenwidth = displaymetrics.widthPixels;
		screenheight = displaymetrics.heightPixels;
		
		return root;
	}

	@Override
	public Loader<String> onCreateLoader(int arg0, Bundle arg1) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<String> arg0, String data) {
		
	}

	@Override
	public void onLoaderReset(Loader<String> arg0) {
		
	}
	
	public void showContent(final String url){
	}
	
	
	/**
	 * Any launch failure, such as no installed app handling the intent, is swallowed and nothing
	 * is shown.
	 */
	private void playVideo(Intent intent){
		try {
			startActivity(intent);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Example: at 23 it moves to 24 and applies it; at 24 it does nothing. The View argument is
	 * not read.
	 */
	public void fontSizePlus(View view) {
		if (fontSize < maxsize) {
			fontSize++;
			changeFontSize(fontSize);
		}
	}

	public void fontSizeMinus(View view) {
		if (fontSize > minsize) {
			fontSize--;
			changeFontSize(fontSize);
		}
	}

	private void changeFontSize(final int value) {
		// WebView settings are changed on the UI thread; posting lets callers off that thread use
		// this.
		getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	carticle.getSettings().setDefaultFontSize(value); 
            }
		});
	}
	
	
	/**
	 *  Receive the event from webpage for playing the video
	 */
	final class VideoJavascriptInterface {
		@JavascriptInterface
		public void onPlayClick(final String url) {
			if(url != null && !url.equalsIgnoreCase("")){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				if(url.contains("youtube")){
					intent.setData(uri);
					playVideo(intent);
				}else{
					// Build.VERSION.SDK holds the API level as a string, so it is parsed here.
					int os_version = Integer.valueOf(Build.VERSION.SDK);
					intent.setDataAndType(uri, "video/*");
					if(os_version >= Build.VERSION_CODES.HONEYCOMB){
						playVideo(intent);
					}
				}
			}
		}
	}
	
	final class LoadMoreInterface {
		@JavascriptInterface
		public void onLoadClick(final String url) {
			// The url argument is not used; only the flag is set.
			loaamore = true;
		}
	}
	
	final class MyWebChromeClient extends WebChromeClient{
        /**
         * Confirming at once and returning true suppresses the alert dialog, so page script
         * continues without user input.
         */
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }
	}
	
	final class VideoClient extends WebViewClient{
		@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("video url",url);
			// Returning true for the load-more marker stops the WebView from navigating to it.
			// Other URLs get the default handling, which lets the WebView load them itself.
			if(url.equalsIgnoreCase("com.tortalin.news_loadmore")){
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
