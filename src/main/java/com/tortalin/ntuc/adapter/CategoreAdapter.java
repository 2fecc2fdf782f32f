/*
 * Flattens the response's "category" groups into one list of items, copying each group's title
 * into its items under "cat_title", and shows a header above the first item of each group.
 * initData builds listArray and then a section indexer from the group titles and item counts.
 * getView and onItemClick both ask that indexer which section a position belongs to. A tap opens
 * MerchantsActivity with the item JSON, the type string and a color found by matching the section
 * title against the response's "color" array. setData reruns the same build for a new response.
 */
package com.tortalin.ntuc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.ui.CategoriesActivity;
import com.tortalin.ntuc.ui.MerchantsActivity;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoreAdapter extends BaseAdapter implements SectionIndexer, AdapterView.OnItemClickListener {	
	private Activity mContext;
	private String type;

	private SectionIndexer mIndexer;
	private JSONArray dataArray = new JSONArray();
	/**
	 * Entries carry "cat" and "color" fields; onItemClick reads them to pick the color passed to
	 * the merchants screen.
	 */
	JSONArray colorArray = new JSONArray();
	
	private LayoutInflater lf;
	private JSONObject mResponse;
		
	/**
	 * Items from every group in order, so an index here equals a list position.
	 */
	private JSONArray listArray = new JSONArray();

	private static class ViewHolder {
		View header;
		TextView cat_title;
		TextView sub_cat_name;	
		ImageView divider;
		View line;
	}

	public CategoreAdapter (Activity context, JSONObject response, String type) {
		mResponse = response;			
		mContext = context;
		this.type  = type;
		lf = LayoutInflater.from(context);		
		initData();		
	}

	public void setData(JSONObject response){
		mResponse = response;
		initData();
	}
	
	/**
	 * Example: groups A with 2 items and B with 3 give 5 list entries, with sections [A, B] and
	 * counts [2, 3]. The put adds "cat_title" to the item objects inside the response itself. On
	 * any failure the indexer is cleared, and listArray keeps whatever it held or had built so
	 * far.
	 */
	public void initData(){
		try	{			
			dataArray = mResponse.getJSONArray("category");
			colorArray = mResponse.getJSONArray("color");
			int size = dataArray.length();			
			listArray = new JSONArray();	
			for(int i = 0; i < size; i++){
				JSONObject object = dataArray.getJSONObject(i);
				JSONArray items = object.getJSONArray("items");
				String cat_title = object.getString("title");
				int isize = items.length();
				for(int j = 0; j < isize; j++){
					JSONObject itemObject = items.getJSONObject(j);	
					itemObject.put("cat_title", cat_title);
					listArray.put(itemObject);
				}				
			}
			initIndexer();
		} catch (Exception e) {			
			updateIndexer(null, null);
		}
	}

	public int getCount() {
		return listArray.length();
	}

	public Object getItem(int position) {		
		Object o = null;
		try {				
			o = listArray.get(position);			
		} catch (Exception e) {
			
		}
		return o;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// A row without a tag has no ViewHolder, so a new one is built.
		if (convertView == null || convertView.getTag() == null) {					
			v = newView(mContext, parent);					
		} else {					
			v = convertView;						
		}

		ViewHolder vHolder = (ViewHolder)v.getTag();			

		try {
			// The header shows only on the first position of a section; with counts [2, 3] that is
			// positions 0 and 2. With no indexer both calls return -1, which never equals a real
			// position, so the header stays hidden.
			int section = getSectionForPosition(position);
			if(getPositionForSection(section) == position) {
				String title = (String) mIndexer.getSections()[section];					
				vHolder.header.setVisibility(View.VISIBLE);
				int _color = mContext.getResources().getColor(android.R.color.white);
				vHolder.cat_title.setText(title);
				vHolder.cat_title.setTextColor(_color);		
			} 	else {
				vHolder.header.setVisibility(View.GONE);
			}

			// Even rows get the cloud image and odd rows the tree image.
			if(position % 2 == 0) {
				vHolder.divider.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cloud_big_yellow));
			} 
			else {
				vHolder.divider.setImageDrawable(mContext.getResources().getDrawable(R.drawable.yellow_tree));
			}

			JSONObject itemObject = listArray.getJSONObject(position);
			// Row text is the title followed by the count in brackets, for example "Food (12)".
			String textString = itemObject.getString("title") + " (" + itemObject.getString("count") + ")";
			vHolder.sub_cat_name.setText(textString);
		} catch (Exception e) {
			
		}
		return v;
	}
	
	public View newView(Context context,ViewGroup parent) {
		View v = lf.inflate(R.layout.cat_listitem, parent, false);
		findAndCacheViews(v);
		return v;
	}
	
	protected void findAndCacheViews(View view) {
		// Create a view holder and attach it to the view.
		ViewHolder vHolder = new ViewHolder();
		vHolder.header = view.findViewById(R.id.merchant_divider);
		vHolder.cat_title=(TextView)view.findViewById(R.id.merchant_cat_title);
		vHolder.sub_cat_name=(TextView)view.findViewById(R.id.sub_cat_name);
		vHolder.divider = (ImageView)view.findViewById(R.id.divider_imageview);
		vHolder.line = view.findViewById(R.id.divider_lineview);	
		view.setTag(vHolder);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {		
		String data = null;
		// Shifts the tap position down by one, so a tap at position 1 opens item 0.
		data = ((JSONObject)getItem(position - 1)).toString();	
		
		Bundle bundle = new Bundle();
		bundle.putString("item", data);				
		// The same type string is sent under both "TAG" and "SUB_TAG".
		bundle.putString("TAG", type);
		bundle.putString("SUB_TAG", type);	
		try {
			// The color starts as white and is replaced on each case-insensitive match of "cat",
			// so the last match wins. If any lookup throws, no "color" extra is added.
			int section = getSectionForPosition(position - 1);
			String title = (String) mIndexer.getSections()[section];	
			int _color = mContext.getResources().getColor(android.R.color.white);
			int colorsize = colorArray.length();
			for(int t = 0; t < colorsize; t++){
				String catTitle = colorArray.getJSONObject(t).getString("cat");
				if(catTitle.equalsIgnoreCase(title)){
					 _color = Color.parseColor(colorArray.getJSONObject(t).getString("color"));	
				}
			}
			bundle.putInt("color", _color);
		} catch (Exception e) {			
		
		}		
		FlurryAgent.onEvent("Categores_Selected");
        // The context is cast to CategoriesActivity here, so a tap fails with a ClassCastException
        // if the adapter is built with any other activity.
        Intent intent = new Intent((CategoriesActivity)mContext, MerchantsActivity.class);
        intent.putExtras(bundle);
        ((CategoriesActivity)mContext).startActivity(intent);
	}

	/**
	 * A null for either argument clears the indexer; the three SectionIndexer methods below then
	 * return -1, or a single blank section.
	 */
	private void updateIndexer(String[] sections, int[] counts) {
		if(sections == null || counts == null) mIndexer = null;
		else mIndexer = new AdapterSectionIndexer(sections, counts);
	}
	
	/**
	 * Builds parallel arrays of group titles and item counts in group order, matching the order
	 * initData flattens the items.
	 */
	private void initIndexer() throws Exception {
		ArrayList<String> tmpTtiles = new ArrayList<String>();
		ArrayList<Integer> tmpCounts = new ArrayList<Integer>();
		if(dataArray != null && dataArray.length() > 0) {
			int size = dataArray.length();			
			for (int i = 0; i < size; i++) {
				JSONObject object = dataArray.getJSONObject(i);
				String title = object.getString("title");
				int count =   object.getJSONArray("items").length();
				tmpTtiles.add(title);
				tmpCounts.add(Integer.valueOf(count));
			}			
			String[] titles = new String[tmpTtiles.size()];
			int[] counts = new int[tmpTtiles.size()];
			for (int i = 0; i < tmpTtiles.size(); i++) {
				titles[i] = tmpTtiles.get(i);
				counts[i] = tmpCounts.get(i).intValue();
			}
			updateIndexer(titles, counts);
		}else {
			updateIndexer(null, null);
		}	
	}

	public int getSectionForPosition(int position) {
		return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}

	/**
	 * Without an indexer this returns one blank section rather than null or an empty array.
	 */
	public Object[] getSections() {
		return mIndexer == null ? new String[] { " " } : mIndexer.getSections();
	}

	public int getPositionForSection(int section) {
		return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
	}
}
