/*
 * Backs a paged merchant list, keeping loaded merchants and category colours from a JSON response
 * and appending later pages to them. initData reads the first response; setData appends each
 * further page. renewData swaps in an updated merchant by id. getCount adds one trailing "load
 * more" row while the host activity's page offset shows more pages remain. getItemViewType and
 * getView use that same count test to choose a load-more row or a merchant row. Taps either open
 * the detail screen with the whole list or ask the activity to load the next page. Several members
 * cast the context to MerchantsActivity, so the context must be one.
 */
package com.tortalin.ntuc.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.ui.DetailActivity;
import com.tortalin.ntuc.ui.MerchantsActivity;
import com.tortalin.ntuc.util.StringUtil;
import com.tortalin.ui.MerchantsScreen;
import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private MerchantsScreen  mContext;
	private LayoutInflater lf;
	
	/**
	 * Category-to-colour pairs, each with "cat" and "color" keys, used to tint the sub-category
	 * text.
	 */
	public JSONArray colorArray = new JSONArray();
	
	private JSONArray merArray = new JSONArray();
	private JSONObject mResponse;	
	private String mtag;
	
	/**
	 * Total merchant count reported by the server; drives whether the load-more row is shown.
	 */
	private int totalNUM;
	  	
			public MerchantsAdapter(MerchantsScreen context, JSONObject response, String tag)
	{
		
		
		mResponse = response;
		mContext = context;
		lf = LayoutInflater.from(context);
		mtag = tag;
		
		
		initData();
		
	}
	
	/**
	 * Appends the page's items to merArray and overwrites totalNUM. A missing key stops the append
	 * part-way, keeping any items already added.
	 */
	public void setData(JSONObject nresponse){
		
		
		
		try {
			totalNUM = nresponse.getInt("count");
			JSONArray nArray = nresponse.getJSONArray("items");
			final int nsize = nArray.length();
			
			for(int i=0;i<nsize;i++)
			{
				JSONObject item = nArray.getJSONObject(i);
				merArray.put(item);
			}
			
			
			
		} catch (Exception e) {
		}
		
	}
	
	
	public JSONArray getData(){
		
		
		return merArray;
		
	}
	
	
	/**
	 * Replaces colours, items and count from the constructor's response. If a key is missing, the
	 * fields read before it still change.
	 */
	public void initData()
	{
		try {
			
			
			colorArray = mResponse.getJSONArray("color");
			merArray = mResponse.getJSONArray("items");			
			totalNUM = mResponse.getInt("count");
			
			
		} catch (Exception e) {
		}

	}
	
	
	/**
	 * Finds the first loaded merchant whose "id" equals the vote object's id and replaces it in
	 * place. Nothing calls notifyDataSetChanged here.
	 */
	public void renewData(JSONObject voteObject){
		
		final int size = merArray.length();
		// a vote for no loaded merchant keeps the list as it is
		JSONArray cacheArry = merArray;
		
		try {
			
			boolean like = true;
			
			
			for(int i=0; i<size; i++){
			
				
				JSONObject nObject = merArray.getJSONObject(i);
				
				if(nObject.getInt("id") == voteObject.getInt("id")){
					
					merArray.put(i, voteObject);
					like = false;
					break;
				}
				
				
			}
			
			if(like){
				merArray = cacheArry;
			}
			
			
		} catch (Exception e) {

		}
		
	}
	
	
	@Override
	public int getCount() {
		
		int count = 0;
		// The host activity's current page offset; combined with totalNUM to decide whether more
		// pages remain.
		int offset = ((MerchantsActivity) mContext).offset;
		
			if(merArray.length()==0){
				
				count = 0;		
				
			}else{
				
				// one extra row for "load more" while pages remain
				if(offset < (totalNUM - 1) / 10){
					count = merArray.length() + 1;
				}
				else{
					count = merArray.length();
				}
			}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		
		JSONObject object = null;
		
		try {
			object = merArray.getJSONObject(position);
		} catch (Exception e) {
		}
		return object;
	}
	
	

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		int type;
		
		// Only the last position, and only when getCount includes the extra row, is type 1 (load
		// more).
		if((merArray.length() + 1) == getCount() && position == (getCount() - 1)){
			
			type = 1;
		}else{
			
			type = 0;
		}
		
		return type;
	}
	
	
	@Override
	public int getViewTypeCount() {
		
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Uses the same test as getItemViewType, so the row kind chosen here matches the type
		// reported for recycling.
		if(position == (getCount() - 1) && (merArray.length() + 1) == getCount()){
			
			Log.d("ADAPTER LENGTH", Integer.toString(getCount()) + "/" + Integer.toString(merArray.length()) + "/" + Integer.toString(position));
			
			if(convertView == null){
				
				TitleHolder titleHolder;
				
				titleHolder = new TitleHolder();
				
				convertView = lf.inflate( R.layout.load_more_item , null);
				
				titleHolder.more_View = (TextView) convertView.findViewById(R.id.load_more);
				
				convertView.setTag(titleHolder);
				
				
			}else{
				
				String className = convertView.getTag().getClass().getSimpleName();
				
				if(className.equals("TitleHolder")){
					
					// A reused load-more row needs no binding, since its text comes from the
					// layout.
					TitleHolder tag = (TitleHolder) convertView.getTag();
					
					
				}else{
					
					TitleHolder titleHolder;
					
					titleHolder = new TitleHolder();

					convertView = lf.inflate( R.layout.load_more_item , null);
					
					titleHolder.more_View = (TextView) convertView.findViewById(R.id.load_more);					
					
					convertView.setTag(titleHolder);
			
					
				}				
			}		
			
			
		}else{
			
			ViewHolder vHolder;
			
			if(convertView==null){
				vHolder = new ViewHolder();
				
				convertView = lf.inflate( R.layout.merchants_notitle_item , null);
				
				vHolder.field_value = (TextView) convertView.findViewById(R.id.field_value);
				vHolder.field_title = (TextView) convertView.findViewById(R.id.field_title);
				vHolder.field_sub_value = (TextView) convertView.findViewById(R.id.field_sub_value);
				
				vHolder.merchant_add = (TextView) convertView.findViewById(R.id.merchant_add);
				vHolder.distance = (TextView) convertView.findViewById(R.id.distance);		
				
				
				convertView.setTag(vHolder);
				
			}
			else{
				
				String className = convertView.getTag().getClass().getSimpleName();
				
				if(className.equals("ViewHolder")){
					vHolder = (ViewHolder) convertView.getTag();
				}
				else{
					// A recycled view whose tag is not ViewHolder is discarded and a new merchant
					// row is inflated in its place.
					vHolder = new ViewHolder();
					
					convertView = lf.inflate( R.layout.merchants_listitem , null);
					
					vHolder.field_value = (TextView) convertView.findViewById(R.id.field_value);
					vHolder.field_title = (TextView) convertView.findViewById(R.id.field_title);
					vHolder.field_sub_value = (TextView) convertView.findViewById(R.id.field_sub_value);
					
					vHolder.merchant_add = (TextView) convertView.findViewById(R.id.merchant_add);
					vHolder.distance = (TextView) convertView.findViewById(R.id.distance);		
					
					convertView.setTag(vHolder);
					
				}
			}
			
	
			try {
				
				JSONObject merObject = merArray.getJSONObject(position);
				
				String cat_title = merObject.getString("field_cat_value");
				
				final int colorsize = colorArray.length();
				
				// Defaults to the d_red colour. The loop has no break, so when several entries
				// match the category, the last one wins.
				int _color = mContext.getResources().getColor(R.color.d_red);
				for(int t=0;t<colorsize;t++){
					if(colorArray.getJSONObject(t).getString("cat").equalsIgnoreCase(cat_title))
					{
						_color = Color.parseColor(colorArray.getJSONObject(t).getString("color"));
					}
					
				}
				
				vHolder.field_sub_value.setTextColor(_color);
				vHolder.field_sub_value.setText(merObject.getString("field_sub_cat_value"));
				vHolder.field_value.setText(merObject.getString("title"));
				
				vHolder.field_title.setVisibility(View.INVISIBLE);
				
				StringBuffer addBuffer = new StringBuffer();
				
				addBuffer.append(merObject.getString("street"));
				addBuffer.append(" ");
				addBuffer.append(merObject.getString("postal_code"));
				
				vHolder.merchant_add.setText(addBuffer.toString());
				
				
				
				if(mContext.getApp().isLocated())
				{	
					String distanceText;
					
					if(merObject.has("distance"))
					{						
						distanceText = StringUtil.distanceFormat(merObject.getString("distance"));						
						vHolder.distance.setText(distanceText);
					
					}
					else
					{
						// Without a cached distance, it is computed from the merchant's
						// coordinates. Under 1000 metres it shows whole metres, e.g. 850.7 gives
						// "850metres". Otherwise it shows kilometres to two places, e.g. 2340
						// gives "2.34km".
						final double lat = merObject.getDouble("latitude");
						final double lng = merObject.getDouble("longitude");
						
						
						double distance = StringUtil.getDistanceUpate(lat, lng, mContext.getApp());
						
						if(distance<1000)
						{
								int _distance = (int) distance;
								distanceText = String.valueOf(_distance) + "metres";
							
						}
						else
						{
							DecimalFormat  df = new DecimalFormat("#.##");
							Double _distacne =  distance/1000;
							distanceText = df.format(_distacne) + "km";
							
						}
						
						
						vHolder.distance.setText(distanceText);
						// cached in km for later rows
						merObject.put("distance", String.valueOf(distance/1000));
				
					}

					
					
				}
				
				
			} catch (Exception e) {
			}
			
	
			
		}
		
		
		
		
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		// Adapter positions are taken as one below the list position. For example, list position 3
		// opens merchant index 2.
		int _position = position - 1;		
		
		if(getItemViewType(_position) == 0){
					
			FlurryAgent.onEvent("onMerchantSelected");
							
			Bundle bundle = new Bundle();
			
			// The detail screen gets the whole merchant list and colours as JSON text, plus the
			// index of the tapped item.
			bundle.putString("merchants", merArray.toString());
			
			bundle.putString("color", colorArray.toString());
			bundle.putInt("index", _position);
			bundle.putString("SUB_TAG", ((MerchantsActivity) mContext).subtag_cat);
			bundle.putString("TAG",((MerchantsActivity) mContext).tag_cat);
			
			Intent intent = new Intent( ( MerchantsActivity ) mContext ,DetailActivity.class);
			intent.putExtras(bundle);
			( ( MerchantsActivity ) mContext).startActivity(intent);
			
		}else if( getItemViewType( _position ) == 1 ){
			
			
			Log.d("show count", Integer.toString(getCount()) );
			
			((MerchantsActivity) mContext).loadMore();
			
					
		}
		
	}
	
	/**
	 * When the activity holds an offer id, opens the detail screen at index 0 with the current
	 * list, using the same bundle keys as a tap.
	 */
	public void checkQR()
	{
		
		if(((MerchantsActivity) mContext).offer_id!=null)
		{
			Bundle bundle = new Bundle();
			
			bundle.putString("merchants", merArray.toString());
			
			bundle.putString("color", colorArray.toString());
			bundle.putInt("index", 0);
			bundle.putString("SUB_TAG", ((MerchantsActivity) mContext).subtag_cat);
			bundle.putString("TAG",((MerchantsActivity) mContext).tag_cat);
			
			Intent intent = new Intent((MerchantsActivity) mContext,DetailActivity.class);
			intent.putExtras(bundle);
			((MerchantsActivity) mContext).startActivity(intent);
		}
	}
	
	
	/**
	 * Caches the merchant row's text views; field_title is always hidden during binding.
	 */
	private static class ViewHolder{
		
        TextView field_value;
        TextView field_sub_value;
        TextView field_title;
        
        
        TextView merchant_add; 
        TextView distance;      

      }
	
	
  /**
   * Marks and caches the load-more row; getView tells rows apart by this holder's class name.
   */
  private static class TitleHolder{
		
        TextView more_View;        
        
      }
	
		
	}
