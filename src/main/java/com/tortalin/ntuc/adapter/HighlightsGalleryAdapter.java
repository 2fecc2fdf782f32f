/*
 * Reuses NtucsNewsGalleryAdapter's gallery and, on tap, opens ArticleActivity under the title
 * "Highlights" at the tapped index.
 */
package com.tortalin.ntuc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tortalin.ntuc.ui.ArticleActivity;

public class HighlightsGalleryAdapter extends NtucsNewsGalleryAdapter {

	public static final String TITLE = "title";
	public HighlightsGalleryAdapter(Activity context, String key) {
		super(context, key);
	}

	/**
	 * The tap position is passed as "index" without the minus-one shift the list adapters use,
	 * together with galleryid and key.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		Intent intent = new Intent(context, ArticleActivity.class);
		Bundle bundle = new Bundle();						
		bundle.putInt("index", position);		
		bundle.putInt("g_id", galleryid);
		bundle.putString("articles_key", key);
		bundle.putString(TITLE, "Highlights");
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

}
