/*
 * Drives the detail screen for one item, which the activity keeps as the JSON object
 * currentObject: it shows an item by index, opens a map, dials the item's phone, opens its
 * website, likes it, and links to the merchants list. Most actions read the field they need from
 * currentObject and start an Intent; where that sits in a try block, an exception such as a
 * missing field is caught and the action does nothing. The like action builds a server URL and
 * hands it to VoteTaskController. The spinner methods show, hide or dismiss a single loading
 * dialog created in the constructor.
 */
package com.tortalin.ntuc.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tortalin.ntuc.NtucController;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.taskController.VoteTaskController;
import com.tortalin.ntuc.ui.DetailActivity;
import com.tortalin.ntuc.ui.Mapview;
import com.tortalin.ntuc.ui.MerchantsActivity;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.ntuc.util.StringUtil;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailController extends NtucController {

	/**
	 * Built once for each controller: hideSpinner keeps it for later use, while dismissSpinner
	 * closes it for good.
	 */
	private final ProgressDialog mDialogSpinner;

	private DetailActivity context;

	public DetailController(DetailActivity context) {
		this.context = context;
		mDialogSpinner = FunctionUtil.dialogProgressSpinner(context, "Loading",
				true);

	}

	@Override
	public void Refresh(String url) {
	}

	@Override
	public DetailActivity getContext() {
		return context;
	}

	@Override
	public void goHomepage() {
		FunctionUtil.goHome(context);
	}

	@Override
	public void showContent(String url) {
		// The url argument holds an item index, and text that is not a number falls back to 0.
		int _index = 0;
		try {
			_index = Integer.parseInt(url);
		} catch (Exception e) {

		}

		context.setContent(_index);

	}

	public void ShowMap() {
		// Wraps the one current item in a one-element array, so Mapview receives the "items" JSON
		// array in the same form that MerchantsListController sends for a whole list.
		JSONArray merArray = new JSONArray();
		merArray.put(context.currentObject);

		Bundle bundle = new Bundle();

		bundle.putString("items", merArray.toString());

		Intent intent = new Intent(getContext(), Mapview.class);
		intent.putExtras(bundle);
		getContext().startActivity(intent);

	}

	public void PhoneCall() {
		try {
			// Returns early for empty text or the literal "null", which is what org.json's
			// getString gives for a JSON null; a missing field throws and is caught below.
			String telString = context.currentObject.getString("field_phone_value");
			if (telString == null || telString.equalsIgnoreCase("")
					|| telString.equalsIgnoreCase("null"))
				return;
			
			// ACTION_DIAL needs a tel: URI and opens the dialer without placing the call, so
			// "61234567" becomes "tel:61234567".
			if (!telString.startsWith("tel:"))
				telString = "tel:" + telString;

			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse(telString));
			context.startActivity(intent);
		} catch (Exception e) {

		}

	}

	public void onLinkClick(JSONObject object) {
		// Passes the clicked object as JSON text, along with the current category tag and subtag,
		// to the merchants list screen.
		String data = object.toString();
		Bundle bundle = new Bundle();
		bundle.putString("item", data);
		bundle.putString("TAG", context.tag_cat);
		bundle.putString("SUB_TAG", context.subtag_cat);
		Intent intent = new Intent(context, MerchantsActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);

	}

	public void showWebContent() {
		try {

			String urlString = context.currentObject
					.getString("field_website_value");
			String url;
			if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
				url = "http://"
						+ context.currentObject.getString("field_website_value");
			} else {
				url = urlString;
			}
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			context.startActivity(intent);

		} catch (Exception e) {

		}

	}

	public void setLike() {
		// With no stored email, dialog 1 is shown in place of sending a like.
		if (context.getApp().emailADD == null) {

			context.showDialog(1);
		} else {
			try {

				// Builds the URL server_url/like?email=E&udid=U, adds &name=N only when a user
				// name is known, then adds &mid=<id>&flag=<0 or 1>. The email and name are
				// encoded, but the udid is appended as it is.
				StringBuffer urlBuffer = new StringBuffer();
				urlBuffer.append(context.getString(R.string.server_url));
				urlBuffer.append("/like?email=");
				urlBuffer.append(StringUtil.encode(context.getApp().emailADD));
				urlBuffer.append("&udid=");
				urlBuffer.append(context.getApp().udid);
				if (context.getApp().lstatus != null
						&& context.getApp().lstatus.u_name != null) {
					urlBuffer.append("&name=");
					urlBuffer.append(StringUtil.encode(context.getApp().lstatus.u_name));
				}
				urlBuffer.append("&mid=");
				urlBuffer.append(context.currentObject.getInt("id"));
				urlBuffer.append("&flag=");
				// Works as a toggle: a current user_like of 1 sends flag 0, and any other value
				// sends 1 and logs a Flurry "onLikeClick" event. That event has the type
				// "Directory" when tag_cat is "direct" and "Merchants" otherwise.
				int likeflag = context.currentObject.getInt("user_like");

				if (likeflag == 1) {
					urlBuffer.append(0);
				} else {
					HashMap<String, String> para = new HashMap<String, String>();
					String type;
					if (context.tag_cat != null
							&& context.tag_cat.equalsIgnoreCase("direct")) {
						type = "Directory";
					} else {
						type = "Merchants";

					}
					para.put("type", type);
					FlurryAgent.onEvent("onLikeClick", para);

					urlBuffer.append(1);
				}

				VoteTaskController taskController = new VoteTaskController(this);
				// If id or user_like is missing, an exception is thrown before the task starts, so
				// no request is sent.
				taskController.execute(urlBuffer.toString());

			} catch (Exception e) {

			}
		}

	}

	public void showSpinner(String message) {

		mDialogSpinner.setMessage(message);

		mDialogSpinner.show();

	}

	public void hideSpinner() {
		// Hides the dialog only while it is visible, and keeps it so showSpinner can display it
		// again.
		if (mDialogSpinner.isShowing())
			mDialogSpinner.hide();

	}

	public void dismissSpinner() {
		mDialogSpinner.dismiss();
	}

}
