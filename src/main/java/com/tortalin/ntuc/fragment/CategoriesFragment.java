/*
 * Shows a list of categories fetched from the server and opens the merchant list for the one
 * tapped. initData may set tag from the JSON it receives, initUrl turns tag into an endpoint, and
 * createLoader fetches the url field. Results from the first load and from pull-to-refresh both
 * pass through setAdapter into initAdapter. A tap sends the chosen item's JSON and the tag on to
 * MerchantsActivity.
 */
package com.tortalin.ntuc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.CategoreAdapter;
import com.tortalin.ntuc.task.FragmentTask;
import com.tortalin.ntuc.ui.MerchantsActivity;
import com.tortalin.ui.ListViewFragment;
import com.flurry.android.FlurryAgent;

import org.json.JSONObject;

public class CategoriesFragment extends ListViewFragment{
	
	/**
	 * Chooses the endpoint in initUrl and is handed to the adapter and to MerchantsActivity; null
	 * selects the general category list.
	 */
	public String tag = null;
	
	
	
	@Override
	public String initUrl() {
		
		String iurl = null;
		
		// A non-null tag other than merchants or direct, in any case, matches no branch and leaves
		// iurl null.
		if(tag!=null){
			
			if(tag.equalsIgnoreCase("merchants")){
				iurl = getString(R.string.server_url)+"/merchant_categories";
			}else if(tag.equalsIgnoreCase("direct")){
				iurl = getString(R.string.server_url)+"/directory_categories";
			}
			
		}else{
			iurl = getString(R.string.server_url)+"/categories";
		}
		
		return iurl;
	}
	

	@Override
	protected void initData(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Only an f_title of Categories, in any case, sets the tag. Bad JSON or a missing key
			// is swallowed and the tag is left as it was.
			if(jsonObject.getString("f_title").equalsIgnoreCase("Categories") ){
				tag = "merchants";
			}
			
		} catch (Exception e) {
		}
	}

	@Override
	protected void setFooter() {

	}

	
	@Override
	protected FragmentTask createLoader(int id, Bundle args) {
		FragmentTask task = new FragmentTask(getActivity(), url);
		
		return task;
	}

	@Override
	protected void setAdapter(int laderid, String result) {
		switch (laderid) {
		// Both ids share one handler, and initAdapter then tells them apart to reuse or replace
		// the adapter; any other id is ignored.
		case loader_id:
		case refresh_id:
			initAdapter(result, laderid);
			break;

		default:
			break;
		}
	}



	private void initAdapter(String result, int l_id) {

		try {
			JSONObject response = new JSONObject(result);

			// loader 0 reuses the existing adapter, a refresh builds a new one
			if (l_id == loader_id) {

				try {

					CategoreAdapter adapter = (CategoreAdapter) getListAdapter();
					if (adapter != null) {
						adapter.setData(response);

						adapter.notifyDataSetChanged();
					} else {
						adapter = new CategoreAdapter(getActivity(), response,
								tag);

						setListAdapter(adapter);
					}

				} catch (Exception e) {
					// If the current adapter is not a CategoreAdapter, or updating it throws, a
					// new adapter is built instead.
					try {
						CategoreAdapter adapter = new CategoreAdapter(
								getActivity(), response, tag);

						setListAdapter(adapter);

					} catch (Exception e1) {

					}

				}

			} else {

				CategoreAdapter adapter = new CategoreAdapter(getActivity(),
						response, tag);

				setListAdapter(adapter);

			}

		} catch (Exception e) {
		}

	
	}
	
	
	 @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
            
		CategoreAdapter adapter = (CategoreAdapter)getListAdapter();
		// List positions are one ahead of adapter indexes here, so a tap at position 1 reads
		// adapter item 0.
		String data = ((JSONObject)adapter.getItem(position-1)).toString();
		
		Bundle bundle = new Bundle();
		bundle.putString("item", data);
		bundle.putString("TAG", tag);
		bundle.putString("SUB_TAG", tag);
		FlurryAgent.onEvent("Categores_Selected");
		Intent intent = new Intent(getActivity(), MerchantsActivity.class);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
    }
	 
	 
	@Override
	protected void setEmpty(String message) {
		
		try {
			 emptyView.setText(message);
				emptyView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	@Override
	protected void showList(boolean show) {
		try {
			// Any result first hides the empty message; true swaps the progress bar for the list,
			// and false swaps back.
			emptyView.setVisibility(View.GONE);
			if (show) {
				progressBar.setVisibility(View.GONE);
				pullToRefreshView.setVisibility(View.VISIBLE);
				
			} else {
				progressBar.setVisibility(View.VISIBLE);
				pullToRefreshView.setVisibility(View.GONE);
				
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void refresh(){
		// Reloads the current url under refresh_id, whose result makes initAdapter build a fresh
		// adapter.
		manager.restartLoader(refresh_id, new Bundle(), this);
	}
	
	
}
