/*
 * Displays one article from a list in a WebView and lets the user step to neighbouring articles,
 * resize text, share, and play embedded videos. The list comes from ArticleManager under a key
 * passed in the intent extras, together with the starting index, and ArticleController renders the
 * article for an index string through showContent. Page script calls back through two bridge
 * objects, one for video playback and one for "load more", which are registered only on API 17 and
 * above. A broadcast receiver stores downloaded image details in imageinfo, exposed through
 * getCacheInfo, and reloads the page when the image belongs to the current article.
 */
package com.tortalin.ntuc.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.article.Article;
import com.tortalin.ntuc.article.ArticleManager;
import com.tortalin.ntuc.controller.ArticleController;
import com.tortalin.ntuc.widget.SocialDialog;
import com.tortalin.ui.NtucScreen;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ArticleActivity extends NtucScreen implements View.OnTouchListener{

	private static final String ACTIVITY_TAG = "Article_detail_Activity";
	
	public static final int DIALOG_PLAYER_MX = 0;
	public static final int DIALOG_FLASH = 2;
	
	/**
	 * These are inclusive bounds for the WebView default font size that fontSizePlus and
	 * fontSizeMinus enforce.
	 */
	private static int minsize = 10;
	private static int maxsize = 24;
	
	public ImageButton up_button,down_button,share_button;
	/**
	 * index is the position of the shown article in nArrayList, and fontSize is the current
	 * WebView default font size.
	 */
	private int index = 0,fontSize;

	/**
	 * This holds the index shown before the last up or down step, or -1 before any step.
	 */
	public int lastIndex = -1;
	/**
	 * This is the cached size of nArrayList, which stays 0 if loading the list failed.
	 */
	private int length =0;
	
	private MyWebChromeClient mChromeClient;
	private ArticleController controller;
	
	private LinearLayout font_controller;
	
	public int screenwidth,screenheight;
	
	private LayoutUpdateBroadCast layoutBroadCast;
	private IntentFilter layoutFilter;
	public ArrayList<Article> nArrayList = new ArrayList<Article>();
	
	private ArticleManager manager;
	


	public WebView carticle;
	
	public TextView ntitle_view,nptime_view;

	/**
	 * This maps a cache id to the image_path, image_width and image_height strings taken from
	 * image-download broadcasts.
	 */
	private final Hashtable<String,Hashtable<String,String>> imageinfo = new Hashtable<String,Hashtable<String,String>>();
	/**
	 * LoadMoreInterface sets this to true, and each up or down step resets it to false.
	 */
	public boolean loaamore = false;
	
	/**
	 * This is set from the g_id extra, and a value of 0 hides the share button.
	 */
	private int n_type = -1;

	
	/**
	 * This holds the video intent while the player suggestion dialog is open, so the Cancel button
	 * can still play it.
	 */
	private Intent tmpIntent = null;

	@SuppressLint({ "SetJavaScriptEnabled", "SetJavaScriptEnabled", "SetJavaScriptEnabled" })
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.article_page);
		up_button = (ImageButton) findViewById(R.id.u_button);
		down_button  = (ImageButton) findViewById(R.id.d_button);
		share_button  = (ImageButton) findViewById(R.id.share_button);
		
		ntitle_view = (TextView)findViewById(R.id.ntitle_view);
		nptime_view = (TextView)findViewById(R.id.nptime_view);
		
		carticle = (WebView) findViewById(R.id.article_content);
		
		initSettings();
		
		
		carticle.setWebViewClient(new VideoClient());
		
		mChromeClient = new MyWebChromeClient();
		
		carticle.setWebChromeClient(mChromeClient);
		// below API 17 page script could reach any bridge object by reflection
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			// Page script reaches these objects as VideoPlayer and Anchor.
			carticle.addJavascriptInterface(new VideoJavascriptInterface(), "VideoPlayer");
			carticle.addJavascriptInterface(new LoadMoreInterface(), "Anchor");
		}
		
        // The starting font size is whatever the WebView reports as its default, not a value
        // between minsize and maxsize chosen here.
        fontSize = carticle.getSettings().getDefaultFontSize();
		controller = new ArticleController(this);

        font_controller = (LinearLayout) findViewById(R.id.font_controller);
        
        DisplayMetrics displaymetrics = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics); 
        screenwidth = displaymetrics.widthPixels; 
        screenheight = displaymetrics.heightPixels;
        
        layoutBroadCast = new LayoutUpdateBroadCast();
        layoutFilter = new IntentFilter("tortalin.news.image_downloaded");
		registerReceiver(layoutBroadCast, layoutFilter);
		

		manager =  ArticleManager.getInstance();
		
		// initData needs manager to be assigned first, and it sets n_type, which the check below
		// reads.
		initData();
		  
		if(n_type == 0)
			share_button.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings({ "deprecation", "deprecation" })
	private void initSettings()
	{
		WebSettings webSettings = carticle.getSettings();
	    webSettings.setJavaScriptEnabled(true); 
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
	    
	    String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
	    webSettings.setAppCachePath(appCacheDir);
	    
	    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
	    
	    // 1024*1024*10 is 10,485,760 bytes, a 10 MB application cache.
	    webSettings.setAppCacheMaxSize(1024*1024*10);
	    
	    webSettings.setAllowFileAccess(true);
	    webSettings.setPluginsEnabled(true);
	    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	   
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	}
	
	private void updateLayout(Intent _intent)
	{
		try
		{
			// Hashtable rejects null keys and values, so a broadcast missing any of these four
			// extras throws before anything is stored, and the catch drops it silently.
			String cacheuri = _intent.getStringExtra("image_path");
			String iwidth   = _intent.getStringExtra("image_width");
			String iheight  = _intent.getStringExtra("image_height");
			String cacheid  = _intent.getStringExtra("cache_id");
			
			Hashtable<String,String> imageCache = new Hashtable<String,String>();
			
			imageCache.put("image_path", cacheuri);
			imageCache.put("image_width", iwidth);
			imageCache.put("image_height", iheight);
			imageinfo.put(cacheid, imageCache);
			
			
			
			// reload only when the downloaded image belongs to the current article
			if(cacheid.equalsIgnoreCase(nArrayList.get(index).generatePicid()))
				showContent(Integer.toString(index));
		
		}
		catch(Exception e)
		{
		}
	}
	
	public Hashtable<String,String> getCacheInfo(String _cacheid)
	{
		// An id that has not been downloaded yet yields null.
		return (imageinfo.containsKey(_cacheid)) ? imageinfo.get(_cacheid):null;
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			
			// OK opens a store search, while Cancel closes the dialog and plays the saved
			// tmpIntent anyway.
			case DIALOG_PLAYER_MX:
				dialog = new AlertDialog.Builder(this)
						.setTitle("Call")
						.setMessage("Default media player may can't play this video,Please download MXPlayer")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
		        public void onClick(DialogInterface dialog, int which) { 
		            Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setData(Uri.parse("market://search?q=MX Player")); 
		            startActivity(intent);
		        } })
						.setNeutralButton("Cancel", new DialogInterface.OnClickListener() { 

		        public void onClick(DialogInterface dialog, int which) { 
		        	dialog.cancel();
		        	playVideo(tmpIntent);
		        } } )
						.create();
				
		        break;
		    default: 
		    	// Any other id gets no dialog.
		    	dialog = null;
		}

		return dialog;
	}
	
	
	private void playVideo(Intent _intent)
	{
		try
		{
			// Failures such as no activity being able to handle the intent are swallowed.
			this.startActivity(_intent);
		}
		catch(Exception e)
		{
			
		}
	}
	
	@Override
	protected void onPause() {
		// The WebView is paused first so that page media and scripts stop along with the activity.
		carticle.onPause();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop(); 
		FlurryAgent.onEndSession(this);
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(layoutBroadCast);
		
	}
	
	private void initData()
	{
		Bundle extras  = getIntent().getExtras();
		// getInt returns 0 for a missing key, so a missing g_id makes n_type 0 and hides the share
		// button.
		index = extras.getInt("index");
		n_type = extras.getInt("g_id");
		
		if(extras.containsKey("title"))
		{
			Button aricleTitle = (Button) findViewById(R.id.article_title);
			aricleTitle.setText(extras.getString("title"));
		}
		
		
		try
		{
			// If this fails, nArrayList stays the empty list from its field initialiser and length
			// stays 0.
			String key = extras.getString("articles_key");
			nArrayList = manager.getArticles(key);
		    length = nArrayList.size();
		}
		catch(Exception e)
		{
			
		}
	}
	
	// set button view
	public void setButtonView()
	{
		// For example, with length 3, index 0 shows only down, index 2 shows only up and index 1
		// shows both, while a single article hides both.
		if(length > 1)
		{
			if(index == 0)
			{
				up_button.setVisibility(View.INVISIBLE);
				down_button.setVisibility(View.VISIBLE);
			}
			else if(index == length -1)
			{
				up_button.setVisibility(View.VISIBLE);
				down_button.setVisibility(View.INVISIBLE);
			}	
			else 
			{
				up_button.setVisibility(View.VISIBLE);
				down_button.setVisibility(View.VISIBLE);
			}		
		}
		else 
		{
			up_button.setVisibility(View.INVISIBLE);
			down_button.setVisibility(View.INVISIBLE);
		}
	}
	
	
	// flurry session tracking
	@Override
	protected void onStart() {
		super.onStart(); 
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	    
	    Map<String, String> flurryParameters = new HashMap<String, String>();
		flurryParameters.put("page", ACTIVITY_TAG);
		FlurryAgent.onEvent(ACTIVITY_TAG, flurryParameters);
		// The current index is rendered on every start, so returning to the activity redraws the
		// article.
		showContent(Integer.toString(index));
	
	}
	
	public void onUpClick(View view)
	{
		loaamore = false;

		// The article being left is recorded, then index steps back by one; setButtonView hides
		// the up button at index 0.
		lastIndex = index;
		index --;
		String _indexString = String.valueOf(index);
		showContent(_indexString);
	}

	public void onDownClick(View view)
	{
		loaamore =false;
		lastIndex = index;
		// The index steps forward by one; setButtonView hides the down button at the last index.
		index ++;
		String _indexString = String.valueOf(index);
		showContent(_indexString);
	}
	
	@Override
	public void onHomeClick(View view )
	{
		controller.goHomepage();
	}
	
	@Override 
	public void onRefreshClick(View view)
	{
		// This goes straight to the controller with the current index, just as showContent does.
		controller.showContent(Integer.toString(index));
	}
	
	
	@Override
	public void showContent(String path)
	{
		controller.showContent(path);
	}
	
	public void fontSizePlus(View view)
	{
		// For example, from a default of 16, seven presses reach 23 and the eighth reaches 24,
		// after which further presses do nothing.
		if(fontSize < maxsize)
		{
			fontSize ++;
			changeFontSize(fontSize);
		}
	}
	
	public void fontSizeMinus(View view)
	{
		if(fontSize > minsize)
			{
				fontSize --;
				changeFontSize(fontSize);
			}
	}

	public void newsShare(View view)
	{
		SocialDialog dialog = new SocialDialog(view,nArrayList.get(index).a_title,nArrayList.get(index).a_sharelink);
		dialog.show();
	}
	private void changeFontSize(int value)
	{
		final int _value = value;
		// The font-size change is posted to the UI thread because WebView settings must be changed
		// there.
		runOnUiThread(new Runnable() {
					public void run() {
							carticle.getSettings().setDefaultFontSize(_value);
					}
			});
	}
	
	final class MyWebChromeClient extends WebChromeClient
	{

		private View myView = null;
		private CustomViewCallback myCallback = null;
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Alerts are confirmed at once without showing a dialog, and returning true tells the
			// WebView that the alert was handled.
			result.confirm();
			
			return true;
		}
		
		@Override
		public void onShowCustomView(View view,  CustomViewCallback callback)
		{
			// If a custom view is already showing, a second request only dismisses it and returns
			// without showing the new one.
			if (myCallback != null)
			{
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}

			// The WebView is swapped out for the full-screen view in the same parent, and
			// onHideCustomView reverses the swap.
			ViewGroup parent = (ViewGroup) carticle.getParent();
			parent.removeView(carticle);
			parent.addView(view);
			myView = view;
			myCallback = callback;
			mChromeClient = this;
		}
		
		
		
		@Override
		public void onHideCustomView()
		{
			
			if (myView != null)
			{
				if (myCallback != null)
				{
					myCallback.onCustomViewHidden();
					myCallback = null;
				}
				
				ViewGroup parent = (ViewGroup) myView.getParent();
				parent.removeView(myView);
				parent.addView(carticle);
				myView = null;
			}
		}
		
		

	}

  	final class VideoClient extends WebViewClient 
	{
		public VideoClient()
		{
			super();
		}
 	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true cancels navigation to the load-more pseudo URL, while every other URL
			// takes the default behaviour.
			if(url.equalsIgnoreCase("com.tortalin.news_loadmore"))
				return true;
			else
				return super.shouldOverrideUrlLoading(view, url);
		}

	}
  	
  	final class VideoJavascriptInterface {

		@JavascriptInterface
		public void onPlayClick(String url)
		{
			if(url != null && !url.equalsIgnoreCase(""))
			{
				Intent intent =new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				String os_verion = android.os.Build.VERSION.SDK;
				if(url.contains("youtube"))
				{
					intent.setData(uri);
					playVideo(intent);
				}
				else 
				{
					int _os_version = Integer.valueOf(os_verion);
					intent.setDataAndType(uri, "video/*");
					// older platforms: suggest MX Player once before playing
					if(_os_version < android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						// The flag lives on the app object, so the suggestion dialog appears only
						// while it is unset, and the first request both shows the dialog and sets
						// it.
						if(app.media_request)
							playVideo(intent);
						else
						{
							tmpIntent = intent;
							app.media_request = true;
							showDialog(DIALOG_PLAYER_MX);
						}
					}
					else
						playVideo(intent);
				}
			}
		}

	}
  	
	final class LoadMoreInterface {

		@JavascriptInterface
		public void onLoadClick(String url)
		{
			// This re-renders the current index with loaamore true, and it is called from the
			// bridge thread.
			loaamore = true;
			showContent(Integer.toString(index));
		}

	}
	
	private class LayoutUpdateBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Every image-downloaded broadcast is passed to updateLayout while the activity is
			// registered.
			updateLayout(intent);
		}
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events unconsumed.
		return false;
	}	
	
	
}
