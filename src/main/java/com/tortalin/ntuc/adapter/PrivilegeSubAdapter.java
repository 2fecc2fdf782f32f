/*
 * Lists the offers of a response; each row shows an HTML-rendered title and description, a
 * thumbnail and a more button, with alternating cloud images. Thumbnails come from an
 * APIThumbnailLoader keyed by art_ plus content_id. A cached entry is shown at once; otherwise the
 * loader fetches the image from the base URL plus the thumbnail path. Scroll state pauses the
 * loader while the list moves and resumes it at rest, and both the more button and a row click
 * open PrivilegeDetailActivity with the offer and the colour.
 */
package com.tortalin.ntuc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.api.data.APIThumbnailLoader;
import com.tortalin.ntuc.ui.PrivilegeDetailActivity;
import com.tortalin.ntuc.widget.TaggedImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivilegeSubAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private JSONObject mResponse;
	private JSONArray merArray = new JSONArray();
	private Activity mContext;
	private LayoutInflater inflater;
	private APIThumbnailLoader mThumbnailLoader;
	private int color;
	private float density;

	/**
	 * density is read once here and scales the 90-unit thumbnail size requested in getView.
	 */
	public PrivilegeSubAdapter(Activity context, JSONObject response, int _color) {
		mContext = context;
		mResponse = response;
		inflater = LayoutInflater.from(context);
		color = _color;
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		density = metrics.density;
		initData();
		mThumbnailLoader = createThumbnailLoader();
	}

	public JSONArray getData() {
		return merArray;
	}

	/**
	 * Appends each offer to merArray, so calling it again on the same response adds every offer a
	 * second time. A missing offers key or a bad entry stops the copy but keeps the offers already
	 * appended.
	 */
	public void initData() {
		try {
			JSONArray offerArray = mResponse.getJSONArray("offers");
			int length = offerArray.length();

			for (int i = 0; i < length; i++) {
				JSONObject hObject = offerArray.getJSONObject(i);
				merArray.put(hObject);
			}

		} catch (Exception e) {

		}
	}

	public void renewData(JSONObject voteObject) {

	}

	private APIThumbnailLoader createThumbnailLoader() {
		APIThumbnailLoader loader = new APIThumbnailLoader(mContext, this) {
			// Reports whether the image view still belongs to the row at position: true only when
			// the TaggedImageView's string id equals that offer's content_id. The cacheId argument
			// is not consulted, and a failed lookup compares against an empty string. Each image
			// view given to the loader must be a TaggedImageView, or the cast throws.
			@Override
			protected boolean isImageViewPositionId(ImageView iv,
					int position, String cacheId) {
				String cacheID = "";
				TaggedImageView imgv = (TaggedImageView) iv;
				try {
					cacheID = merArray.getJSONObject(position).getString(
							"content_id");
				} catch (Exception e) {

				}

				return cacheID.equals(imgv.getStringId());
			}

		};
		return loader;
	}

	public int getCount() {
		return merArray.length();
	}

	public Object getItem(int position) {
		JSONObject object = null;
		try {
			object = merArray.getJSONObject(position);
		} catch (Exception e) {
		}
		return object;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView != null && convertView.getTag() != null) {
			v = convertView;
		} else {
			v = newView(mContext, parent);
		}
		ViewHolder vHolder = (ViewHolder) v.getTag();

		try {
			final JSONObject object = merArray.getJSONObject(position);
			vHolder.privilege_title.setText(Html.fromHtml(object
					.getString("title")));
			vHolder.privilege_note.setText(Html.fromHtml(object
					.optString("description")));

			// The cache key and the view's string id share the content_id, which is what
			// isImageViewPositionId compares to tell whether a recycled view still shows this
			// offer.
			String thumnailCacheId = "art_" + object.getString("content_id");
			vHolder.privilege_thumb
					.setStringId(object.getString("content_id"));
			// optString returns an empty string when thumbnail is missing, so the null check never
			// trips and the empty case skips loading.
			String thumbString = object.optString("thumbnail");
			final String thumbUrl = mContext.getString(R.string.ntuc_base_url)
					+ thumbString;

			// The cache map holds a URI string per key, which is shown directly without a fetch.
			if (mThumbnailLoader.getCacheMap().containsKey(thumnailCacheId)) {
				vHolder.privilege_thumb.setImageURI(Uri.parse((String) mThumbnailLoader
						.getCacheMap().get(thumnailCacheId)));
			} else {
				if (thumbString != null && !thumbString.equalsIgnoreCase("")) {
					vHolder.privilege_thumb.setImageDrawable(null);
					// The image is cleared first so a recycled row does not show the previous
					// offer's image while this one loads. Example: at density 2.0 the requested
					// size is 180 by 180 pixels.
					mThumbnailLoader.loadThumbnail(position,
							vHolder.privilege_thumb, thumbUrl,
							thumnailCacheId, (int) (90 * density),
							(int) (90 * density));
				} else {
					vHolder.privilege_thumb.setImageDrawable(null);
				}
			}

			// The listener is replaced on each bind so it captures this row's offer, not the one
			// the recycled view showed before.
			vHolder.privilege_morebutton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							showDetail(object);
						}
					});

		} catch (Exception e) {

		}

		// This runs outside the try, so the alternation still applies when the row's JSON fails.
		// Even positions show cloud_view1, odd positions show cloud_view2, and INVISIBLE keeps the
		// hidden image's space.
		if (position % 2 == 0) {
			vHolder.cloud_view2.setVisibility(View.INVISIBLE);
			vHolder.cloud_view1.setVisibility(View.VISIBLE);
		} else {
			vHolder.cloud_view1.setVisibility(View.INVISIBLE);
			vHolder.cloud_view2.setVisibility(View.VISIBLE);
		}

		return v;
	}

	private void showDetail(JSONObject object) {
		Intent intent = new Intent(mContext, PrivilegeDetailActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("item", object.toString());
		bundle.putInt("color", color);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	public View newView(Context context, ViewGroup parent) {
		View v = inflater.inflate(R.layout.privilege_sublist_item, parent,
				false);
		findAndCacheViews(v);
		return v;
	}

	public static class ViewHolder {
		View divider;
		View line_divider;
		Button privilege_morebutton;
		com.tortalin.ntuc.widget.TaggedImageView privilege_thumb;
		TextView privilege_title;
		TextView privilege_note;
		ImageView cloud_view1;
		ImageView cloud_view2;
	}

	protected void findAndCacheViews(View view) {
		ViewHolder vHolder = new ViewHolder();
		vHolder.divider = view.findViewById(R.id.ntuc_divider);
		vHolder.line_divider = view.findViewById(R.id.line_divider);
		vHolder.privilege_morebutton = (Button) view
				.findViewById(R.id.privilege_morebutton);
		vHolder.privilege_thumb = (com.tortalin.ntuc.widget.TaggedImageView) view
				.findViewById(R.id.privilege_thumb);
		vHolder.privilege_title = (TextView) view
				.findViewById(R.id.privilege_title);
		vHolder.privilege_note = (TextView) view
				.findViewById(R.id.privilege_note);
		vHolder.cloud_view1 = (ImageView) view.findViewById(R.id.cloud_view1);
		vHolder.cloud_view2 = (ImageView) view.findViewById(R.id.cloud_view2);
		// These drawables are set once when the row is inflated, so recycled rows keep them
		// without rebinding.
		vHolder.cloud_view1.setImageDrawable(mContext.getResources()
				.getDrawable(R.drawable.cloud_orange));
		vHolder.cloud_view2.setImageDrawable(mContext.getResources()
				.getDrawable(R.drawable.cloud_orange));
		vHolder.line_divider.setBackgroundDrawable(mContext.getResources()
				.getDrawable(R.drawable.orange_line));
		view.setTag(vHolder);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolling and flinging both pause the loader; only returning to idle resumes it.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mThumbnailLoader.play();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mThumbnailLoader.pause();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mThumbnailLoader.pause();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// List row n maps to offer n - 1; an out-of-range index throws and is swallowed, so
			// the click does nothing.
			JSONObject object = merArray.getJSONObject(position - 1);
			showDetail(object);
		} catch (Exception e) {

		}
	}

}
