/*
 * Shows the member's Linkpoints status and point totals on a page titled Linkpoints. onCreate
 * builds a request url from the linkpoint_url resource, two requestor values and app.NRIC. onStart
 * shows the progress bar and starts a loader that fetches a LinkStatus from that url. When loading
 * finishes, the result is copied into app.lstatus, the shared status object, and setContentView
 * renders it; onReceiveResult with code 0 renders the same shared object again.
 */
package com.tortalin.ntuc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.receiver.FragmentReceiver;
import com.tortalin.ntuc.task.LinkPointGetTask;
import com.tortalin.ntuc.task.LinkStatus;

public class LinkPointFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<LinkStatus>, FragmentReceiver.Receiver {	
	
	private static final int loader_id = 0;
	private static final int refresh_id = 1;

	 private TextView status_text,
		cpoint_text,epoint_text,tpoint_text;
	private ProgressBar progressBar;
	
	/**
	 * Sent by initUrl as the RequestorID and RequestorToken query values.
	 */
	private String RequestorID = "REQUESTOR_ID";
	private String RequestorToken = "REQUESTOR_TOKEN";
	
	
	private String url;
	
	private App app;
	
	private LoaderManager manager;
	private FragmentReceiver receiver;
	
	private static final String KEY_STRING = "data";

	
	private TextView titleView;
	private ImageView treeView;
	private View lineView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before initUrl because initUrl reads app.NRIC. If the fragment has no
		// arguments, the chain throws, the exception is swallowed and url stays null.
		app = (App)getActivity().getApplication();
		try {
			initData(getArguments().getString(KEY_STRING));
			url = initUrl();
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater
				.inflate(R.layout.linkpoint_page, container, false);

		status_text = (TextView) root.findViewById(R.id.status_text);
		cpoint_text = (TextView) root.findViewById(R.id.cpoint_text);
		epoint_text = (TextView) root.findViewById(R.id.epoint_text);
		tpoint_text = (TextView) root.findViewById(R.id.tpoint_text);
		progressBar = (ProgressBar) root.findViewById(R.id.progress);
		
		View view = root.findViewById(R.id.title_layout);
		 titleView = (TextView ) view.findViewById(R.id.title_view);
		 treeView = (ImageView ) view.findViewById(R.id.tree_view);
		 lineView = view.findViewById(R.id.line_view);
			
			titleView.setText("Linkpoints");
			treeView.setImageResource(R.drawable.yellow_tree);
			lineView.setBackgroundResource(R.drawable.yellow_line);
		
		
		
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The manager is fetched here and used in onStart, which the lifecycle runs after this
		// step.
		manager = getLoaderManager();
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		// before initLoader: a loader that holds its result delivers it at once
		showProgress(true);
		manager.initLoader(loader_id, null, this);
	}
	
	
	private void setContentView() {
		// The view updates are posted with runOnUiThread, so callers need not be on the UI thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (app.lstatus != null) {
					
					StringBuffer fstatusBuffer = new StringBuffer();
					if ( app.lstatus.status!=null){
					if(app.lstatus.status.equalsIgnoreCase("A")){
						fstatusBuffer.append("Active");
					}else if(app.lstatus.status.equalsIgnoreCase("N")){
						fstatusBuffer.append("Member ID not found");
					}else if(app.lstatus.status.equalsIgnoreCase("I")){
						fstatusBuffer.append("Invalid Requestor ID or Toke");
					}else if(app.lstatus.status.equalsIgnoreCase("E")){
						fstatusBuffer.append("Error Exception");
					}
					}
					status_text.setText(fstatusBuffer.toString());
					
					
					cpoint_text.setText(app.lstatus.cpoint);
					
					epoint_text.setText(app.lstatus.epoint);
					
					
					tpoint_text.setText(app.lstatus.tpoint);
					
				}else{
					
					// With no shared status, every field is cleared rather than left showing old
					// values.
					status_text.setText("");
					
					cpoint_text.setText("");
					
					epoint_text.setText("");
					
					tpoint_text.setText("");
				}
			}

		});

	}
	

	private void initData(String data) {
	}
	
	
	private String initUrl() {
		StringBuffer nURL = new StringBuffer();
		
		
		nURL.append(getString(R.string.linkpoint_url));
		// Yields linkpoint_url?RequestorID=...&RequestorToken=...&MemberID= followed by app.NRIC,
		// with each value appended as it is.
		nURL.append("?");
		nURL.append("RequestorID=");
		nURL.append(RequestorID);
		nURL.append("&RequestorToken=");
		nURL.append(RequestorToken);
		nURL.append("&MemberID=");
		nURL.append(app.NRIC);
		
		return nURL.toString();
	}

	
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		switch (resultCode) {
		// Only result code 0 redraws from app.lstatus; other codes are ignored.
		case 0:

			setContentView();

			break;

		default:
			break;
		}
	}
	
	
	private void showProgress(boolean show) {
		if (show) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}

	}

	
	@Override
	public Loader<LinkStatus> onCreateLoader(int id, Bundle args) {
		LinkPointGetTask loader = new LinkPointGetTask(getActivity(), url, app.NRIC);

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<LinkStatus> loader, LinkStatus data) {
		
		// The progress bar is hidden even when no data arrives.
		showProgress(false);
		
		// Fields are copied into the existing shared app.lstatus, which other screens read. If
		// that object is null, the result is dropped and nothing is redrawn.
		if((data!=null)&&(app.lstatus!=null)){
			app.lstatus.cpoint = data.cpoint;
			app.lstatus.epoint = data.epoint;
			app.lstatus.mid = data.mid;
			app.lstatus.rid = data.rid;
			app.lstatus.status = data.status;
			app.lstatus.tpoint = data.tpoint;
			
			setContentView();
		}
	}

	@Override
	public void onLoaderReset(Loader<LinkStatus> loader) {
		// Shows progress again while the loader's data is discarded.
		showProgress(true);
	}
	
}
