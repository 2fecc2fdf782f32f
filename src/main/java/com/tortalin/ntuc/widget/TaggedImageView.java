/*
 * Extends ImageView to hold a string id that callers set and read back; it stays null until
 * setStringId is called.
 */
package com.tortalin.ntuc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TaggedImageView extends ImageView {
	private long mLongId = -1;
	private String mStringId = null;
	public TaggedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TaggedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TaggedImageView(Context context) {
		super(context);
	}
	

	public void setStringId (String id) {
		mStringId = id;
	}
	public String getStringId () {
		return mStringId;
	}
}
