/*
 * Static helpers that the screens share, with no state beyond one constant. The folder methods all
 * resolve against getCacheRoot, so a folder made by createAppFolder or getResouceCacheFolder is
 * the one removeNewsCacheFolder deletes for the same name.
 */
package com.tortalin.ntuc.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.tortalin.ntuc.ui.MainMenuActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionUtil {

	// the app's own folder, created by the services with createAppFolder
	private static final String APP_FOLDER = "myntuc";

	/**
	 * The dialog is built but not shown; the caller must call show() and later dismiss it.
	 */
	public static ProgressDialog dialogProgressSpinner(Context context, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public static void goHome(Context context) {
		Intent intent = new Intent(context, MainMenuActivity.class);
		// CLEAR_TOP closes the activities above an existing MainMenuActivity in the task, so Back
		// does not return to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	// menu_value of AccountFragmentActivity: tab 0 LinkPoints, tab 1 Profile
	public static String generateAccountData() {
		JSONObject menu = new JSONObject();
		// Gives {"title":"Account","category":[{"f_title":"linkpoints"},{"f_title":"profile"}]}.
		// The catch stays empty because put fails only for null keys or non-finite numbers.
		try {
			menu.put("title", "Account");
			JSONArray category = new JSONArray();
			category.put(new JSONObject().put("f_title", "linkpoints"));
			category.put(new JSONObject().put("f_title", "profile"));
			menu.put("category", category);
		} catch (Exception e) {
		}
		return menu.toString();
	}

	public static void toastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void removeNewsCacheFolder(Context context, String name) {
		deleteFile(new File(getCacheRoot(context), name));
	}

	public static File createAppFolder(Context context, String name) {
		File folder = new File(getCacheRoot(context), name);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	public static File getResouceCacheFolder(Context context) {
		return createAppFolder(context, APP_FOLDER);
	}

	public static String getNetworkType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Gives the TelephonyManager NETWORK_TYPE_* code as decimal text, for example "0" when the
		// type is unknown.
		return Integer.toString(tm.getNetworkType());
	}

	// external cache when the card is there, else the internal one
	private static File getCacheRoot(Context context) {
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		return root;
	}

	private static void deleteFile(File file) {
		// Children are deleted first, because File.delete fails on a non-empty folder. A missing
		// path just makes delete return false.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		file.delete();
	}
}
