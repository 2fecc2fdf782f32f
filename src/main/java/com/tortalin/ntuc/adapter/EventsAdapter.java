/*
 * Lists events from "events" with their title and description, and gates each event's questions
 * behind its security code. A code accepted once is stored in AppConfig preferences under the
 * event id, so later taps go straight to EventQuestionActivity and that row's button is hidden.
 * The row button and a list tap both lead to onEventClick, which either opens the questions or
 * shows an InputDialog asking for the code.
 */
package com.tortalin.ntuc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tortalin.ntuc.AppConfig;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.ui.EventQuestionActivity;
import com.tortalin.ntuc.widget.InputDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	private LayoutInflater lf;
	private Activity mContext;
	private JSONObject mResponse;
	private JSONArray eventArray = new JSONArray();
	
	/**
	 * Holds the accepted code for each event, stored under the event id as a string.
	 */
	AppConfig appConfig ;
	public static class ViewHolder {
		public TextView e_title;
		public TextView e_description;
		public Button eButton ;
	}

	public EventsAdapter(Activity activity, JSONObject response){
		mContext = activity;
		mResponse = response;
		
		lf = LayoutInflater.from(mContext);
		appConfig = AppConfig.getAppConfig(mContext);
		initData();
	}
	
	/**
	 * A missing "events" array leaves an empty list.
	 */
	private void initData(){
		try{
				
			eventArray = mResponse.getJSONArray("events");				
		}catch(Exception e){
			eventArray = new JSONArray();
		}
	}

	@Override
	public int getCount() {		
		return eventArray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject object = null;
		try{
			 object = eventArray.getJSONObject(position);
		}catch(Exception e){
			
		}
		return object;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		View v;
		if (convertView == null || convertView.getTag() == null) {					
			v = newView(parent);					
		} else {					
			v = convertView;			
		}

		ViewHolder vHolder = (ViewHolder)v.getTag();	
		
		try{
			final JSONObject object = eventArray.getJSONObject(position);
			
			bindView( vHolder, object );				
			// For example, event id 7 reads preference "7". The button stays visible unless the
			// stored code equals the event's current security_code, ignoring case, so a changed
			// code shows the button again.
			String sCode = appConfig.getPreferenceString(Integer.toString(object.getInt("id")));			
				
			if(sCode == null || !sCode.equalsIgnoreCase(object.getString("security_code"))){
				vHolder.eButton.setVisibility(View.VISIBLE);				
			}else{
				vHolder.eButton.setVisibility(View.INVISIBLE);	
			}
				// The listener is set again on every bind so that a recycled row opens the event
				// it now shows; object is final so the listener can capture it.
				vHolder.eButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onEventClick(object);						
					}
				});
			
		}catch(Exception e){
			
		}
		
		return v;
	}
	
	/**
	 * Opens the questions directly when the stored code matches; otherwise it asks for the code.
	 */
	private void onEventClick(final JSONObject object){
		try{
			final int id = object.getInt("id");
			final String s_code = object.getString("security_code");
			String sCode = appConfig.getPreferenceString(Integer.toString(id));
			
			if(sCode != null && sCode.equalsIgnoreCase(object.getString("security_code"))){
				//go to event question page
				showQuestions(object);
			}else{		
				//show dialog to get event code
				final InputDialog dialog = new InputDialog(mContext){

					// Closing the dialog does nothing extra here.
					@Override
					protected void handClose() {						
						
					}
					
				};				
						
				ArrayList<String> inputList = new ArrayList<String >();
				inputList.add("security code");
				dialog.initDialog(inputList, new View.OnClickListener(){
					public void onClick(View v) {
											
						// Each entered value is compared with the event code ignoring case; a
						// match saves it and opens the questions. The dialog is dismissed whether
						// or not a value matched.
						Hashtable<String, String> inpuString = dialog.getInputValues();
						
						Iterator<String> iterator = inpuString.keySet().iterator(); 
						
	                    while (iterator.hasNext()) {
	                      String value = inpuString.get(iterator.next());
						
	                      if(value.equalsIgnoreCase(s_code)){
	                    	  //save the code here and show questions page
	                    	  appConfig.setPreferenceString(Integer.toString(id), value);
	                    	  showQuestions(object);
	                      }
	                      
	                    }
                      
                      
						dialog.dismiss();
						
					}				
				},
				"Event code");
				
				
				dialog.show();
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * EventQuestionActivity receives the event as a JSON string under "event".
	 */
	private void showQuestions(JSONObject object){
		Intent intent = new Intent(mContext, EventQuestionActivity.class);					
		intent.putExtra("event", object.toString());
		mContext.startActivity(intent);
	}
	
	private View newView(ViewGroup parent) {
		View view = lf.inflate(R.layout.events_item, parent, false);	
		ViewHolder vHolder = new ViewHolder();	
		vHolder.e_title = (TextView)view.findViewById(R.id.e_title);
		vHolder.e_description = (TextView)view.findViewById(R.id.e_description);
		vHolder.eButton = (Button)view.findViewById(R.id.event_button);
		view.setTag(vHolder);
		return view;
	}
	
	public void bindView(ViewHolder vHolder, JSONObject object) { 	
		try{
			vHolder.e_title.setText(object.getString("title"));		
			vHolder.e_description.setText(object.getString("description"));
		}catch(Exception e){
			
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try{
			// Shifts the tap position down by one, so a tap at position 1 opens event 0.
			JSONObject object = eventArray.getJSONObject(position - 1);
			onEventClick(object);
		}catch(Exception e){
			
		}
		
	}
	
	

}
