/*
 * Shows one merchant at a time from a JSON array passed in the launching intent, and lets the user
 * step up and down through the list, call, open links or the website, like the merchant, and view
 * the map. initData loads the array, the colour settings, the start index and the category tags,
 * and inflateView binds the widgets. Each time the activity resumes, and after every up or down
 * step, the current index goes to the controller as a string. setContent then fills the widgets
 * for that index. Offer images arrive through a broadcast and are read from the application's
 * shared offer bitmap map.
 */
package com.tortalin.ntuc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.DetailController;
import com.tortalin.ntuc.service.ImageQueueService;
import com.tortalin.ntuc.util.StringUtil;
import com.tortalin.ui.NtucScreen;
import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mixare.MixView;

public class DetailActivity extends NtucScreen {

	/**
	 * Full merchant list from the intent extra "merchants"; renewData writes an updated entry back
	 * into it by matching id.
	 */
	public JSONArray merArray = new JSONArray();
	/**
	 * Optional per-category colours, each entry holding "cat" and "color" keys, used by
	 * setBasicView to tint the category link.
	 */
	private JSONArray colorArray = new JSONArray();
	/**
	 * Fallback link colour from an int "color" extra; 0 means none was given, so the d_red
	 * resource is used.
	 */
	private int color = 0;
	private static final String ACTIVITY_TAG = "Merchant_detail_Activity";
	/** The index. */
	private int index = 0;

	/**
	 * Cached merArray length, set once in initData and used by setButton to decide which arrows to
	 * show.
	 */
	private int length = 0;

	/**
	 * The merchant being shown; setContent replaces it, and renewData and the click handlers read
	 * or change it.
	 */
	public JSONObject currentObject = new JSONObject();
	private TextView merchant_title;
	private TextView add;

	private ImageButton like_button;

	private TextView add_status;

	private TextView field_value;

	private RelativeLayout field_value_layout;

	public RelativeLayout phone_bar;
	public RelativeLayout link_bar;
	public TextView link_tex;

	private DetailController controller;

	/**
	 * Sub-category tag from the "SUB_TAG" extra; the values "direct" and "pou" turn on the
	 * operating-hours line.
	 */
	public String subtag_cat = null;

	public ImageButton down_button;
	public ImageButton up_button;
	public RelativeLayout offer_layout;
	public TextView offer_field_value;
	public TextView offer_description;
	public ImageView offer_view;

	private RelativeLayout website_bar;
	public String tag_cat = null;
	private TextView distance_view;
	public ProgressBar web_progressBar;
	private Handler handler;
	private IntentFilter imageFilter;
	private ImageBroadCast iBroadCast;
	private Bitmap whitebg;
	private TextView op_h;

