package com.tortalin.ntuc.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class ImageTools {

	// tints a copy of the drawable with the given colour
	public static Drawable colorDrawable(int color, Drawable drawable) {
		PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
		Drawable mDrawable = drawable.mutate();
		mDrawable.setColorFilter(color, mMode);
		return mDrawable;
	}
}
