package com.tortalin.ntuc.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.util.StringUtil;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Merchant rows of a list fragment (the fragment handles the clicks): the rows
 * of MerchantsAdapter plus a "load more" row while pages remain.
 */
public class MerchantsListAdapter extends BaseAdapter {

	private Activity mContext;
	private LayoutInflater lf;
	private App app;

	/**
	 * Entries of {cat, color}. A row whose field_cat_value matches a cat, ignoring case, takes
	 * that colour, and the last match wins.
	 */
	public JSONArray colorArray = new JSONArray();

	private JSONArray merArray = new JSONArray();
	private String mtag;

	/**
	 * totalNUM is the server's merchant count. offset is the zero-based page last loaded, and
	 * getCount counts ten merchants to a page.
	 */
	private int totalNUM;
	private int offset;

	public MerchantsListAdapter(Activity context, String tag) {
		mContext = context;
		lf = LayoutInflater.from(context);
		app = (App) context.getApplication();
		mtag = tag;
	}

	/**
	 * items is kept by reference, not copied, and getView writes cached distances into its
	 * objects.
	 */
	public void setData(JSONArray items, int count, int offset) {
		merArray = items;
		totalNUM = count;
		this.offset = offset;
	}

	public void setColorData(JSONArray color) {
		colorArray = color;
	}

	public JSONArray getData() {
		return merArray;
	}

	@Override
	public int getCount() {
		int count = 0;

		if (merArray.length() == 0) {
			count = 0;
		} else {
			// one extra row for "load more" while pages remain
			if (offset < (totalNUM - 1) / 10) {
				// With 25 merchants (totalNUM - 1) / 10 is 2, so offsets 0 and 1 get the extra row
				// and offset 2, the third page, does not.
				count = merArray.length() + 1;
			} else {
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

		// The load-more row is always the last one and exists only when getCount added it. Every
		// other row is a merchant.
		if ((merArray.length() + 1) == getCount() && position == (getCount() - 1)) {
			type = 1;
		} else {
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

		if (getItemViewType(position) == 1) {

			// Only a view already tagged as a load-more row is reused here. A merchant row is
			// inflated anew.
			if (convertView == null || !(convertView.getTag() instanceof TitleHolder)) {
				TitleHolder titleHolder = new TitleHolder();
				convertView = lf.inflate(R.layout.load_more_item, null);
				titleHolder.more_View = (TextView) convertView.findViewById(R.id.load_more);
				convertView.setTag(titleHolder);
			}

		} else {

			ViewHolder vHolder;

			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				vHolder = new ViewHolder();
				convertView = lf.inflate(R.layout.merchants_notitle_item, null);

				vHolder.field_value = (TextView) convertView.findViewById(R.id.field_value);
				vHolder.field_title = (TextView) convertView.findViewById(R.id.field_title);
				vHolder.field_sub_value = (TextView) convertView.findViewById(R.id.field_sub_value);
				vHolder.merchant_add = (TextView) convertView.findViewById(R.id.merchant_add);
				vHolder.distance = (TextView) convertView.findViewById(R.id.distance);

				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// a record without some key leaves no text of the row's last merchant
			vHolder.field_sub_value.setText("");
			vHolder.field_value.setText("");
			vHolder.merchant_add.setText("");
			vHolder.distance.setText("");

			try {
				JSONObject merObject = merArray.getJSONObject(position);

				String cat_title = merObject.getString("field_cat_value");

				final int colorsize = colorArray.length();

				// A category with no colour entry keeps d_red. An unparsable colour throws, and
				// the catch leaves the rest of the row as reset above.
				int _color = mContext.getResources().getColor(R.color.d_red);
				for (int t = 0; t < colorsize; t++) {
					if (colorArray.getJSONObject(t).getString("cat").equalsIgnoreCase(cat_title)) {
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

				// Without a location the distance view keeps the empty text set above.
				if (app.isLocated()) {
					String distanceText;

					// A distance from the server, or one cached below by an earlier bind, is
					// formatted by StringUtil.
					if (merObject.has("distance")) {
						distanceText = StringUtil.distanceFormat(merObject.getString("distance"));
						vHolder.distance.setText(distanceText);
					} else {
						final double lat = merObject.getDouble("latitude");
						final double lng = merObject.getDouble("longitude");

						double distance = StringUtil.getDistanceUpate(lat, lng, app);

						// Below 1000 m the metres are truncated, so 999.9 gives "999metres". Above
						// that, 1234.5 m gives "1.23km".
						if (distance < 1000) {
							int _distance = (int) distance;
							distanceText = String.valueOf(_distance) + "metres";
						} else {
							DecimalFormat df = new DecimalFormat("#.##");
							Double _distacne = distance / 1000;
							distanceText = df.format(_distacne) + "km";
						}

						vHolder.distance.setText(distanceText);
						// cached in km for later rows
						merObject.put("distance", String.valueOf(distance / 1000));
					}
				}

			} catch (Exception e) {
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView field_value;
		TextView field_sub_value;
		TextView field_title;

		TextView merchant_add;
		TextView distance;
	}

	private static class TitleHolder {
		TextView more_View;
	}
}
