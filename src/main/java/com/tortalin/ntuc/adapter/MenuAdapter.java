/*
 * Builds and serves the main-menu list, filtering a stored JSON array of menu entries by login
 * state and highlight count, and turns each tap into a screen launch. The host calls initData or
 * refresh, which rebuild menuArray from storeArray through loggedin or loggedout. getCount,
 * getItem and getView then read only that filtered menuArray. onItemClick dispatches on each
 * entry's "Tab" string. For the profile and resource tabs it may first open a password dialog
 * whose background task updates the shared login status on the app object.
 */
package com.tortalin.ntuc.adapter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.task.ULeaderLoginTask;
import com.tortalin.ntuc.ui.AccountFragmentActivity;
import com.tortalin.ntuc.ui.CategoriesActivity;
import com.tortalin.ntuc.ui.EventsActivity;
import com.tortalin.ntuc.ui.HighlightsActivity;
import com.tortalin.ntuc.ui.MainMenuActivity;
import com.tortalin.ntuc.ui.NtucNewsActivity;
import com.tortalin.ntuc.ui.PAOMerchantsActivity;
import com.tortalin.ntuc.ui.PollsActivity;
import com.tortalin.ntuc.ui.PrivilegeActivity;
import com.tortalin.ntuc.ui.ResourceActivity;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.ntuc.widget.InputDialog;
import com.flurry.android.FlurryAgent;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the list's adapter and its click listener, so one instance must be set as both on
 * the same list.
 */
