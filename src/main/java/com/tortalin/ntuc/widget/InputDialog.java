/*
 * Implements an abstract dialog that shows one EditText per string in a list and gathers what was
 * typed into a table keyed by those strings. initDialog must be called before the dialog is shown.
 * It inflates the layout and hands the OK button to the caller's listener. It sends the cancel
 * button to handClose and then dismiss, adds the fields, and sizes the window to 95% of the
 * display width. getInputValues reads the fields back at any time after that. Subclasses supply
 * handClose to react to cancel.
 */
package com.tortalin.ntuc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortalin.ntuc.R;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class InputDialog extends Dialog {

	private Activity activity;
	
	private Button okbutton;
	private Button cancelButton;
	/**
	 * The fields are kept in the order of the input list, and each field's tag holds its key.
	 */
	private ArrayList<EditText> inputViewList = new ArrayList<EditText>(); 
	
	public InputDialog(Activity context) {
		super(context);
		activity = context;
	}

	public void initDialog(ArrayList<String> inputList,View.OnClickListener okListener,String title) {
		View rootView = getLayoutInflater().inflate(R.layout.input_dialog, null);
		

		//Set up override for dismissing dialog
		okbutton = (Button)rootView.findViewById(R.id.done_pick);
		cancelButton = (Button)rootView.findViewById(R.id.cancel_pick);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View view)
			  {
				  onClose();
			  }
		});
		
		// The OK button does not dismiss the dialog itself; the caller's listener decides whether
		// to read values and close.
		okbutton.setOnClickListener(okListener);
		
		LinearLayout inputContainer = (LinearLayout)rootView.findViewById(R.id.input_container);
		int size = inputList.size();
		for (int i=0; i<size; i++) {
			EditText inText = new EditText(getContext());
			inText.setTag(inputList.get(i));
			// Only an entry equal to "password", in any case, gets masked input; its hint shows
			// that same word.
			if ( inputList.get(i).equalsIgnoreCase("password")) {
				//is password
				inText.setTransformationMethod(new PasswordTransformationMethod());
			}
			inText.setHint(inputList.get(i));
			inputViewList.add(inText);
			inputContainer.addView( inText,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		setTitle(title);
		setContentView(rootView);
		
		WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display d = m.getDefaultDisplay();
	    
	    WindowManager.LayoutParams p = getWindow().getAttributes();
	
	    //Picker width is 95% of the screen width
        DisplayMetrics outMetrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	    
	    // For example, a display 1080 pixels wide gives a dialog width of 1026.
	    p.width = (int)(d.getWidth() * 0.95);
	    getWindow().setAttributes(p);
	}
	
	private void onClose() {
		
		// handClose runs before dismiss, so a subclass can still read the fields while handling
		// cancel.
		handClose();
		this.dismiss();
	}
	
	public Hashtable<String,String> getInputValues() {
		
		Hashtable<String,String> values = new Hashtable<String,String>();
		
		int size = inputViewList.size();
		for (int i=0;i<size; i++) {
			EditText inText = inputViewList.get(i);
			// The key is the original list string, so two fields with the same string share a key
			// and the later non-empty one wins.
			String key = inText.getTag().toString();
			String value = inText.getText().toString();
			// Blank or whitespace-only fields are left out, so a missing key means nothing was
			// entered; values that are kept are stored untrimmed.
			if (value!= null && !value.trim().equalsIgnoreCase("")) {
				values.put(key, value);
			}
		}
		
		return values;
	}
	
	protected abstract void handClose(); 
}
