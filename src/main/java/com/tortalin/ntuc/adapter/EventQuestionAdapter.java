/*
 * Shows the response's "questions" array as rows of question text; it has no click handling. The
 * constructor copies the entries one by one into its own array, and getView fills reused or newly
 * inflated rows through bindView.
 */
package com.tortalin.ntuc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortalin.ntuc.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventQuestionAdapter extends BaseAdapter {
	
	private LayoutInflater lf;
	private Activity mContext;
	private JSONObject mResponse;
	private JSONArray eventArray = new JSONArray();
	
	public static class ViewHolder {
		public TextView e_title;
	}

	public EventQuestionAdapter(Activity activity, JSONObject response){
		mContext = activity;
		mResponse = response;
		lf = LayoutInflater.from(mContext);
		initData();
	}
	
	/**
	 * If "questions" is missing the list stays empty; if an entry fails partway, the entries
	 * copied before it are kept.
	 */
	private void initData(){
		try{
			JSONArray tmpArray = mResponse.getJSONArray("questions");
			
			int size = tmpArray.length();
			for(int i = 0; i < size; i++){
				JSONObject object = tmpArray.getJSONObject(i);
				eventArray.put(object);
			}
		}catch(Exception e){
			
		}
	}

	@Override
	public int getCount() {		
		return eventArray.length();
	}

	@Override
	public Object getItem(int position) {
		
		try{
			return eventArray.getJSONObject(position);
		}catch(Exception e){
			
		}
		// Returns null for a position outside the array.
		return null;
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
			bindView( vHolder, eventArray.getJSONObject(position));
		}catch(Exception e){
			
		}
		
		return v;
	}
	
	private View newView(ViewGroup parent) {
		View view = lf.inflate(R.layout.question_item, parent, false);	
		ViewHolder vHolder = new ViewHolder();	
		vHolder.e_title = (TextView)view.findViewById(R.id.e_title);
		view.setTag(vHolder);
		return view;
	}
	
	/**
	 * If "question" is missing, setText is skipped, so a recycled row keeps its previous text.
	 */
	public void bindView(ViewHolder vHolder, JSONObject object) { 	
		try{
			vHolder.e_title.setText(object.getString("question"));	
		}catch(Exception e){
			
		}
		
	}
	
	

}
