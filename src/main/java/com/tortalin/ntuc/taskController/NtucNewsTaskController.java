/*
 * Turns a flat map of news parameters into a map from key to a list of values and runs an
 * NtucNewsTask with it. For each result the task reports, the articles are stored on the
 * controller under that key and the activity rebuilds the gallery for the same key. The controller
 * and its activity are captured once at construction and shared by the task callback.
 */
package com.tortalin.ntuc.taskController;

import com.tortalin.ntuc.article.Article;
import com.tortalin.ntuc.controller.NtucNewsController;
import com.tortalin.ntuc.task.NtucNewsTask;
import com.tortalin.ntuc.ui.NtucNewsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class NtucNewsTaskController {
	private final NtucNewsController controller; 
	private final NtucNewsActivity context;
	
	private boolean bg = false;
	
	public NtucNewsTaskController(NtucNewsController controller){
		this.controller = controller;
		context = controller.getContext(); 
	}
	
	public NtucNewsTaskController(NtucNewsController controller, boolean back){
		this.controller = controller;
		context = controller.getContext();
		this.bg = back;
	}
	
	/**
	 * para must not be null. Only u1 with u2, t, v and r are copied; any other key is dropped.
	 * Example: {u1=a, u2=b, t=c, x=d} becomes {u=[a, b], t=[c]}.
	 */
	public void excute(HashMap<String,String> para){
		
		HashMap<String,ArrayList<String>> paramMap = new HashMap<String,ArrayList<String>>();
		
		// u1 and u2 are sent only as a pair, in that order, under the single key u; if either is
		// missing, neither is sent.
		if(para.containsKey("u1")&&para.containsKey("u2")){
			ArrayList<String> links = new ArrayList<String>();
			links.add(para.get("u1"));
			links.add(para.get("u2"));
			
			paramMap.put("u", links);
		}
		
		if(para.containsKey("t")){
			ArrayList<String> links = new ArrayList<String>();
			links.add(para.get("t"));
			paramMap.put("t", links);
		}
		
		if(para.containsKey("v")){
			ArrayList<String> links = new ArrayList<String>();
			links.add(para.get("v"));
			paramMap.put("v", links);
		}

		if(para.containsKey("r")){
			ArrayList<String> links = new ArrayList<String>();
			links.add(para.get("r"));
			paramMap.put("r", links);
		}
		// Runs even when no expected key was present, in which case the task receives an empty
		// map.
		loadnews(paramMap);
	}
	
	private void loadnews(HashMap<String,ArrayList<String>> urls){
		NtucNewsTask newstask = new NtucNewsTask(){
			@Override
			protected void setView(ArrayList<Article> result, String key) {
				// The data for the key is stored before the gallery for that key is rebuilt.
				controller.setData(key,result);
				context.setGalleryView(key);
			}
		};
		
		newstask.execute(urls);
	}
	
	public void execute(String url) {
		
	}
}
