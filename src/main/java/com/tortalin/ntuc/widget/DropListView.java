/*
 * The constructor builds a PopupWindow on the anchor's context and inflates the menu view, but
 * nothing appears until show() applies the size, focus and content and drops the window below the
 * anchor. A click on either row first dismisses the popup. Logout then broadcasts LOGOUT_ACTION
 * for whoever registered for it, and Settings opens SettingActivity.
 */
package com.tortalin.ntuc.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.ui.SettingActivity;

/**
 * Drop down menu of the account screen, under its "more" button: Logout and
 * Settings.
 */
public class DropListView {

	/**
	 * Action string of the logout broadcast; a receiver must filter on exactly this value.
	 */
	public static final String LOGOUT_ACTION = "com.tortalin.ntuc_logout";

	private View root;
	protected final PopupWindow window;
	protected final View anchor;
	private Context context;
	private View logout_l;
	private View setting_l;

	public DropListView(View anchor) {
		this.anchor = anchor;
		context = anchor.getContext();
		window = new PopupWindow(context);

		window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup closes it; this relies on setOutsideTouchable(true) in
				// show().
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});

		onCreateView();
	}

	protected void onCreateView() {
		root = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dropdownlist, null);
		logout_l = root.findViewById(R.id.logout_l);
		setting_l = root.findViewById(R.id.setting_l);

		logout_l.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// the account screen logs out and goes home
				context.sendBroadcast(new Intent(LOGOUT_ACTION));
			}
		});

		setting_l.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				context.startActivity(new Intent(context, SettingActivity.class));
			}
		});
	}

	public void dismiss() {
		window.dismiss();
	}

	public void show() {
		// PopupWindow needs a background drawable to be dismissed by outside touches and Back; an
		// empty BitmapDrawable adds nothing visible.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
		window.setAnimationStyle(R.style.Animations_PopDownMenu);
		window.showAsDropDown(anchor);
	}
}
