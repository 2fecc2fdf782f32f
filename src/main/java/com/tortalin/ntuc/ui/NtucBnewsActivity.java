/*
 * Pages through articles passed as a JSON string in the "articles" extra, loading each entry's
 * "url" into a WebView, starting at the "index" extra. onStart loads the current index, and the up
 * and down clicks step it by one. setButtonView hides whichever button would step past either end.
 * Text size moves in steps of one between minsize and maxsize, and sharing offers the current
 * article's title and url.
 */
package com.tortalin.ntuc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.ntuc.widget.SocialDialog;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import org.json.JSONArray;

public class NtucBnewsActivity extends Activity {
	private static final String ACTIVITY_TAG = "Article_detail_Activity2";
	private static int  minsize = 10;
	private static int  maxsize = 24;
    public WebView carticle;
    private ProgressBar progress_bar; 
    public ImageButton up_button;
    public ImageButton down_button;
    public JSONArray nArrayList = new JSONArray();
    private int index = 0;
    public int lastIndex = -1;
    /**
     * Article count; it stays 0 if the extra fails to parse, which hides both navigation buttons.
     */
    private int length = 0;
    private int fontSize;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bnews_page);
		
		progress_bar = (ProgressBar)findViewById(R.id.webprogress_bar);
		up_button = (ImageButton)findViewById(R.id.u_button);
		down_button = (ImageButton)findViewById(R.id.d_button);
		
		carticle = (WebView)findViewById(R.id.article_content);
		carticle.getSettings().setJavaScriptEnabled(true);
	    carticle.getSettings().setPluginsEnabled(true);
		// Starts from the WebView's own default size, so the first press moves one step from
		// there.
		fontSize = carticle.getSettings().getDefaultFontSize();
	    carticle.setWebChromeClient(new AWebChromeClient());
        
        initData();
    }
    
    public class AWebChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			progress_bar.setProgress(newProgress);
	        // The bar hides only at 100 percent and reappears on any lower value, for example when
	        // the next article starts loading.
	        if (newProgress == 100) {
	            progress_bar.setVisibility(View.GONE);
	        } else {
	            progress_bar.setVisibility(View.VISIBLE);
	        }

		}	
    }
    
    private void initData(){
    	Intent startIntent = getIntent();
	    Bundle extras = startIntent.getExtras();
	    index = extras.getInt("index");
	    	    
	    try{
	    	nArrayList = new JSONArray(extras.getString("articles"));
	    	length = nArrayList.length();
	    }
	    catch (Exception e) {
		}   	    
    }
    
    /**
     * With three articles, index 0 shows only down, index 1 shows both and index 2 shows only up;
     * with one or none, both are hidden. The click handlers do no bounds checks, so these
     * visibilities are what keep index between 0 and length-1.
     */
    public void setButtonView()
    {
        if(length>1)
        {
        	if(index == 0)
        	{
        		up_button.setVisibility(View.INVISIBLE);
        		down_button.setVisibility(View.VISIBLE);
        	}
        	else if(index == (length-1))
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
    
    @Override
    protected void onStart() {
    	super.onStart();
        // Start session tracking
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        
        HashMap<String, String> flurryParameters = new HashMap<String, String>();
        
        flurryParameters.put("page", ACTIVITY_TAG);
        
        FlurryAgent.onEvent(ACTIVITY_TAG, flurryParameters);
        
    	// Runs on every start, so returning to the activity reloads the current article.
    	showContent(index);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    
	public void onUpClick(View v) {
		lastIndex = index;
		index--;	
		showContent(index);
	}

	public void onDownClick(View v) {
		lastIndex = index;
		index++;		
		showContent(index);
	}
    
    public void onHomeClick(View v){
     	FunctionUtil.goHome(this);
    }
    
    /**
     * The parameter shadows the index field. A missing entry or url is swallowed, and the page
     * stays as it was.
     */
    public void showContent(final int index){
    	setButtonView();
		runOnUiThread(new Runnable() {
			public void run() {    
				try{
					String url = nArrayList.getJSONObject(index).getString("url");
					carticle.loadUrl(url);
				}catch(Exception e){}				 
			}
		});
    }
    
	public void fontSizePlus(View v) 
	{
		// With the limit at 24, a size of 23 becomes 24 and later presses do nothing; a default
		// already above 24 is never raised.
		if(fontSize < maxsize)
		{
			fontSize++;	
		    changeFontSize(fontSize);
		}
	}

	public void fontSizeMinus(View v) 
	{
		if(fontSize > minsize)
		{
			fontSize--;
		    changeFontSize(fontSize);
		}
	}
	
	
	public void newsShare(View v)
	{
		// Shares the title and url of the article now shown; a JSON error skips the dialog.
		try{
			SocialDialog photoDialog = new SocialDialog(
				v,nArrayList.getJSONObject(index).getString("title"),nArrayList.getJSONObject(index).getString("url"));		
			photoDialog.show();
		}
		catch(Exception e){}
	}
	
	private void changeFontSize(final int value) 
	{
		runOnUiThread(new Runnable() {
			public void run() {    
				
				carticle.getSettings().setDefaultFontSize(value);
				
			}
		});
	}
}
