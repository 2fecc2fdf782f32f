/*
 * Lists resource entries, each with a title and a second line. On a click it either opens the
 * entry's url in a viewer or, when url is empty, asks ResourceDownloadService to fetch its
 * resource_path.
 */
package com.tortalin.ntuc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.service.ResourceDownloadService;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Activity  mContext;
	private LayoutInflater inflater;
	private JSONArray rArray;
	
	public ResourceAdapter (Activity context){
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		rArray = new JSONArray();
	}
	
	/**
	 * The given array replaces the current one as is; nothing here notifies the list of the
	 * change.
	 */
	public void setData(JSONArray array){
		rArray = array;
	}

	@Override
	public int getCount() {
		// A null array, as after setData(null), makes length() throw, and the count falls back to
		// 0.
		int i = 0;
		try {
			i = rArray.length();
		} catch (Exception e) {

		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		// Always null; getView and onItemClick read rows from rArray directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.resource_item, null);
			vHolder = new ViewHolder();
			vHolder.r_title = (TextView) convertView.findViewById(R.id.r_title);
			vHolder.r_ds = (TextView) convertView.findViewById(R.id.r_ds);
			convertView.setTag(vHolder);
		} else {
			// A recycled view is reused only if its tag's class is named ViewHolder; otherwise a
			// menu_item view is inflated and given a fresh holder.
			if (convertView.getTag().getClass().getSimpleName()
					.equals("ViewHolder")) {
				vHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.menu_item, null);
				vHolder = new ViewHolder();
				vHolder.r_title = (TextView) convertView
						.findViewById(R.id.r_title);
				vHolder.r_ds = (TextView) convertView.findViewById(R.id.r_ds);
				convertView.setTag(vHolder);
			}
		}

		try {
			JSONObject object = rArray.getJSONObject(position);

			vHolder.r_title.setText(object.getString("title"));
			// optString leaves the second line empty when title2 is missing, while a missing title
			// throws and the row keeps its earlier text.
			vHolder.r_ds.setText(object.optString("title2"));

		} catch (Exception e) {

		}

		return convertView;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Row n maps to entry n - 1. Both url and resource_path are read with getString, so an
			// entry lacking either key is only logged and nothing opens.
			JSONObject object = rArray.getJSONObject(position - 1);
			String url = object.getString("url");
			String r_path = object.getString("resource_path");
			if (url != null && !url.equalsIgnoreCase("")) {
				if (url.startsWith("www")){
					url = "http://" + url;
				}
				Uri uri = Uri.parse(url);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(mContext,
						ResourceDownloadService.class);
				intent.putExtra("url", r_path);
				mContext.startService(intent);
			}
		} catch (Exception e) {
			Log.d("check exception with video", e.toString());
		}
	}
	
	static class ViewHolder{
		TextView r_title;
		TextView r_ds;
	}

}