	private int lastIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_page);
		controller = getController();

		handler = new Handler();
		// The receiver stays registered until onDestroy, so offer images that finish downloading
		// while this screen exists refresh the offer view.
		imageFilter = new IntentFilter("tortalin.offer.downloaded");
		iBroadCast = new ImageBroadCast();
		registerReceiver(iBroadCast, imageFilter);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int width = displayMetrics.widthPixels;
		whitebg = Bitmap.createBitmap(width, 50, Bitmap.Config.ARGB_8888);

		inflateView();
		initData();

	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		HashMap<String, String> flurryParameters = new HashMap<String, String>();
		flurryParameters.put("page", ACTIVITY_TAG);
		FlurryAgent.onEvent(ACTIVITY_TAG, flurryParameters);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks for content at the current index again on every resume, not just on first start, so
		// returning to the screen redraws the merchant.
		String _indexString = String.valueOf(index);
		showContent(_indexString);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; leaving the receiver registered would
		// leak it with the destroyed activity.
		unregisterReceiver(iBroadCast);
		controller.dismissSpinner();
	}

	@Override
	public void showContent(String url) {
		controller.showContent(url);
	}

	/**
	 * Fills every widget for the merchant at _index. If the index is out of range, getJSONObject
	 * throws and the whole update is skipped quietly, leaving the previous merchant on screen. The
	 * offer panel is hidden first, then the arrows, the like, phone, website and category views,
	 * then the text details.
	 */
	public void setContent(int _index) {
		FlurryAgent.onEvent("onMerchantSelected");
		if (_index != index) {
			index = _index;
		}

		try {
			currentObject = merArray.getJSONObject(index);
			setOfferView();
			setButton();
			setBasicView();
			setDetailContent();
		} catch (Exception e) {
		}
	}

	private void setButton() {
		// With 3 merchants, index 0 shows only down, index 2 shows only up and index 1 shows both;
		// a single merchant shows neither. onUpClick and onDownClick rely on these hidden buttons
		// to keep index within 0..length-1.
		if (length > 1) {
			if (index == 0) {
				up_button.setVisibility(View.INVISIBLE);
				down_button.setVisibility(View.VISIBLE);
			} else if (index == (length - 1)) {
				up_button.setVisibility(View.VISIBLE);
				down_button.setVisibility(View.INVISIBLE);
			} else {
				up_button.setVisibility(View.VISIBLE);
				down_button.setVisibility(View.VISIBLE);
			}
		} else {
			up_button.setVisibility(View.INVISIBLE);
			down_button.setVisibility(View.INVISIBLE);
		}
	}

	private void setOfferView() {
		if (offer_layout.getVisibility() != View.GONE)
			offer_layout.setVisibility(View.GONE);
	}

	/**
	 * Sets the detail content.
	 */
	private void setDetailContent() {

		try {
			merchant_title.setText(currentObject.getString("title"));

			// The address line is street, a space, then postal code; a missing key throws and
			// skips every later step of this method.
			StringBuffer addBuffer = new StringBuffer();

			addBuffer.append(currentObject.getString("street"));
			addBuffer.append(" ");
			addBuffer.append(currentObject.getString("postal_code"));

			add.setText(addBuffer.toString());

			// A stored "distance" is taken to be in km as text, which is what the branch below
			// writes back after computing it.
			if (currentObject.has("distance")) {
				distance_view.setText(StringUtil.distanceFormat(currentObject
						.getString("distance")));
			} else {

				if (app.isLocated()) {
					double lat = currentObject.getDouble("latitude");
					double lng = currentObject.getDouble("longitude");
					// A coordinate of exactly 0 is treated as unknown, so no distance is shown for
					// that merchant.
					if (lat != 0 && lng != 0) {
						double distance = StringUtil.getDistanceUpate(lat, lng,
								app);

						String distanceText = "";
						// Distances are in metres here: 742.9 is truncated to "742metres", while
						// 1534.7 becomes "1.53km" and 2000 becomes "2km" because "#.##" drops
						// trailing zeros.
						if (distance < 1000) {
							int _distance = (int) distance;
							distanceText = _distance + "metres";
						} else {
							DecimalFormat twoDForm = new DecimalFormat("#.##");
							distanceText = twoDForm.format(distance / 1000)
									+ "km";
						}

						distance_view.setText(distanceText);
						// Caches the result in km on the object, so the next display of this
						// merchant takes the distanceFormat branch instead of recomputing.
						currentObject.put("distance",
								Double.toString(distance / 1000));

					}

				}

			}

			if (app.isLocated() && app.getAddress() != null)
				add_status.setText("Current Location: " + app.getAddress());
			else
				add_status.setText("Current Location: ");

			String fieldvalue = currentObject
					.optString("field_rewards_value");

			// Both an empty value and the literal text "null" count as no rewards value and hide
			// the row.
			if (fieldvalue != null && !fieldvalue.equalsIgnoreCase("null")
					&& !fieldvalue.equalsIgnoreCase("")) {
				field_value_layout.setVisibility(View.VISIBLE);
				field_value.setText(fieldvalue);
			} else
				field_value_layout.setVisibility(View.GONE);

			// Stays false unless the tag matches and hours text exists, so op_h is hidden for
			// every other merchant or category.
			boolean directoryType = false;
			if (subtag_cat != null) {
				if (subtag_cat.equalsIgnoreCase("direct")
						|| subtag_cat.equalsIgnoreCase("pou")) {
					String op_hString = currentObject
							.optString("operating_hours");

					if (op_hString != null
							&& !op_hString.equalsIgnoreCase("null")
							&& !op_hString.equalsIgnoreCase("")) {

						op_h.setVisibility(View.VISIBLE);
						op_h.setText("Operating hours: "
								+ Html.fromHtml(op_hString));
						directoryType = true;
					}
				}
			}

			if (!directoryType) {
				op_h.setVisibility(View.GONE);
			}

		} catch (Exception e) {
		}

	}

	public DetailController getController() {
		return new DetailController(this);
	}

	public void onMapClick(View view) {
		FlurryAgent.onEvent("onMapshowClick");
		controller.ShowMap();
	}

	/**
	 * Only changes the index and requests new content; the bound check comes from setButton hiding
	 * the up arrow at index 0.
	 */
	public void onUpClick(View view) {
		lastIndex = index;
		index--;
		String _indexString = String.valueOf(index);
		showContent(_indexString);
	}

	public void onDownClick(View view) {
		lastIndex = index;
		index++;
		String _indexString = String.valueOf(index);
		showContent(_indexString);
	}

	public void onPhoneClick(View view) {
		FlurryAgent.onEvent("onPhonecallClick");
		controller.PhoneCall();
	}

	public void onLinkClick(View view) {
		FlurryAgent.onEvent("onCategoreLinkClick");
		controller.onLinkClick(currentObject);
	}

	public void onWebsiteClick(View view) {
		controller.showWebContent();
	}

	public void onHomeClick(View view) {
		controller.goHomepage();
	}

	public void onLikeClick(View view) {
		controller.setLike();
	}

	@Override
	public void onRefreshClick(View view) {

	}

	/**
	 * Toggles the like flag locally: 1 becomes 0 and any other value becomes 1. It then copies the
	 * object into merArray at the first entry with the same id and broadcasts the updated JSON as
	 * "tortalin.ntuc.vote". A merArray entry that fails to parse stops the search, so the list
	 * copy may stay stale.
	 */
	public void renewData() {
		try {
			if (currentObject.getInt("user_like") == 1)
				currentObject.put("user_like", 0);
			else
				currentObject.put("user_like", 1);
		} catch (Exception e) {
		}

		int size = merArray.length();
		for (int i = 0; i < size; i++) {
			try {
				if (merArray.getJSONObject(i).getInt("id") == currentObject
						.getInt("id")) {
					merArray.put(i, currentObject);
					break;
				}
			} catch (Exception e) {
				break;
			}
		}

		Intent voteIntent = new Intent("tortalin.ntuc.vote");
		Bundle bundle = new Bundle();
		bundle.putString("vote", currentObject.toString());
		voteIntent.putExtras(bundle);
		sendBroadcast(voteIntent);

	}

	private void initData() {

		try {

			Bundle bundle = getIntent().getExtras();
			// A missing or unparsable "merchants" extra throws here and aborts the rest of
			// initData, leaving the empty defaults in place.
			merArray = new JSONArray(bundle.getString("merchants"));
			length = merArray.length();

			// The "color" extra can hold either a JSON array string or an int; when parsing it as
			// an array fails, it is read as an int instead.
			try {
				if (bundle.containsKey("color"))
					colorArray = new JSONArray(bundle.getString("color"));
			} catch (Exception e) {
				try {
					color = bundle.getInt("color");
				} catch (Exception e1) {
				}
			}
			index = bundle.getInt("index");
			currentObject = merArray.getJSONObject(index);

			subtag_cat = bundle.getString("SUB_TAG");
			tag_cat = bundle.getString("TAG");

		} catch (Exception e) {
		}

	}

	/**
	 * Inflate view.
	 */
	private void inflateView() {

		merchant_title = (TextView) findViewById(R.id.merchant_title);

		up_button = (ImageButton) findViewById(R.id.up_button);

		down_button = (ImageButton) findViewById(R.id.down_button);

		add = (TextView) findViewById(R.id.add);

		distance_view = (TextView) findViewById(R.id.distance_view);

		like_button = (ImageButton) findViewById(R.id.like_button);

		add_status = (TextView) findViewById(R.id.add_status);

		field_value = (TextView) findViewById(R.id.field_value);

		field_value_layout = (RelativeLayout) findViewById(R.id.field_value_layout);

		phone_bar = (RelativeLayout) findViewById(R.id.phone_bar);

		link_bar = (RelativeLayout) findViewById(R.id.link_bar);

		website_bar = (RelativeLayout) findViewById(R.id.website_bar);

		link_tex = (TextView) findViewById(R.id.link_text);

		offer_field_value = (TextView) findViewById(R.id.offer_field_value);
		offer_description = (TextView) findViewById(R.id.offer_description);
		offer_layout = (RelativeLayout) findViewById(R.id.offer_layout);
		offer_view = (ImageView) findViewById(R.id.offer_view);
		web_progressBar = (ProgressBar) findViewById(R.id.web_progressBar);

		op_h = (TextView) findViewById(R.id.op_hours);

	}

	/**
	 * Applies the same like-button rule as setBasicView, but on its own, for callers that only
	 * need the button refreshed after a like change.
	 */
	public void setLikeButton() {

		try {
			if (currentObject.getInt("user_like") == 1)
				like_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.like_pressed_button));
			else
				like_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.like_button));

		} catch (Exception e) {
		}
	}

	private void setBasicView() {
		try {
			if (currentObject.getInt("user_like") == 1)
				like_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.like_pressed_button));
			else
				like_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.like_button));

		} catch (Exception e) {
		}

		// The phone bar is shown only for a non-empty value other than the text "null"; a missing
		// key leaves its visibility unchanged.
		try {
			String telString = currentObject.getString("field_phone_value");
			if (telString != null && !telString.equalsIgnoreCase("")
					&& !telString.equalsIgnoreCase("null")) {

				phone_bar.setVisibility(View.VISIBLE);
			} else
				phone_bar.setVisibility(View.GONE);

		} catch (Exception e) {
		}

		try {

			if (TextUtils.isEmpty(currentObject
					.getString("field_website_value"))) {
				website_bar.setVisibility(View.GONE);
			} else {
				website_bar.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			// A missing website key hides the bar rather than keeping the previous merchant's
			// state.
			website_bar.setVisibility(View.GONE);
		}

		try {
			String cat_title = currentObject.getString("field_cat_value");
			int colorsize = colorArray.length();
			int _color = getResources().getColor(R.color.d_red);
			// Colour priority: a matching colorArray entry overrides the int colour, which
			// overrides d_red. The loop does not break, so the last matching entry wins.
			if (color != 0)
				_color = color;
			for (int t = 0; t < colorsize; t++) {
				String catTitle = colorArray.getJSONObject(t).getString("cat");
				if (catTitle.equalsIgnoreCase(cat_title)) {
					_color = Color.parseColor(colorArray.getJSONObject(t)
							.getString("color"));
				}
			}
			link_tex.setTextColor(_color);

			link_bar.setVisibility(View.VISIBLE);
			// The category bar is shown first and then hidden again unless a non-blank
			// sub-category exists. An exception earlier in this block, such as a missing
			// "field_cat_value", skips this step and leaves the bar as it was.
			if (currentObject.has("field_sub_cat_value")
					&& !currentObject.getString("field_sub_cat_value").trim()
							.equalsIgnoreCase(""))
				link_tex.setText(currentObject.getString("field_sub_cat_value"));
			else
				link_bar.setVisibility(View.GONE);

		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the UI thread through handler. It shows the cached bitmap for the current merchant's
	 * offer_id if one has arrived, and then hides the spinner. When the key is absent it does
	 * nothing and waits for the next broadcast.
	 */
	private Runnable offerRunnable = new Runnable() {

		@Override
		public void run() {
			try {

				int c_id = currentObject.getInt("offer_id");
				if (app.offerHashMap.containsKey(c_id)) {
					offer_view.setImageBitmap(app.offerHashMap.get(c_id));

					if (web_progressBar.getVisibility() != View.INVISIBLE)
						web_progressBar.setVisibility(View.INVISIBLE);
				}

			} catch (Exception e) {
			}
		}
	};

	private class ImageBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				setOfferImage();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Posting to handler moves the view update off the receiver callback and onto the thread that
	 * created the handler in onCreate.
	 */
	private void setOfferImage() {
		handler.post(offerRunnable);
	}

	/**
	 * Id 1 builds a registration prompt whose OK button only dismisses it; any other id returns
	 * null, so no dialog is shown.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// prepare AlertDialog
		switch (id) {
		case 1:

			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.ask_register))
					.setMessage(getString(R.string.register_mes))
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();

			return dialog;
		default:
			return dialog;
		}
	}

	/**
	 * Turning to landscape opens the AR view for the current merchant.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape opens the AR view with a one-element merchant array holding just the current
		// merchant, the colour array and a "detail" flag.
		if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			Intent intent = new Intent(this, MixView.class);
			Bundle bundle = new Bundle();
			JSONArray arArray = new JSONArray();
			arArray.put(currentObject);
			bundle.putString("merchants", arArray.toString());
			bundle.putString("color", colorArray.toString());
			bundle.putBoolean("detail", true);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Leaving with Back stops the image download service and empties the shared offer
			// bitmaps, so they are not kept after this screen.
			Intent intent = new Intent(this, ImageQueueService.class);
			stopService(intent);
			app.offerHashMap.clear();

		}

		return super.onKeyDown(keyCode, event);
	}

}
