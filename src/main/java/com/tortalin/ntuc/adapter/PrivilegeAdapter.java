/*
 * Flattens a category response into one sectioned list of privilege rows. Each category's items
 * are copied into listArray, tagged with their category title, except items titled all and any
 * category titled all; per-category counts feed a section indexer. getView asks that indexer
 * whether a row opens a section, and if so shows a header coloured by matching the section title
 * against the color entries. A click sends the chosen item and the whole color array to
 * PrivilegeListActivity, and setData rebuilds everything from a new response.
 */
package com.tortalin.ntuc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.tortalin.ntuc.ui.PrivilegeListActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivilegeAdapter extends BaseAdapter implements SectionIndexer,
		AdapterView.OnItemClickListener {
	private JSONObject mResponse;
	private JSONArray dataArray = new JSONArray();
	/**
	 * Flat list of displayable items in category order; its length is the row count and equals the
	 * sum of the indexer's section counts.
	 */
	private JSONArray listArray = new JSONArray();
	/**
	 * Entries with a cat name and, after initData, a color hex string; read in getView for header
	 * colours and passed on with a click.
	 */
	private JSONArray colorArray = new JSONArray();
	private Activity mContext;
	private LayoutInflater inflater;
	/**
	 * Null when the response could not be parsed; each SectionIndexer method below checks for
	 * that.
	 */
	private SectionIndexer mIndexer;

	public PrivilegeAdapter(Activity context, JSONObject response) {
		mContext = context;
		mResponse = response;
		inflater = LayoutInflater.from(mContext);
		initData();
	}

	/**
	 * Rebuilds dataArray, colorArray, listArray and the indexer from mResponse. Items are only
	 * appended to listArray, so it must be empty first, as the field initializer and setData
	 * ensure. Any exception, such as a missing key, drops to the catch and leaves the indexer
	 * null, though listArray may keep items copied before the failure.
	 */
	private void initData() {
		try {
			dataArray = mResponse.getJSONArray("category");
			colorArray = mResponse.getJSONArray("color");
			int size = dataArray.length();

			for (int i = 0; i < size; i++) {
				JSONObject object = dataArray.getJSONObject(i);
				JSONArray items = object.getJSONArray("items");
				String cat_title = object.getString("title");

				int isize = items.length();
				for (int j = 0; j < isize; j++) {
					JSONObject itemObject = items.getJSONObject(j);
					if (!itemObject.getString("title").equalsIgnoreCase("all")
							&& !cat_title.equalsIgnoreCase("all")) {
						// The item object taken from the response is changed in place, so the
						// cat_title key also appears inside mResponse.
						itemObject.put("cat_title", cat_title);
						listArray.put(itemObject);
					}
				}
			}

			// Only the first four color entries are visited. An entry whose cat matches none of
			// the four names keeps the color it already had, and fewer than four entries makes
			// getJSONObject throw into the catch below.
			int csize = 4;
			for (int i = 0; i < csize; i++) {
				JSONObject object = colorArray.getJSONObject(i);
				if (object.getString("cat").equalsIgnoreCase("Work")) {
					object.put("color", "#CDDC4E");
				} else if (object.getString("cat").equalsIgnoreCase("Live")) {
					object.put("color", "#E28027");
				} else if (object.getString("cat").equalsIgnoreCase("Play")) {
					object.put("color", "#D64394");
				} else if (object.getString("cat").equalsIgnoreCase("BirthdayTreat")) {
					object.put("color", "#E2AB51");
				}

			}

			initIndexer();
		} catch (Exception e) {
			updateIndexer(null, null);
		}
	}

	/**
	 * listArray is replaced before initData because initData only appends; dataArray and
	 * colorArray are overwritten from the new response.
	 */
	public void setData(JSONObject response) {
		mResponse = response;
		listArray = new JSONArray();
		initData();
	}

	public int getCount() {
		return listArray.length();
	}

	/**
	 * Returns null for an out-of-range position instead of throwing.
	 */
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

	/**
	 * Binds one row: the header (title in brackets plus a tinted icon) appears only on the first
	 * row of each section, and every row shows the item title with its count, e.g. Gym (12).
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		int _color;
		if (convertView != null && convertView.getTag() != null) {
			v = convertView;
		} else {
			v = newView(mContext, parent);
		}
		ViewHolder vHolder = (ViewHolder) v.getTag();
		try {
			// With no indexer this is -1, and getPositionForSection(-1) is also -1, which never
			// equals a row position, so the header stays hidden.
			int section = getSectionForPosition(position);
			if (getPositionForSection(section) == position) {
				String title = (String) mIndexer.getSections()[section];
				vHolder.header.setVisibility(View.VISIBLE);

				int colorsize = colorArray.length();
				// Fallback colour when no color entry matches the section. Section titles are
				// lowercased in initIndexer, so the case-insensitive compare lets work match Work;
				// the loop does not stop at a match, so the last matching entry wins.
				_color = mContext.getResources().getColor(R.color.d_red);
				for (int t = 0; t < colorsize; t++) {
					String catTitle = colorArray.getJSONObject(t).getString(
							"cat");
					if (catTitle.equalsIgnoreCase(title)) {
						_color = Color.parseColor(colorArray.getJSONObject(t)
								.getString("color"));
					}
				}

				vHolder.pcat_title.setText("(" + title + ")");
				vHolder.pcat_title.setTextColor(_color);
				vHolder.pu_icon.setImageDrawable(colorDrawable(_color));
			} else {
				vHolder.header.setVisibility(View.GONE);
			}

			JSONObject itemObject = listArray.getJSONObject(position);
			String textString = itemObject.getString("title");
			int count = itemObject.getInt("count");
			vHolder.privilege_cat.setText(textString + " ("
					+ Integer.toString(count) + ")");
		} catch (Exception e) {
		}
		return v;
	}

	public View newView(Context context, ViewGroup parent) {
		View v = inflater.inflate(R.layout.privilege_listitem, parent, false);
		findAndCacheViews(v);
		return v;
	}

	protected void findAndCacheViews(View view) {
		ViewHolder vHolder = new ViewHolder();
		vHolder.header = view.findViewById(R.id.pc_title);
		vHolder.pcat_title = (TextView) view.findViewById(R.id.pcat_title);
		vHolder.pu_icon = (ImageView) view.findViewById(R.id.pu_icon);
		vHolder.privilege_cat = (TextView) view
				.findViewById(R.id.privilege_cat);
		view.setTag(vHolder);
	}

	public static class ViewHolder {
		public View header;
		public TextView pcat_title;
		public ImageView pu_icon;
		public TextView privilege_cat;
	}

	/**
	 * mutate() gives this drawable its own state, so the colour filter does not tint other
	 * navbar_icon drawables. SRC_ATOP paints the colour only over the icon's opaque pixels.
	 */
	private Drawable colorDrawable(int color) {
		PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
		Drawable mDrawable = mContext.getResources().getDrawable(
				R.drawable.navbar_icon);
		mDrawable = mDrawable.mutate();
		mDrawable.setColorFilter(color, mMode);
		return mDrawable;
	}

	private void updateIndexer(String[] sections, int[] counts) {

		if (sections != null && counts != null) {
			mIndexer = new AdapterSectionIndexer(sections, counts);
		} else {
			mIndexer = null;
		}

	}

	/**
	 * Builds one section per category not titled all, in dataArray order, with a lowercased title
	 * and a size equal to its item count minus the items titled all. Example: category Work with
	 * items All, Gym and Spa gives section work with count 3 - 1 = 2, matching the two rows
	 * initData put into listArray.
	 */
	private void initIndexer() throws Exception {

		ArrayList<String> tmpTtiles = new ArrayList<String>();
		ArrayList<Integer> tmpCounts = new ArrayList<Integer>();
		if (dataArray != null && dataArray.length() > 0) {
			int size = dataArray.length();

			for (int i = 0; i < size; i++) {
				JSONObject object = dataArray.getJSONObject(i);
				String title = object.getString("title").toLowerCase();
				int count = object.getJSONArray("items").length();
				// listArray leaves out the items titled all
				JSONArray items = object.getJSONArray("items");
				for (int j = 0; j < items.length(); j++) {
					if (items.getJSONObject(j).getString("title").equalsIgnoreCase("all")) {
						count--;
					}
				}

				if (!title.equalsIgnoreCase("all")) {
					tmpTtiles.add(title);
					tmpCounts.add(count);
				}
				
			}
			
			// If every category is titled all, the lists are empty and the indexer is built with
			// zero sections.
			String[] titles = new String[tmpTtiles.size()];
			int[] counts = new int[tmpTtiles.size()];
			
			for (int i=0; i <tmpTtiles.size(); i++){
				titles[i] = tmpTtiles.get(i);
				counts[i] = tmpCounts.get(i);
			}

			updateIndexer(titles, counts);
		} else {
			updateIndexer(null, null);
		}

	}

	@Override
	public int getSectionForPosition(int position) {
		return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		// Without an indexer, a one-element array holding a space is returned, so callers always
		// get at least one section.
		return mIndexer == null ? new String[] { " " } : mIndexer.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List row n maps to listArray entry n - 1. The item and the whole colorArray travel as
		// JSON strings in the extras item and color.
		JSONObject object = (JSONObject) getItem(position - 1);
		Intent intent = new Intent(mContext, PrivilegeListActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("item", object.toString());
		bundle.putString("color", colorArray.toString());
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

}
