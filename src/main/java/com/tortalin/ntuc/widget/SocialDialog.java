/*
 * Shows a full-width popup tied to an anchor view that offers three ways to share a title and
 * content. Two buttons post through feeds obtained from SocialFactory, and the third opens the
 * system chooser with a plain-text ACTION_SEND. The constructor builds the PopupWindow and
 * inflates the button layout into root through onCreateView. It also installs a touch interceptor
 * that dismisses on outside touches, and each button dismisses after it acts. show and
 * showDropDown both run preShow first, which sets the background, the touch and focus flags and
 * the content view. show measures the popup against the anchor only to choose an up or down
 * animation. It then always places the window at the bottom centre of the screen.
 */
package com.tortalin.ntuc.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.social.SocialFactory;
import com.tortalin.ntuc.social.SocialFeedImp;

public class SocialDialog {

	
	/**
	 * Values for animStyle that setAnimationStyle turns into a window animation; ANIM_REFLECT has
	 * no case there, so it leaves the animation unchanged.
	 */
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;
	protected static final int ANIM_REFLECT = 5;
	
	private View root;
	private Drawable background = null;
	protected  final WindowManager windowManager;
	protected  final PopupWindow window;
	
	protected  final View anchor;
	private Context context;
	private Button st_button;
	private Button sf_button;
	private Button sm_button;
	private String title;
	private String content;
	private int animStyle;
	private final LayoutInflater inflater;
	private final Animation mTrackAnim;
	
	public SocialDialog(View anchor,String title,String content)
	{
		this.title = title;
		this.content = content;
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
		window.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// preShow's setOutsideTouchable(true) lets the window receive ACTION_OUTSIDE; consuming it
		// closes the popup, and all other events pass through to the content.
		window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();		
					return true;
				}
				return false;
			}
		});
		
		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		// This must follow the assignment of context above, because onCreateView inflates with it
		// and the button handlers use it.
		onCreateView();
		mTrackAnim = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.rail);
		mTrackAnim.setInterpolator(new Interpolator() {
			public float getInterpolation(float t) {
				
				// The curve rises above 1 and settles back: t = 0 gives -0.01, t about 0.71 gives
				// the peak of 1.2, and t = 1 gives about 0.9975.
				t = t * 1.55f - 1.1f;
				return 1.2f - t * t;
			}
		});
		// The default is to grow from the centre unless setAnimStyle is called before showing.
		animStyle = ANIM_GROW_FROM_CENTER;
	}
	
	protected void onCreateView() {
		root = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.social_dialog, null);
		ViewGroup.LayoutParams lpl  = 
				new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT); 
		root.setLayoutParams(lpl);
		st_button = (Button)root.findViewById(R.id.social_t);
		sf_button = (Button)root.findViewById(R.id.social_f);
		sm_button = (Button)root.findViewById(R.id.social_m);
		st_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title and content are read when the button is clicked, and the anchor's
				// context is cast to Activity, so the anchor must belong to an Activity.
				SocialFeedImp feedImp =SocialFactory.getFeed(context, SocialFeedImp.twitter_id);
				feedImp.postContent((Activity)context,title, content);
				dismiss();
			}
		});
		
		sf_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SocialFeedImp feedImp =SocialFactory.getFeed(context, SocialFeedImp.facebook_id);
				feedImp.postContent((Activity)context,title, content);
				dismiss();
				
			}
		});
		sm_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The third button shares through whatever app the user picks, with title as the
				// subject and content as the body.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
				context.startActivity(Intent.createChooser(sharingIntent, "Share with"));
				dismiss();
			}
		});
		
	}
	

	public void dismiss()
	{
		window.dismiss();
	}
	
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}
	
	private void preShow() {
		// root is already set by onCreateView in the constructor, so this is reached only if
		// setContentView was later given null.
		if (root == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		
		if (background == null) {
			// A background drawable is always set, with an empty BitmapDrawable when none was
			// given, because PopupWindow relies on one for outside-touch and back-key dismissal.
			window.setBackgroundDrawable(new BitmapDrawable());
		} else {
			window.setBackgroundDrawable(background);
		}
		
		window.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		
		window.setContentView(root);
	}
	
	public void setBackgroundDrawable(Drawable background) {
		this.background = background;
	}
	
	/**
	 * Replacing root swaps out the share buttons built in onCreateView; preShow then shows the new
	 * view.
	 */
	public void setContentView(ViewGroup root) {
		this.root = root;
		window.setContentView(root);
	}

	
	public void setContentView(int layoutResID) {
		LayoutInflater inflator =
			(LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView((ViewGroup) inflator.inflate(layoutResID, null));
	}
	
	
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}
	

	
	public void showDropDown()
	{
		showDropDown(0, 0);
	}
	
	public void showDropDown(int xOffset, int yOffset)
	{
		preShow();
		// The drop-down form always uses the pop-down animation and ignores animStyle.
		window.setAnimationStyle(R.style.Animations_PopDownMenu);
		window.showAsDropDown(anchor, xOffset, yOffset);
	}
	
	public void show() {
		preShow();
		
		int yPos;
		
		int[] location = new int[2];
		
		anchor.getLocationOnScreen(location);
		
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		root.measure(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootWidth = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();
		
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		
		// For example, with the anchor top at 300 and a popup 200 tall the popup fits above, so
		// onTop stays true; with the anchor top at 150 it does not fit, so onTop becomes false and
		// the pop-down animation is chosen.
		yPos = anchorRect.top - rootHeight ;

		
		boolean onTop = true;
		 

		if (rootHeight > anchorRect.top) {
			yPos = anchorRect.bottom;
			onTop = false;
		}
		
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		
		// The anchor only supplies the window token here, and the position is fixed at the bottom
		// centre with no offset.
		window.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
		

	}
	
	
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		int arrowPos = requestedX;
		
		int popUpLeftStyle = R.style.Animations_PopUpMenu_Left;
		int popUpRightStyle = R.style.Animations_PopUpMenu_Right;
		int popDownLeftStyle = R.style.Animations_PopDownMenu_Left;
		int popDownRightStyle = R.style.Animations_PopDownMenu_Right;
		int popUpCenterStyle = R.style.Animations_PopUpMenu_Center;
		int popDownCenterStyle = R.style.Animations_PopDownMenu_Center;
		
		switch (animStyle) {
		case ANIM_GROW_FROM_LEFT:
			window.setAnimationStyle((onTop) ? popUpLeftStyle : popDownLeftStyle);			
			break;
			
		case ANIM_GROW_FROM_RIGHT:
			window.setAnimationStyle((onTop) ? popUpRightStyle : popDownRightStyle);			
			break;
			
		case ANIM_GROW_FROM_CENTER:
			window.setAnimationStyle((onTop) ? popUpCenterStyle : popDownCenterStyle);
		break;
		
		case ANIM_AUTO:
			// On a 1080-wide screen the quarter is 270: an anchor centre at or below 270 grows
			// from the left, 271 to 809 from the centre, and 810 or more from the right, and the
			// right case uses the pop-down style even when onTop.
			if (arrowPos <= screenWidth / 4) {
				window.setAnimationStyle((onTop) ? popUpLeftStyle
						: popDownLeftStyle);
			} else if (arrowPos > screenWidth / 4
					&& arrowPos < 3 * (screenWidth / 4)) {
				window.setAnimationStyle((onTop) ? popUpCenterStyle
						: popDownCenterStyle);
			} else {
				window.setAnimationStyle(popDownRightStyle);
			}

			break;
		
		}
	}
	

}
