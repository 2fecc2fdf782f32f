/*
 * Shows the merchants array of a response as rows of sub-category, offer or merchant title,
 * address and, when the app has a location, a distance. The distance comes from the merchant's
 * distance key if present. Otherwise it is computed from latitude and longitude and written back
 * into that merchant object, so merArray gains distances as rows are bound. A click sends the
 * whole merchants array, the tint colour and the chosen index to DetailActivity.
 */
package com.tortalin.ntuc.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.tortalin.ntuc.ui.PrivilegeMerchantsActivity;
import com.tortalin.ntuc.util.StringUtil;
import com.tortalin.ui.MerchantsScreen;
import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivilegeMerchantsAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private JSONObject mResponse;
	private JSONArray merArray = new JSONArray();
	private MerchantsScreen mContext;
	private LayoutInflater inflater;
	/**
	 * Text colour applied to each row's sub-category line and handed on to DetailActivity.
	 */
	private int color;

	public PrivilegeMerchantsAdapter(MerchantsScreen context,
			JSONObject response, int color) {
		mResponse = response;
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.color = color;
		initData();
	}

	/**
	 * If the response has no merchants array, merArray stays the empty array from its initializer
	 * and the list shows no rows.
	 */
	private void initData() {
		try {
			merArray = mResponse.getJSONArray("merchants");
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the live array, including any distance values getView has written into it.
	 */
	public JSONArray getData() {
		return merArray;
	}

	public int getCount() {
		return merArray.length();
	}

	public Object getItem(int position) {
		Object o = null;
		try {
			o = merArray.get(position);
		} catch (Exception e) {
		}
		return o;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView != null && convertView.getTag() != null) {
			v = convertView;
		} else {
			v = newView(mContext, parent);
		}
		ViewHolder vHolder = (ViewHolder) v.getTag();
		// a record without some key leaves no text of the row's last merchant
		vHolder.field_sub_value.setText("");
		vHolder.field_value.setText("");
		vHolder.merchant_add.setText("");
		vHolder.distance.setText("");

		try {

			JSONObject merObject = merArray.getJSONObject(position);
			merObject.optString("field_cat_value");
			vHolder.field_sub_value.setTextColor(color);
			vHolder.field_sub_value.setText(merObject
					.getString("field_sub_cat_value"));

			// offer_title wins over title when both keys exist.
			if (merObject.has("offer_title")) {
				vHolder.field_value.setText(merObject.getString("offer_title"));
			} else {
				vHolder.field_value.setText(merObject.getString("title"));
			}

			// The address is street and postal code joined by one space; if either key is missing
			// the call throws, leaving the address blank from the reset above.
			StringBuffer addBuffer = new StringBuffer();
			addBuffer.append(merObject.getString("street"));
			addBuffer.append(" ");
			addBuffer.append(merObject.getString("postal_code"));
			vHolder.merchant_add.setText(addBuffer.toString());

			if (mContext.getApp().isLocated()) {

				// A stored distance, whether from the response or written below on an earlier
				// bind, is shown through StringUtil.distanceFormat.
				if (merObject.has("distance")) {
					vHolder.distance.setText(StringUtil
							.distanceFormat(merObject.getString("distance")));
				} else {
					double lat = merObject.getDouble("latitude");
					double lng = merObject.getDouble("longitude");
					// A zero latitude or longitude counts as no position, so the distance text
					// stays empty.
					if (lat != 0 && lng != 0) {
						double distance = StringUtil.getDistanceUpate(lat, lng,
								mContext.getApp());
						String distanceText = "";
						// Example: 850.7 becomes 850metres by truncation, and 2345.6 becomes
						// 2.35km through the two-decimal format.
						if (distance < 1000) {
							int _distance = (int) distance;
							distanceText = _distance + "metres";
						} else {
							DecimalFormat format = new DecimalFormat("#.##");
							distanceText = format.format(distance / 1000)
									+ "km";
						}

						vHolder.distance.setText(distanceText);

						// Stored in kilometres as a string, so the next bind of this row takes the
						// has(distance) branch instead of recomputing.
						merObject.put("distance",
								Double.toString(distance / 1000));

					}
				}
			}

		} catch (Exception e) {
			Log.d("got distance exception", e.toString());
		}

		return v;
	}

	private View newView(Context context, ViewGroup parent) {
		View v = inflater.inflate(R.layout.merchants_notitle_item, null);
		findAndCacheViews(v);
		return v;
	}

	protected void findAndCacheViews(View view) {
		ViewHolder vHolder = new ViewHolder();
		vHolder.field_value = (TextView) view.findViewById(R.id.field_value);
		vHolder.field_title = (TextView) view.findViewById(R.id.field_title);
		vHolder.field_sub_value = (TextView) view
				.findViewById(R.id.field_sub_value);
		vHolder.merchant_add = (TextView) view.findViewById(R.id.merchant_add);
		vHolder.distance = (TextView) view.findViewById(R.id.distance);
		view.setTag(vHolder);
	}

	private static class ViewHolder {
		TextView field_value;
		TextView field_title;
		TextView field_sub_value;
		TextView merchant_add;
		TextView distance;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List row n maps to merchant n - 1; DetailActivity receives this index together with the
		// full serialized array rather than a single merchant.
		int index = position - 1;
		FlurryAgent.onEvent("onMerchantSelected");
		Bundle bundle = new Bundle();
		bundle.putString("merchants", merArray.toString());
		bundle.putInt("color", color);
		bundle.putInt("index", index);
		bundle.putString("SUB_TAG", "pou");
		bundle.putString("TAG", "merchants");
		// The cast requires the screen given to the constructor to be a
		// PrivilegeMerchantsActivity; any other MerchantsScreen throws ClassCastException here.
		Intent intent = new Intent((PrivilegeMerchantsActivity) mContext,
				DetailActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

}
