/*
 * Turns a highlights url into the key-to-urls map that NtucNewsTask expects, then runs that task.
 * Each list the task publishes is stored in the controller when it is non-empty. The activity is
 * then asked to redraw that key's gallery from the stored data.
 */
package com.tortalin.ntuc.taskController;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.article.Article;
import com.tortalin.ntuc.controller.HighlightsController;
import com.tortalin.ntuc.task.NtucNewsTask;
import com.tortalin.ntuc.ui.HighlightsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HighlightsTaskController {
	private final HighlightsController controller; 
	private final HighlightsActivity context;
	
	private boolean bg = false;
	
	public HighlightsTaskController(HighlightsController controller){
		this.controller = controller;
		context = controller.getContext(); 
	}
	
	public HighlightsTaskController(HighlightsController controller, boolean back){
		this.controller = controller;
		context = controller.getContext();
		this.bg = back;
	}
	
	public void excute(HashMap<String,String> para){
		
		HashMap<String,ArrayList<String>> paramMap = new HashMap<String,ArrayList<String>>();
		
		// Only the highlights key is carried over; any other entries in para are ignored.
		if(para.containsKey(HighlightsActivity.KEY_HIGHLIGHTS)){
			ArrayList<String> links = new ArrayList<String>();
			links.add(para.get(HighlightsActivity.KEY_HIGHLIGHTS));
			paramMap.put(HighlightsActivity.KEY_HIGHLIGHTS, links);
		}
		
		loadnews(paramMap);
	}
	
	private void loadnews(HashMap<String,ArrayList<String>> urls){
		if(!bg){
			controller.showSpinner(context.getString(R.string.load_string));
		}
		
		NtucNewsTask newstask = new NtucNewsTask(){
			@Override
			protected void setView(ArrayList<Article> result, String key) {
				// Called in background mode too, where the spinner was never shown.
				controller.hideSpinner();
				// keep the last list when the feed could not be read
				if(result != null && result.size() > 0){
					controller.setData(key,result);
				}
				// Called for empty results as well, so the gallery keeps showing earlier data when
				// there is some.
				context.setGalleryView(key);
			}
		};
		
		newstask.execute(urls);
	}
	
	// a single url is the highlights feed
	public void execute(String url) {
		HashMap<String,String> para = new HashMap<String,String>();
		para.put(HighlightsActivity.KEY_HIGHLIGHTS, url);
		excute(para);
	}
}
