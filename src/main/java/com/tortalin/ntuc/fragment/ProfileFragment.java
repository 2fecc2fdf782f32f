/*
 * Displays the name, NRIC and ntuc_type values held on the App application object in read-only
 * fields under a yellow-themed "Profile" header. The App reference is taken in onCreate, the views
 * are bound in onCreateView, and onStart fills them, so filling only runs after both earlier
 * steps. As a FragmentReceiver.Receiver it refills the same fields when it gets result code 0, so
 * other code can refresh the page after those App values change.
 */
package com.tortalin.ntuc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.receiver.FragmentReceiver;

public class ProfileFragment extends Fragment implements FragmentReceiver.Receiver {
	private static final String KEY_STRING = "data";
	private App app;
	
	private ImageView treeView;
	private TextView titleView, pstatus_text;
	private View lineView;
	private EditText name_text, nric_text;
	private String url;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setContentView();
	}
	
	/**
	 * Posts the fill to the UI thread so it can be called from a result callback on any thread. It
	 * needs the fragment attached (getActivity non-null) and the views already bound. A missing
	 * value sets an empty string instead of being skipped, so text from an earlier fill is
	 * cleared.
	 */
	private void setContentView() {
		getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	// lstatus is checked first because the name is read from inside it.
            	if(app.lstatus != null && app.lstatus.u_name != null){
            		name_text.setText(app.lstatus.u_name);
            	}else{
            		name_text.setText("");
            	}
            	if(app.NRIC != null){
            		nric_text.setText(app.NRIC);
            	}else{
            		nric_text.setText("");
            	}
            	if(app.ntuc_type != null){
            		pstatus_text.setText(app.ntuc_type);
            	}else{
            		pstatus_text.setText("");
            	}
            }
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (App) getActivity().getApplication();
		// With no arguments bundle, getArguments() is null. The resulting exception is swallowed
		// and url stays null.
		try {
			initData(getArguments().getString(KEY_STRING));
			url = initUrl();
		} catch (Exception e) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.profile_page, container, false);
		
		// Initialize resource EditText
		name_text = (EditText)root.findViewById(R.id.name_text);
		nric_text = (EditText)root.findViewById(R.id.nric_text);
		// A null key listener blocks typing while the fields still show their text.
		name_text.setKeyListener(null);
		nric_text.setKeyListener(null);
		pstatus_text = (TextView)root.findViewById(R.id.pstatus_text);
		
		// Initialize resource title
		View view = root.findViewById(R.id.title_layout);
		titleView = (TextView) view.findViewById(R.id.title_view);
		treeView = (ImageView)view.findViewById(R.id.tree_view);
		lineView = view.findViewById(R.id.line_view);
		titleView.setText("Profile");
		treeView.setImageResource(R.drawable.yellow_tree);
		lineView.setBackgroundResource(R.drawable.yellow_line);
		
		return root;
	}
	
	private void initData(String data) {
	}
	
	private String initUrl() {
		return "";
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Any other result code is ignored.
		switch (resultCode) {
		case 0:
			setContentView();
			break;
		}
	}

}
