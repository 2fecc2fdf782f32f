/*
 * Lists polls from the response's "polls" array as question rows; tapping one logs an analytics
 * event and opens PollVoteActivity with that poll's JSON. The constructor reads the array once
 * through initData, and renewData later swaps in an updated poll that has the same id. getView
 * reuses a row only when its tag is a ViewHolder. onItemClick reads the poll at position - 1, so
 * list position 1 maps to the first poll, as when one header row sits above the polls.
 */
package com.tortalin.ntuc.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.ui.PollVoteActivity;
import com.tortalin.ui.MerchantsScreen;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArchiveAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private MerchantsScreen mContext;
	private JSONObject mresponse;	
	private LayoutInflater lf;
	private JSONArray pollArray;
	
	private static class ViewHolder {		
		TextView question;
		
	}
	public ArchiveAdapter(MerchantsScreen context, JSONObject response) {
		mContext = context;
		mresponse = response;	
		lf = LayoutInflater.from(context);			
		initData();
	}
	/**
	 * Replaces in place every entry whose "id" equals the given poll's id. The first entry that
	 * fails to parse stops the scan. No notifyDataSetChanged call is made here, so the list only
	 * shows the change when it next redraws.
	 */
	public void renewData(JSONObject voteObject){
		int size = pollArray.length(); 
		for(int i = 0;i < size; i++){
			try{
				if(pollArray.getJSONObject(i).getInt("id") == voteObject.getInt("id")){					
					pollArray.put(i, voteObject);
				}
			}catch(Exception e){				
				break;
				
			}
		}
		
	}
	
	/**
	 * If "polls" is missing or is not an array, pollArray stays the empty array set just above, so
	 * getCount returns 0 instead of throwing.
	 */
	private void initData(){
		pollArray = new JSONArray();
		try {	
			pollArray = mresponse.getJSONArray("polls");			
		} catch (Exception e) {
			
		}
	}
	
	public int getCount() {		
		return pollArray.length();
	}

	public Object getItem(int position) {
		JSONObject object = null;
		try {
			object = pollArray.getJSONObject(position);			
		} catch (Exception e) {
			
		}
		return object;
	}

	public long getItemId(int position) {		
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder vHolder;
		if (convertView == null) {					
			vHolder = new ViewHolder();
			convertView = lf.inflate(R.layout.polls_listitem, null);					
			vHolder.question = (TextView) convertView.findViewById(R.id.question);				
			convertView.setTag(vHolder);
		} else {
			// A recycled row whose tag is some other class is not reused; a fresh row is inflated
			// and tagged instead.
			if(convertView.getTag().getClass().getSimpleName().equals("ViewHolder")){				
				vHolder = (ViewHolder)convertView.getTag();
			}else{					
				vHolder = new ViewHolder();
				convertView = lf.inflate(R.layout.polls_listitem, null);					
				vHolder.question = (TextView) convertView.findViewById(R.id.question);	
				convertView.setTag(vHolder);
			}					
		}
		
		try{
			JSONObject pollObject = pollArray.getJSONObject(position);
			vHolder.question.setText(pollObject.getString("question"));
		}catch(Exception e){
			
		}
		 
		
		return convertView;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			
		String data = null;
		// Shifts the tap position down by one, so a tap at position 1 opens poll 0.
		data = ((JSONObject)getItem(position - 1)).toString();	
		
		try {
			// Parses the string copy only for the analytics event; if "question" or "id" is
			// missing, the event is skipped but the vote screen still opens.
			JSONObject fObject = new JSONObject(data);
			Map<String, String> para = new HashMap<String, String>();
			para.put("poll question", fObject.getString("question"));
			para.put("id", Integer.toString(fObject.getInt("id")));
			FlurryAgent.onEvent("onPollSelected", para);
		} catch (Exception e) {

		}
		
		
		
		Bundle bundle = new Bundle();
		// PollVoteActivity receives the whole poll as a JSON string under "vote".
		bundle.putString("vote", data);
        Intent intent = new Intent(mContext, PollVoteActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
	}
}
