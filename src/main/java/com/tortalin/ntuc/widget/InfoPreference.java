/*
 * Shows a preference as only its title, in small gray centered text inside a padded vertical
 * LinearLayout, and it ignores click listeners. One TextView is shared between setTitle and
 * onCreateView. Whichever of them runs first creates it, and later title changes update it in
 * place. getView returns the layout cached in mLayout once one has been built with the text view
 * in it. It never uses the convertView it is given.
 */
package com.tortalin.ntuc.widget;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InfoPreference extends Preference {

	private LinearLayout mLayout;
	private TextView	mTextView;
	
	private Button mButton;
	
	public InfoPreference(Context context) {
		super(context);
	}
	
	public InfoPreference(Context context, AttributeSet attrs) {
		super (context, attrs);
	}
	
	public InfoPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Left empty, so any listener passed in is dropped and never registered with the superclass.
	 */
	@Override
	public void setOnPreferenceClickListener(
			OnPreferenceClickListener onPreferenceClickListener) {

	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		
		// The TextView is created here as well, so a title set before onCreateView runs is already
		// in place when the view is built.
		if (mTextView==null) {
			mTextView = new TextView(getContext());
		}
		
		mTextView.setText(title);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {

		LinearLayout ll = new LinearLayout(getContext());
		ViewGroup.LayoutParams lpl  = 
				new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT); 
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.VERTICAL);
	    ll.setPadding(15, 35, 15, 35);
		
		if (mTextView==null) {
			mTextView = new TextView(getContext());
		}
		mTextView.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
		mTextView.setGravity(Gravity.CENTER);
		
		mTextView.setTextColor(Color.GRAY);
		mTextView.setText(getTitle());

		//Add the text view only if it is not attached yet
		if (mTextView.getParent() == null) {
			ll.addView(mTextView);
		}
		// Only a layout that actually holds the text view is cached; an empty one is returned but
		// not cached, so the next getView builds again.
		if (ll.getChildCount()==1) {
			mLayout = ll;
		}
		
		return ll;
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		return (mLayout==null ? onCreateView(parent) : mLayout);
	}
}