public class MenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private static final String WORKPLACEADVISOR_PACKAGE = "com.tortalin.workplaceadvisor";
    
	private final LayoutInflater lf;
	
	private final Resources res;
	private final String packagename;
	
    private final MainMenuActivity mContext;
    
	/**
	 * Filtered entries actually shown; rebuilt from storeArray on every initData or refresh.
	 */
	private JSONArray menuArray;
	/**
	 * Unfiltered menu entries as last passed to initData; kept so refresh can re-filter without
	 * new data.
	 */
	private JSONArray storeArray;
	
	
	public MenuAdapter(MainMenuActivity context)
	{
		mContext = context;
		lf = LayoutInflater.from(mContext);
		
		res = context.getResources();
		packagename = context.getPackageName();
		
		menuArray = new JSONArray();
		storeArray = new JSONArray();
	}
	
	
	/**
	 * Filters but does not call notifyDataSetChanged, so it suits a first setup before the adapter
	 * is attached; use refresh for later changes.
	 */
	public void initData(JSONArray data, int highlightsCount)
	{
		storeArray = data;
		
		if(isloggedin()){
			loggedin(highlightsCount);
		}else{
			loggedout(highlightsCount);
		}
	}
	
	
	public void refresh(int highlightsCount)
	{
		if(isloggedin()){
			loggedin(highlightsCount);
		}else{
			loggedout(highlightsCount);
		}
		
		notifyDataSetChanged();
	}
	
	
	
	//Show Menu for Not-Logged In Users
	public void loggedout(int highlightsCount)
	{
		menuArray = new JSONArray();
		
		try {
			final int size = storeArray.length();
			for(int i=0;i<size;i++){
				
				JSONObject menuObject = storeArray.getJSONObject(i);
				
				boolean added = true;
				
				if(menuObject.getString("Tab").equalsIgnoreCase("profile_tab")){
					added = false;
				}
				else if(menuObject.getString("Tab").equalsIgnoreCase("r_tab")){
					added = false;
				}
				
				
				if(added && highlightsCount>0){
					menuArray.put(menuObject);
				}
				else if(added && !menuObject.getString("title").equalsIgnoreCase("Highlights")){
					menuArray.put(menuObject);
				}
			}
			
			
		} catch (Exception e) {
		
			Log.d("menu exception",e.toString());
			
		}
	}
	
	
	//Show Menu for Logged In Users
	public void loggedin(int highlightsCount)
	{
		menuArray = new JSONArray();
		
		try {
			final int size = storeArray.length();
			for(int i=0;i<size;i++){
				
				JSONObject menuObject = storeArray.getJSONObject(i);
				
				if(highlightsCount>0){
					menuArray.put(menuObject);
				}
				else if(!menuObject.getString("title").equalsIgnoreCase("Highlights")){
					menuArray.put(menuObject);
				}
			}
			
		} catch (Exception e) {
			
		}
	}
	
	private boolean isloggedin(){
		
		final App app = mContext.getApp();
		// Logged in means a status exists, acc_type is not -1, and a type-0 account has also
		// passed the password login. For example, acc_type 0 with ulloggedin false counts as
		// logged out, while acc_type 2 counts as logged in.
		return app.lstatus!=null && app.lstatus.acc_type!=-1 && !(app.lstatus.acc_type==0 && !app.lstatus.ulloggedin);
	}
	
	
	
	@Override
	public int getCount() {
		int total = 0;
		try {
			total = menuArray.length();
		} catch (Exception e) {
		}
		
		return total;
	}

	@Override
	public Object getItem(int position) {
		JSONObject object = null;
		try {
			object = menuArray.getJSONObject(position);
		} catch (Exception e) {
		}
		
		return object;
	}
	
	/**
	 * Searches only the filtered menuArray, so a tab hidden by the current login state returns
	 * null. A tab that is not in menuArray also returns null.
	 */
	public JSONObject getItembyTab(String tab){
		
		try {
			final int total = menuArray.length();
			for(int i=0;i<total;i++){
			
				JSONObject object = menuArray.getJSONObject(i);
				
				if(object.getString("Tab").equalsIgnoreCase(tab)){
					return object;
				}
				
			}
			
		} catch (Exception e) {
		}
		
		
		return null;
	}
	
	
	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vHolder;
		
		if(convertView==null){
			
			convertView = lf.inflate( R.layout.menu_item , null);
			vHolder = new ViewHolder();
			
			vHolder.indicator_image = (ImageView) convertView.findViewById(R.id.indicator_image);
			vHolder.uicon = (ImageView) convertView.findViewById(R.id.u_icon);
			vHolder.menu_title  = (TextView) convertView.findViewById(R.id.menu_title);
			
			convertView.setTag(vHolder);
			
		}
		else{
			
			// A recycled row is reused only if its tag's simple class name is "ViewHolder"; any
			// other tag gets a freshly inflated row.
			if(convertView.getTag().getClass().getSimpleName().equals("ViewHolder")){
				vHolder = (ViewHolder) convertView.getTag();
			}
			else{
				
				convertView = lf.inflate( R.layout.menu_item , null);
				
				vHolder = new ViewHolder();
				
				vHolder.indicator_image = (ImageView) convertView.findViewById(R.id.indicator_image);
				vHolder.uicon = (ImageView) convertView.findViewById(R.id.u_icon);
				vHolder.menu_title  = (TextView) convertView.findViewById(R.id.menu_title);
				
				convertView.setTag(vHolder);
				
			}
			
		}
		try {
			
			JSONObject menuObject = menuArray.getJSONObject(position);
			
			// The entry's "icon" string is looked up as a drawable name in this package. An
			// unknown name yields 0, which leaves the indicator without a background.
			int indcatorid = res.getIdentifier(menuObject.getString("icon"), "drawable", packagename);
			vHolder.indicator_image.setBackgroundResource(indcatorid);
			vHolder.menu_title.setText(menuObject.getString("title"));
			
			// A missing "iconShow" key throws and skips the rest of the binding, leaving whatever
			// the recycled row showed.
			boolean iShow = menuObject.getBoolean("iconShow");
			if(iShow){
				vHolder.uicon.setImageResource(R.drawable.navbar_icon);
				vHolder.uicon.setVisibility(View.VISIBLE);
			}else{
				vHolder.uicon.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
		}
		
		return convertView;
	}

	
	
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		JSONObject itemObject = (JSONObject) getItem(position);
		
		
		//FLURRY
		try {
			// Event name is built from the entry title, e.g. title "Polls" gives
			// "onPolls_Selected". A failure here does not stop navigation below.
			FlurryAgent.onEvent("on" + itemObject.getString("title") + "_Selected");
		} catch (Exception e) {
		}
		
		
		try {
			// Tabs are matched case-insensitively. An unknown tab, or any exception while
			// launching, is swallowed and the tap does nothing.
			String tab = itemObject.getString("Tab");
			
			
			if(tab.equalsIgnoreCase("highlights_tab")){
				
				Intent intent= new Intent(mContext ,HighlightsActivity.class);
	        	mContext.startActivity(intent);

			}
			else if(tab.equalsIgnoreCase("news_tab")){
			
				Intent intent= new Intent(mContext ,NtucNewsActivity.class);
	        	mContext.startActivity(intent);
			
			}
			else if(tab.equalsIgnoreCase("polls_tab")){
				
				 Intent intent= new Intent(mContext,PollsActivity.class);
	        	 mContext.startActivity(intent);		
	        	
			}
			else if(tab.equalsIgnoreCase("qr_tab")){
				
		        
	        	Intent intent = new Intent(mContext, CaptureActivity.class);
	            intent.setAction("com.google.zxing.client.android.SCAN");
	            mContext.startActivity(intent);
	            
			}
			
			
			else if(tab.equalsIgnoreCase("moffer_tab")){
				
				Intent intent= new Intent(mContext ,PAOMerchantsActivity.class);
				
				Bundle bundle = new Bundle();
				
				// The whole entry's JSON text goes to the merchants screen under "menu_value".
				String menuValue = getItem(position).toString();
		        
		        bundle.putString("menu_value",menuValue);
	        	
		        intent.putExtras(bundle);
	        	
	        	mContext.startActivity(intent);
       	 	
			}
			
			
			else if(tab.equalsIgnoreCase("profile_tab")){
				
				
				// Type-0 accounts must also pass the password login before the account screen
				// opens. Every other account type goes straight in.
				if(mContext.getApp().lstatus.acc_type==0){
					
					if(mContext.getApp().lstatus.ulloggedin){
						Intent intent= new Intent(mContext ,AccountFragmentActivity.class);
						
						Bundle bundle = new Bundle();
						
						String menuValue = FunctionUtil.generateAccountData();
				        
				        bundle.putString("menu_value",menuValue);
			        	
				        intent.putExtras(bundle);
			        	
			        	mContext.startActivity(intent);
		        	   
					}else{
						
						
						ulogin();
					
					}
			        
					
				}else{
					
					Intent intent= new Intent(mContext ,AccountFragmentActivity.class);
					
					Bundle bundle = new Bundle();
					
					String menuValue = FunctionUtil.generateAccountData();
			        
			        bundle.putString("menu_value",menuValue);
		        	
			        intent.putExtras(bundle);
		        	
		        	mContext.startActivity(intent);
				}
	        	
	        	
       	 	
			}
			
			
			else if(tab.equalsIgnoreCase("d_tab")){
				
				Bundle mBundle = new Bundle();
				mBundle.putString("TAG", "direct");
				
				Intent mIntent = new Intent(mContext,CategoriesActivity.class);
				mIntent.putExtras(mBundle);
				
				mContext.startActivity(mIntent);	   
				
			}
			
			
			else if(tab.equalsIgnoreCase("r_tab")){
				
				
				
				// Same gate as the profile tab: a type-0 account without the password login gets
				// the login dialog instead of the resource screen.
				if(mContext.getApp().lstatus.acc_type==0){
					
					if(mContext.getApp().lstatus.ulloggedin){
						Intent intent= new Intent(mContext ,ResourceActivity.class);
						 
				        	mContext.startActivity(intent);
		        	   
					}else{
						
						
						ulogin();
					
					}
			        
					
				}else{
					
					Intent intent= new Intent(mContext ,ResourceActivity.class);
					 
		        	mContext.startActivity(intent);
				}
	        	
				

				
			}
			
			
			else if(tab.equalsIgnoreCase("pu_tab")){
				
				Intent oIntent = new Intent(mContext,PrivilegeActivity.class);
				mContext.startActivity(oIntent);				
			
			}
			
			
			else if(tab.equalsIgnoreCase("workplace_tab")){
				
				// Launches the separate app when the package manager knows it; otherwise opens its
				// store page through a view intent.
				if(isAppInstalled(WORKPLACEADVISOR_PACKAGE)){
					
					Intent workplace = mContext.getPackageManager().getLaunchIntentForPackage(WORKPLACEADVISOR_PACKAGE);
					mContext.startActivity(workplace);
					
				}
				else{
					
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortalin.workplaceadvisor&hl=en"));
					mContext.startActivity(browserIntent);
					
				}
				
			}
			
			

			else if(tab.equalsIgnoreCase("events_tab")){
			
				Intent eIntent = new Intent(mContext,EventsActivity.class);
				mContext.startActivity(eIntent);	
				
				
				
			}
			
			
		} catch (Exception e) {
		}
		
	}
	
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which is the only path to
	 * false.
	 */
	private boolean isAppInstalled(String uri) {
	    PackageManager packageManager = mContext.getPackageManager();
	    boolean app_installed = false;
	    try {
	        packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed ;
	}
	
	
		
	/**
	 * Caches the row's three child views so getView skips repeated findViewById calls on reused
	 * rows.
	 */
	static class ViewHolder{
		
		public ImageView indicator_image;
		public ImageView  uicon;
		public TextView menu_title;
        
      }

	
	//Uleader Login
	
	
	private void ulogin(){
		
		
		// Closing the dialog takes no extra action; only the submit listener sends a login.
		final InputDialog dialog = new InputDialog(mContext) {
			
			@Override
			protected void handClose() {
			}
		};
		
		ArrayList<String> inputList = new ArrayList<String>();
		// One input field, keyed "PASSWORD", so getInputValues returns a single entry.
		inputList.add("PASSWORD");

		
		 
		 View.OnClickListener sumbitListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			  String key = null;
			  Hashtable<String, String> inpuString = dialog.getInputValues();
			  
			  Iterator<?> iterator = inpuString.keySet().iterator();
			  
			  
			  Hashtable<String, String> para = new Hashtable<String, String>();
			  
			  // The login name sent is the NRIC already stored on the app object, not something
			  // typed in the dialog.
			  para.put("ntucMLn", mContext.getApp().NRIC);
			  
			  
			  // Every input value is written to the same "ntucMLp" key, so with several fields
			  // only the last one iterated would be sent.
			  while(iterator.hasNext()){
				  key = (String) iterator.next();
				  para.put("ntucMLp", inpuString.get(key));
				  
			  }
			  
			  // The task's boolean result is written straight into the shared login status. The
			  // menu here is not rebuilt, so later filtering sees it only on the next refresh.
			  new ULeaderLoginTask() {
					
					@Override
					protected void setResult(boolean result) {
						mContext.getApp().lstatus.ulloggedin = result;
					}
				}.execute(para);
			  
			  // Dismisses right after starting the task, without waiting for its result.
			  dialog.dismiss();
			}
		};
		
		
		 
		 dialog.initDialog(inputList, sumbitListener, "Login");
		 dialog.show();
		
		
	}
	
	
	
	
	
  	
  }
