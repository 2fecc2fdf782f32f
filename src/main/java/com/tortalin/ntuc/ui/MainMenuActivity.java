/*
 * Runs the home screen: a menu list, a ticker that rotates offers and breaking news, and a login
 * header that reads and writes login state shared through App. The menu comes from the launching
 * Intent's "menu" extra; if that fails, MenuTask loads a local file instead. setNewsView fills the
 * ticker lists and restarts a Handler loop that advances every 5 seconds. Login goes in two steps:
 * an NRIC from a dialog or from App starts LoginService, and login broadcasts refresh the header
 * and may prompt for a password that ULeaderLoginTask submits. saveData keeps or clears the stored
 * credentials on every stop, and the first MenuTask completion runs push registration and
 * push-Intent routing once.
 */
package com.tortalin.ntuc.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.MenuAdapter;
import com.tortalin.ntuc.alarm.NtucAlarmReceiver;
import com.tortalin.ntuc.article.Article;
import com.tortalin.ntuc.article.ArticleManager;
import com.tortalin.ntuc.httpUtil.HttpManager;
import com.tortalin.ntuc.push.PushServiceAgent;
import com.tortalin.ntuc.service.LocateService;
import com.tortalin.ntuc.service.LoginService;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.task.ULeaderLoginTask;
import com.tortalin.ntuc.taskController.BreakingNewsTaskController;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.ntuc.util.StringUtil;
import com.tortalin.ntuc.util.LocatMenuloader;
import com.tortalin.ntuc.widget.InputDialog;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ViewFactory so the ticker TextSwitcher can build its child TextViews through
 * makeView.
 */
public class MainMenuActivity  extends Activity implements 
ViewSwitcher.ViewFactory
{

	
	/**
	 * Bound LocateService instance, set in onServiceConnected and cleared on disconnect; onDestroy
	 * stops it only when it is non-null.
	 */
	private LocateService myService;
	private ListView menulist;
	private MenuAdapter menuAdapter;
	private App app;
	private TextView uname_view;
	private TextView status_view;
	private Button loginButton;
	private LocationChange locationChange;
	private IntentFilter locationFilter;
	private IntentFilter loginFilter;
	private AccountloginReceiver loginReceiver;
	private ProgressDialog mDialogSpinner;
	/**
	 * Set when the menu extra cannot be parsed in onCreate; MenuTask then loads the menu from a
	 * local file instead.
	 */
	private boolean menudata = false;
	/**
	 * Highlights count passed to the menu adapter on init and refresh; it stays 0 until the
	 * request made in onResume succeeds.
	 */
	public int highlightsCount = 0;
	private final int DIALOG_ADD_ACCOUNT = 4;
	private static final String ACTIVITY_TAG = "HomeActivity";
	private final Handler handler = new Handler();
	/**
	 * Lets the anonymous AsyncTask in checkPushIntent reach this activity to build and start its
	 * Intent.
	 */
	private MainMenuActivity instance;
	private ImageView n_tbgview;
	/**
	 * 0 while the ticker shows a news article, 1 while it shows an offer; onbnewsClick uses it to
	 * choose the screen to open.
	 */
	private int clickType = 0;
	private TextSwitcher break_newsView;
	/**
	 * Position in the combined ticker sequence: values below the offers count pick an offer, and
	 * higher values pick articleList entries offset by that count. Because it is static, every
	 * instance of this activity shares it.
	 */
	static int breakIndex = 0;
	/**
	 * True between onStart and onStop; the ticker runnable changes the text only while this is
	 * true, but it keeps rescheduling itself either way.
	 */
	private boolean onView;
	public boolean breaking_loaded = false;
	/**
	 * Makes Registration start push setup at most once per activity instance.
	 */
	private boolean mPendingAuth = false;
	/**
	 * Makes push registration and push-Intent routing run only on the first MenuTask completion,
	 * not on every later onStart.
	 */
	private boolean pushcheck = false;
	
	/**
	 * Articles shown in the ticker; setNewsView rebuilds this list, and a ticker click hands it to
	 * ArticleManager.
	 */
	private final ArrayList<Article> articleList = new ArrayList<Article>();
	private JSONArray offersArray = new JSONArray();
	/**
	 * Ticker loop: it advances the text, then updateBnews posts it again 5 seconds later. Once
	 * posted, it runs until setNewsView or onDestroy removes it.
	 */
	private final Runnable breankRunnable = new Runnable()
	{
	    public void run()
	    {
	    	if(onView)setBreakNews();
	    	updateBnews();
	    }
	 };

	 /**
	  * Offer id taken from a push extra; checkPushIntent matches it against offer_id to pick the
	  * starting offer.
	  */
	 private int push_id = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu_activity);
		instance = this;
		// Not cancellable, so the user cannot dismiss it while the "Login..." state from
		// setAccountView is showing.
		mDialogSpinner =FunctionUtil.dialogProgressSpinner(this, "Loading", true);
		mDialogSpinner.setCancelable(false);
		break_newsView = (TextSwitcher) findViewById(R.id.breaking_news);
		n_tbgview = (ImageView) findViewById(R.id.n_tbgview);
		n_tbgview.setImageResource(R.drawable.bnews_tbg);
		uname_view = (TextView) findViewById(R.id.account_text);
		status_view = (TextView) findViewById(R.id.status_text);
		loginButton = (Button) findViewById(R.id.btn_login);

		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainMenuActivity.this.onLoginClick();

			}

		});
		menulist = (ListView) findViewById(R.id.menu_listview);
		menuAdapter = new MenuAdapter(this);
		app = (App) getApplication();
		Intent bindIntent = new Intent(this,LocateService.class);
		// BIND_AUTO_CREATE creates LocateService if needed; onDestroy unbinds it.
		bindService(bindIntent,serviceConnection,Context.BIND_AUTO_CREATE);
		locationFilter = new IntentFilter(
				"tortalin.ntuc.locationUpdate");
		locationChange = new LocationChange();
		
		loginFilter = new IntentFilter(getString(R.string.login_filter));
		loginReceiver = new AccountloginReceiver();
		
		// This receiver and the login receiver are both unregistered in onDestroy.
		registerReceiver(locationChange, locationFilter);
		JSONArray mArray;
		try
		{
			// A missing or malformed extra makes the JSONArray constructor throw, so both cases
			// reach the catch and switch on the local menu fallback.
			String menu = getIntent().getStringExtra("menu");
		 mArray = new JSONArray(menu);
			menuAdapter.initData(mArray,highlightsCount);
			menulist.setAdapter(menuAdapter);
			menulist.setOnItemClickListener(menuAdapter);
			
		}
		catch (Exception e)
		{
			menudata = true;
		}
		// Both ticker lists are still empty here, so articleList.get(0) throws inside setBreakNews
		// and the catch leaves the ticker unchanged.
		setBreakNews();
		registerReceiver(loginReceiver, loginFilter);
		// The factory and fade animations are installed here, after the first setBreakNews call,
		// so only later ticks use them.
		initBreaknewsView();
		
	}
	
	protected void onStart() {
		super.onStart();
		// Starts a Flurry session that onStop ends, and logs the page view under ACTIVITY_TAG.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		HashMap<String, String> flurryParameters = new HashMap<String, String>();
		flurryParameters.put("page",MainMenuActivity.ACTIVITY_TAG);
		FlurryAgent.onEvent(MainMenuActivity.ACTIVITY_TAG, flurryParameters);
		// The carrier details are sent only as an analytics event; any exception is ignored so
		// startup goes on.
		try
		{
			TelephonyManager tm = (TelephonyManager) 
					getSystemService(Context.TELEPHONY_SERVICE);
			
			String networkOperatorName = tm.getNetworkOperatorName();
			String networkOperator = tm.getNetworkOperator();
			String networkType = Integer.toString(tm.getNetworkType());
			String simCountryIso = tm.getSimCountryIso();
			String simOperator = tm.getSimOperator();
			String networkCountryIso = tm.getNetworkCountryIso();
			
			Map<String, String> flurryInfo = new HashMap<String, String>();
			flurryInfo.put("networkOperatorName", networkOperatorName);
			flurryInfo.put("networkOperator", networkOperator);
			flurryInfo.put("simCountryIso", simCountryIso);
			flurryInfo.put("simOperator", simOperator);
			flurryInfo.put("networkCountryIso", networkCountryIso);
			flurryInfo.put("networkType", networkType);
			
			FlurryAgent.onEvent("CarrierInfo_Startup", flurryInfo);
		}
		catch (Exception e) {
		
		}
		onView = true;
		// Each onStart starts a new breaking-news fetch and a new MenuTask; "menu.json" is read
		// only when menudata is set.
		BreakingNewsTaskController taskController = new BreakingNewsTaskController(this);
		 taskController.execute(getString(R.string.server_url) + getString(R.string.bl_news));
		 MenuTask task = new MenuTask();
		 task.execute("menu.json");	
	}

	protected void onResume() { 
		
		super.onResume();	
		runOnUiThread(new Runnable() {
			public void run() {
				
				// Fetches the highlights count on each resume; on success it stores the count and
				// refreshes the header, which also refreshes the menu counts.
				NtucTask getCount =	new NtucTask()
				{

					@Override
					protected void onPostExecute(String result) {
				
						JSONObject jsonObject;
						try
						{
							jsonObject = new JSONObject(result);
							// A result that is not JSON, or that lacks highlights_count, throws
							// JSONException and leaves the previous count and view in place.
							highlightsCount = jsonObject.getInt("highlights_count");
							setAccountView();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}				
					}

					@Override
					protected void onFailExecute() {
					
						
					}

					@Override
					protected void doError() {
						
						
					}					
				};
				getCount.execute( getString(R.string.server_url) + getString(R.string.hightlights_count));
			}
			
		});	
		
		
		// Schedules the background location alarm only the first time, because a preference flag
		// records that it was set.
		setbglocationAlarm();
		// May restart login from an NRIC already held in App.
		presetData();
		// While this activity exists, the shared App sees mode 1 when it is resumed, 0 when it is
		// paused and 2 once it is destroyed.
		app.mode = 1;
	}
	protected void onPause() {
		
		super.onPause();
		app.mode = 0;

	}
	
	protected void onStop() {
		
		// Runs before super.onStop so the credentials in App are kept or cleared each time the
		// screen leaves view.
		saveData();	
		
	
		
		super.onStop();	
		// Only stops the ticker text from changing; the Handler loop goes on posting until
		// onDestroy.
		onView = false;
		FlurryAgent.onEndSession(this);
	}
	
	protected void onDestroy() {
		app.mode = 2;
		unbindService(serviceConnection);
		if (myService != null)
		{
			myService.stopSelf();
		}
		mDialogSpinner.dismiss();
		// Stops the ticker loop so no runnable stays posted for this activity after it is
		// destroyed.
		handler.removeCallbacks(breankRunnable);
		unregisterReceiver(loginReceiver);
		unregisterReceiver(locationChange );
		super.onDestroy();
	}
	/**
	 * With status 2 it opens the account screen, except for account type 0 without ulloggedin,
	 * which goes to ulogin for the password step. Any other status opens an NRIC input dialog.
	 */
	private void onLoginClick() {
		if (app.a_logstatus == 2)
		{

			if (app.lstatus.acc_type == 0)
			{
		
				if (app.lstatus.ulloggedin)
				{
					// Passes the profile tab's menu JSON to the account screen as the "menu_value"
					// extra.
					JSONObject object = menuAdapter.getItembyTab("profile_tab");
					Intent intent = new Intent(this,
							AccountFragmentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("menu_value", object.toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else
				{
		
					
					ulogin();
					
				}
			}
			else
			{
				JSONObject object = menuAdapter.getItembyTab("profile_tab");
				Intent intent = new Intent(this,
						AccountFragmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("menu_value", object.toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
					
		}
		else
		{	
			
			// handClose is empty, so closing this dialog leaves the login state as it was.
			final InputDialog dialog = new InputDialog(this)
			{
				protected void handClose()
				{
				
				}
			} ;
			ArrayList<String> inputList = new ArrayList<String>();
			inputList.add("NRIC/FIN");
			dialog.initDialog(inputList, new View.OnClickListener() {
				
				public void onClick(View v) {
				
					Hashtable<String, String> inpuString = dialog.getInputValues();
					Iterator<String> iterator = inpuString.keySet().iterator();
					// Each value the dialog returns is passed to login, which skips blank ones.
					while (iterator.hasNext())
					{
						String key = iterator.next();
				
						login(inpuString.get(key));
					}
					dialog.dismiss();
					
				}
			},"Login");
			dialog.show();
			
		}
	}
	/**
	 * Credentials are kept only under status 2, and for account type 0 only once ulloggedin is
	 * set. In every other case the nric, password and email keys are removed.
	 */
	private void saveData()
	{
		boolean clean = true;
		SharedPreferences accountPreferences = getSharedPreferences(
				getString(R.string.account_type), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = accountPreferences.edit();
	
		if (app.lstatus != null && app.a_logstatus == 2)
		{
				
			if (app.lstatus.acc_type == 0)
			{
				if (app.lstatus.ulloggedin)
				{
			
					clean = false;
					// A null value is simply not written, so any value stored earlier under that
					// key stays.
					if (app.NRIC != null)
					{
					editor.putString(getString(R.string.nric), app.NRIC);
					
					} 
					if (app.password != null)
					{

						editor.putString(getString(R.string.password), app.password);
					}
				}
			}
			else
			{
				clean = false;
				if (app.NRIC != null)
				{
				editor.putString(getString(R.string.nric), app.NRIC);
				
				} 
				if (app.password != null)
				{

					editor.putString(getString(R.string.password), app.password);
				}
			}
		}
		if (clean)
		{
			try
			{
			editor.remove(getString(R.string.nric));
			editor.remove(getString(R.string.password));
			editor.remove(getString(R.string.email));
			}
			catch (Exception e) {}
		}
		// The media player flag is written whether or not the credentials were kept.
		editor.putBoolean(getString(R.string.media_player),app.media_request);
			editor.commit();
	
	}
	/**
	 * Starts login from the NRIC in App only when the status is 0, so statuses 1, 2 and -1 are
	 * left as they are.
	 */
	private void presetData()
	{
		if (app.NRIC != null)
		{	
			if (app.a_logstatus == 0 )
			{
				login(app.NRIC);
			}

	}
	
}
	/**
	 * Ignores a null, empty or whitespace NRIC; otherwise it starts LoginService and returns
	 * without waiting for the result.
	 */
	private void login(String nric)
{
		
		
		if ( nric != null && !nric.trim().equalsIgnoreCase(""))
		{
			Intent intent = new Intent(this, LoginService.class);
			intent.putExtra("nric", nric);
			startService(intent);
		}
	}
	/**
	 * Replaces the ticker content with the "news" and "offers" arrays of the result and restarts
	 * the rotation from index 0, which is the first offer when there are any.
	 */
	public void setNewsView(JSONObject result)
	{
	try
	{
		// Removes any pending tick first, so the post at the end leaves only one loop running.
		handler.removeCallbacks(breankRunnable);
		MainMenuActivity.breakIndex = 0;
		newsIndex = 0;
		offerIndex = 0;
		articleList.clear();
		JSONArray nArray = result.getJSONArray("news");
		int size = nArray.length();
		for (int j = 0;j<size;j++)
		{
			JSONObject object = nArray.getJSONObject(j);
			Article article = new Article();
			// Titles may contain HTML; fromHtml(...).toString() keeps only the plain text for the
			// ticker.
			article.a_title = android.text.Html.fromHtml(object.getString("title")).toString();
			article.a_category = object.getString("category"); 
			article.a_content_id = object.getString("content_id"); 
			String mdetail = object.getString("mdetail"); 
			// A non-blank detail overrides mdetail, so a_content ends up as detail if present,
			// else mdetail, else the Article default.
			if (mdetail != null && !mdetail.trim().equalsIgnoreCase(""))
			{
				article.a_content = mdetail;
			}
			String detail = object.getString("detail"); 
			if (detail != null && !detail.trim().equalsIgnoreCase(""))
			{
				article.a_content = detail;
			}

			// getString throws on a missing key; parsing then stops, the articles added so far
			// stay, and offersArray keeps its previous value.
			article.a_date = object.getString("pubDate"); 
			article.a_description = object.getString("description"); 
			article.a_picture = object.getString("picture"); 
			article.a_sharelink = object.getString("link");  
			article.a_thumb = object.getString("thumbnail"); 
			article.a_video = object.getString("video");
			article.a_status = object.getString("status");  
			
			articleList.add(article);
			
		}
		
		offersArray = result.getJSONArray("offers");
		
	}
	catch (Exception e) {
		
		
		
	}
	// Posted outside the try, so the loop restarts even when parsing failed part way through.
	handler.post(breankRunnable);
	
	}
	 /**
	  * Called through setFactory to create the switcher's TextViews at 15sp; setBreakNews later
	  * sets them to 12sp.
	  */
	 @Override
	public View makeView() {
		TextView textView = new TextView(this);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		return textView;
	}
	 private int newsIndex = 0;
	 private int offerIndex = 0;
	 // Rotates through the offers first, then the breaking news articles.
	 private void setBreakNews()
		{
			
			
			try
			{
			
			// Example with 2 offers and 3 articles: breakIndex 0 and 1 show the offers, 2 to 4
			// show articles 0 to 2, and after 4 the index wraps to 0.
			if (breakIndex < offersArray.length())
			{
				n_tbgview.setImageResource(R.drawable.loffers);
				JSONObject object = offersArray.getJSONObject(breakIndex);
				// The style is applied to every child on each tick, so both the incoming and the
				// outgoing view match.
				int size = break_newsView.getChildCount();
				for (int k = 0;k<size;k++)
				{
					TextView tView = (TextView)break_newsView.getChildAt( k);
					tView.setTextColor(getResources().getColor(R.color.menu_color));
					tView.setEllipsize(TextUtils.TruncateAt.END);
					tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}
				break_newsView.setText(android.text.Html.fromHtml(object.getString("description")));
				// Records which item is on screen, because breakIndex moves past it before the
				// user can click.
				offerIndex = breakIndex;
				clickType = 1;
			}
			else
			{
				
				
				newsIndex = breakIndex - offersArray.length();
				n_tbgview.setImageResource(R.drawable.lnews);
				// With no offers and no articles this throws, and the catch leaves both the text
				// and breakIndex unchanged.
				Article article = articleList.get(newsIndex);

				int size = break_newsView.getChildCount();
				for (int k = 0;k<size;k++)
				{
					TextView tView = (TextView)break_newsView.getChildAt( k);
					tView.setTextColor(getResources().getColor(R.color.menu_color));
					tView.setEllipsize(TextUtils.TruncateAt.END);
					tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}
				break_newsView.setText(article.a_title);
				clickType = 0;
			}
			
			breakIndex++;
			// Wraps once the index passes the combined length of both lists.
			if (breakIndex >= (articleList.size() + offersArray.length())) breakIndex = 0;
			}
			catch (Exception e) {
				
			}
			
			
		}
	private void updateBnews()
	{
		// Re-posts the ticker runnable 5000 ms later; this is what keeps the rotation going.
		handler.postDelayed(breankRunnable, 5000);
		
	}
	private void initBreaknewsView()
	{

		
		
		break_newsView.setFactory(this);	
			Animation in = AnimationUtils.loadAnimation(this,
			android.R.anim.fade_in);
			Animation out = AnimationUtils.loadAnimation(this,
			android.R.anim.fade_out);
			break_newsView.setInAnimation(in);
			break_newsView.setOutAnimation(out);

		}
	
	/**
	 * Always runs its work on the UI thread, because receivers and task callbacks also call it. It
	 * refreshes the menu counts, then sets the header and spinner from a_logstatus.
	 */
	private void setAccountView() {
		runOnUiThread(new Runnable() {
		public void run() {
			menuAdapter.refresh(highlightsCount);
		boolean showdefault;

		switch (app.a_logstatus)
		{
			// Status 1 is set just before ULeaderLoginTask runs; it shows the spinner and blanks
			// the labels.
			case 1:	
				mDialogSpinner.setMessage("Login...");
				mDialogSpinner.show();
				uname_view.setText("");
				status_view.setText("");
				break;
			case 0:
			{
				if (MainMenuActivity.this.mDialogSpinner.isShowing()) 	MainMenuActivity.this.mDialogSpinner.hide();
				loginButton.setText("Login");
				uname_view.setText("");
				status_view.setText("");
			
				break;
			}
			case 2 :
				if (MainMenuActivity.this.mDialogSpinner.isShowing()) 	MainMenuActivity.this.mDialogSpinner.hide();
				showdefault = true;
				if (app.lstatus.acc_type == 0)
				{

					if (!app.lstatus.ulloggedin)
					{
						
						
						// For account type 0 before ulloggedin is set, the name and type labels
						// are blanked and the button keeps its previous text.
						showdefault = false;
						
					}
									
					
				}
				if (showdefault)
				{
					loginButton.setText("Account");
					if (app.lstatus != null && app.lstatus.u_name != null) uname_view.setText(app.lstatus.u_name);
					if (app.ntuc_type != null) status_view.setText(app.ntuc_type);	
				}
				else
				{
	
					uname_view.setText("");
					status_view.setText("");	
				}

			
				break;
			// Status -1 puts the button back to "Login" but still shows the name and type if they
			// are set.
			case -1:
				{
					if (MainMenuActivity.this.mDialogSpinner.isShowing()) 	MainMenuActivity.this.mDialogSpinner.hide();
					loginButton.setText("Login");
					if (app.lstatus != null && app.lstatus.u_name != null) uname_view.setText(app.lstatus.u_name);
					if (app.ntuc_type != null)status_view.setText(app.ntuc_type);	
					break;
				}
			default:
			break;
		
		}
	}
	});
	}
	/**
	 * On each login broadcast it refreshes the header, then starts the password step through
	 * ulogin when the account type is 0 and ulloggedin is false.
	 */
	private class AccountloginReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
	
			setAccountView();
			if (app.lstatus != null)
			{
				
				if (app.lstatus.acc_type == 0)
				{
					
					if (!app.lstatus.ulloggedin)
					{
						ulogin();
					}
				}
			}
			
		}
		
	}
	
	private final ServiceConnection serviceConnection = new ServiceConnection()
	{
		public void onServiceDisconnected(ComponentName name)
		{
			myService = null;
	
		}

		public void onServiceConnected(ComponentName name,
				IBinder service)
		{
			LocateService.MyBinder mybinder = (LocateService.MyBinder)service;
			myService = mybinder.getService();
			Intent intent = new Intent();
			// Binding alone does not call onStartCommand, so it is called directly here with an
			// empty Intent, flags 0 and start id 0.
			myService.onStartCommand(intent, 0, 0);
			
		}

	};
	private class LocationChange extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			
		}
		
	}
	/**
	 * With both NRIC and password in App it submits at once; with only the NRIC it asks for the
	 * password; with no NRIC it does nothing.
	 */
	private void ulogin()
		{
	
		if (app.NRIC != null )
		{ 
			if (app.password != null )
			{
				Hashtable<String, String> para = new Hashtable<String, String>();
				para.put("ntucMLn", app.NRIC);
				para.put("ntucMLp", app.password);
				ulLogin(para);
				
			}
			else
			{
				final InputDialog dialog = new InputDialog(this)
				{
					// Closing the password dialog counts as a failed login: status goes to -1 and
					// the identity fields are cleared.
					protected void handClose()
					{				
						app.a_logstatus = -1;
						app.ntuc_type = null;
						app.lstatus = null;

						app.NRIC = null;
						app.emailADD = null;
					}
				} ;
				ArrayList<String> inputList = new ArrayList<String>();
				inputList.add("PASSWORD");
				dialog.initDialog(inputList, new View.OnClickListener() {
					
					public void onClick(View v) {
					
						Hashtable<String, String> inpuString = dialog.getInputValues();
						Iterator<String> iterator = inpuString.keySet().iterator();
						Hashtable<String, String> para = new Hashtable<String, String>();
						para.put("ntucMLn", app.NRIC);
						// If the dialog returns several values, the last one iterated becomes
						// ntucMLp.
						while (iterator.hasNext())
						{
							String key = iterator.next();							
							para.put("ntucMLp", inpuString.get(key));							
						}
						ulLogin(para);
						dialog.dismiss();
						
					}
				},"Login");
				dialog.show();
			}
				
		}
	}
	/**
	 * Checks the parameters before running the task: any blank value, or a missing password key,
	 * ends in the same -1 reset as a rejected login.
	 */
	private void ulLogin(final Hashtable<String, String> para)
	{
		boolean valueempty = false;
		Iterator<String> iterator = para.keySet().iterator();
		while (iterator.hasNext())
		{
			String key = iterator.next();
			String valueString = para.get(key); 
			if (valueString == null || valueString.trim().equalsIgnoreCase(""))
			{
				valueempty = true;
				break;
			}
		}
		// This also covers the case where the password dialog returned no entries, because then
		// para holds only ntucMLn and the loop alone finds nothing blank.
		if (para.get("ntucMLp") == null || para.get("ntucMLp").trim().equalsIgnoreCase(""))
		{
		    valueempty = true;
		}
		if (!valueempty)
		{
			ULeaderLoginTask task = new ULeaderLoginTask()
			{
	
				@Override
				protected void onPreExecute()
				{
					super.onPreExecute();
					// Status 1 makes setAccountView show the "Login..." spinner while the request
					// runs.
					app.a_logstatus = 1;
					setAccountView();
				}
	
				@Override
				protected void setResult(boolean result)
				{
		
					app.lstatus.ulloggedin = result;
					if (app.lstatus.ulloggedin)
					{
						app.a_logstatus = 2;
						// The accepted password is kept in App, and saveData writes it to
						// preferences on the next stop.
						app.password = para.get("ntucMLp");								
						
					}
					else
					{
						app.a_logstatus = -1;
						app.ntuc_type = null;
						app.lstatus = null;
						
						app.NRIC = null;
						app.emailADD = null;
						
					}
					setAccountView();
				}
				
			};
			task.execute(para);
		}
		else
		{
			 app.a_logstatus = -1;
		 	app.ntuc_type = null;
		 	app.lstatus = null;
		 
		 	app.NRIC = null;
		 	app.emailADD = null;
			setAccountView();
   
		}

	}
	/**
	 * Opens whatever the ticker last showed: the article list at newsIndex, or the offer at
	 * offerIndex. Any exception is swallowed, so bad data makes the click do nothing.
	 */
	public void onbnewsClick(View view)
	{
		
	
		try
		{
			if (clickType == 0)
			{
				// Stores the list under "bnews", the same key passed as articles_key, so
				// ArticleActivity can look it up.
				ArticleManager.getInstance().setData("bnews", articleList);
					
				Intent intent = new Intent(this, ArticleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", newsIndex);
				bundle.putInt("g_id", 1);
				bundle.putString("articles_key", "bnews");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if (clickType == 1)
			{
				Intent intent = new Intent(this, PrivilegeDetailActivity.class);
				JSONObject object = offersArray.getJSONObject(offerIndex);
				Bundle bundle = new Bundle();
				bundle.putString("item", object.toString());
				String cat = object.getString("category");
				// Categories that match no case below keep this default, which is also the value
				// used for "Live".
				String color = "#E28027";
				if (cat.equalsIgnoreCase("Live"))
				{
					color = "#E28027";
				}
				else if (cat.equalsIgnoreCase("Work"))
				{
					color = "#CDDC4E";
				}
				else if (cat.equalsIgnoreCase("Play"))
				{
					color = "#D64394";
				}
				else if (cat.equalsIgnoreCase("BirthdayTreat"))
				{
					color = "#E2AB51";
				}
				bundle.putInt("color", Color.parseColor(color));
				intent.putExtras(bundle);
				startActivity(intent);
			}
					
		}
		catch (Exception e) {
		
			
		}
		
	}
	
/**
 * The bg_status flag makes this schedule the alarm once per app data store, not once per resume.
 */
private void setbglocationAlarm()
{
	SharedPreferences mPrefs = getSharedPreferences("ntuc_bg_location", Context.MODE_PRIVATE);
	boolean set = mPrefs.getBoolean("bg_status", false);
	if (!set)
	{
		SharedPreferences.Editor edit = mPrefs.edit();
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent aIntent = new Intent(this, NtucAlarmReceiver.class);
		aIntent.setAction("bg_location");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, aIntent, 0);
		// The first broadcast fires now, then repeats inexactly every 1000*60*60 = 3,600,000 ms
		// (one hour), and wakes the device.
		long firstime = SystemClock.elapsedRealtime();   
		/* Set the alarm to run for every hour*/
		alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 1000*60*60, pendingIntent);
		edit.putBoolean("bg_status", true);
		edit.commit();
		}
	}
/**
 * With no Google account on the device it shows dialog DIALOG_ADD_ACCOUNT; otherwise it starts
 * push registration.
 */
private void Regisite()
{
	String [] accountStrings = getGoogleAccounts();
	if (accountStrings.length == 0)
	{
		showDialog(DIALOG_ADD_ACCOUNT);
	}
	else
	{
		Registration();	
	}

}
private void Registration()
{
	if (!mPendingAuth)
	{
		PushServiceAgent.getInstance(this).initGcmPush(true);
		mPendingAuth =true;
	}
}
/**
 * Keeps only accounts of type "com.google" and returns an empty array when there are none.
 */
private String[] getGoogleAccounts() {
	ArrayList<String> accountNames = new ArrayList<String>();
	Account[] accounts = AccountManager.get(this).getAccounts();
	for (Account account : accounts) {
	if (account.type.equals("com.google")) {
	accountNames.add(account.name);
	 }
	}
	String[] result = new String[accountNames.size()];
	accountNames.toArray(result);
	return result;
	}
/**
 * Routes a launch Intent that has extras: tab "polls" or "news" opens that screen. Tab "offers"
 * first reads the offer count, then fetches that many offers and opens DetailActivity at the
 * pushed one.
 */
private void checkPushIntent() throws Exception
{
	
	
	Intent intent = getIntent();
	Bundle extras = intent.getExtras();
	StringBuffer urlBuffer = new StringBuffer();
	if (extras != null)
	{
		String tab = extras.getString("tab");
		if (extras.containsKey("id"))
		{
			// A non-numeric id throws NumberFormatException, which propagates to the catch in
			// MenuTask.
			push_id = Integer.parseInt(extras.getString("id"));
		}
		
		if (tab.equalsIgnoreCase("polls"))
		{
			Intent pintent = new Intent(this,PollsActivity.class);
			startActivity(pintent);
		}
		else if (tab.equalsIgnoreCase("news"))
		{
			Intent nintent = new Intent(this,NtucNewsActivity.class);
			startActivity(nintent);
		}
		else if (tab.equalsIgnoreCase("offers"))
		{
		
			urlBuffer.append(getString(R.string.server_url));
			urlBuffer.append("/offers?");
			// The first request asks for only 2 offers; only the "count" field of its response is
			// used.
			urlBuffer.append("n_limit=2&n_offset=0");
			AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>()
			{

				@Override
				protected void onPreExecute() {

					super.onPreExecute();
					mDialogSpinner.show();
					
				
				}

				@Override
				protected String doInBackground(String... params) {
					String s = null;
					try
					{
						JSONObject json = new JSONObject(HttpManager.getJSONString(params[0]));
						// Example: if the response says count 12, the second URL asks for
						// n_limit=12&n_offset=0, so every offer comes back in one page.
						int num = json.getInt("count");
						StringBuffer turlBuffer = new StringBuffer();
						turlBuffer.append(getString(R.string.server_url));
						turlBuffer.append("/offers?");
						turlBuffer.append("n_limit=");
						turlBuffer.append(num);
						turlBuffer.append("&n_offset=0");	
						
						// User fields are added only when the name and email are both known; the
						// location is added only when App has a fix.
						if (app.lstatus != null && app.lstatus.u_name != null && app.emailADD !=null)
						{
						
							turlBuffer.append("&email=");
							turlBuffer.append(StringUtil.encode(app.emailADD));
							turlBuffer.append("&udid=");
							turlBuffer.append(app.udid);
							turlBuffer.append("&name=");
							turlBuffer.append(StringUtil.encode(app.lstatus.u_name));		
						}
						if (app.isLocated())
						{
							turlBuffer.append("&lat=");
							turlBuffer.append(app.getLat());
							turlBuffer.append("&lng=");
							turlBuffer.append(app.getLng());
						}
						
						 s = HttpManager.getJSONString(turlBuffer.toString());
					}
					catch (Exception e) {
					
						
					}
					
					return s;


				}

				@Override
				protected void onPostExecute(String result) {
					// The spinner is hidden before parsing; a failed fetch leaves result null,
					// parsing then fails into the catch, and no screen opens.
					mDialogSpinner.hide();
					try
					{
						Intent intent = new Intent(instance, DetailActivity.class);
						Bundle bundle = new Bundle();
						JSONObject respone = new JSONObject(result);
						JSONArray offers = respone.getJSONArray("items");
						JSONArray colorArray =respone.getJSONArray("color") ;
						bundle.putString("merchants", offers.toString());
						bundle.putString("color", colorArray.toString());

						JSONObject object;
						int index = 0;
						int size = offers.length();
						// index stays 0 when no offer_id equals push_id, for example when the push
						// carried no id and push_id is still 0.
						for (int i = 0 ;i<size;i++)
						{
							object = offers.getJSONObject(i);
							if (object.getInt("offer_id") == push_id)
							{
								index = i;
								break;
							}
						}
						bundle.putInt("index", index);
						bundle.putString("TAG", "merchants");
						intent.putExtras(bundle);
						instance.startActivity(intent);
					}
					catch  (Exception e)
					{
						
					}
				}				



			};
			task.execute(urlBuffer.toString());	
		}
	}
}
protected void onActivityResult(int requestCode, int resultCode,
		Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Only request code 0 with RESULT_OK leads to push registration.
	if ((resultCode == Activity.RESULT_OK) && (requestCode == 0))
	{
	Registration();
	}
}

	private JSONArray getMenu(String uri)
	{
		LocatMenuloader menuloader = new LocatMenuloader(this, uri);
		
		return  menuloader.getLocaljson();
	
	} 
	/**
	 * Runs on each onStart. It reads the local menu only when menudata is set, and only its first
	 * completion runs push registration and push-Intent routing.
	 */
	private class MenuTask extends AsyncTask<String, Integer, JSONArray>
	{
		@Override
		protected JSONArray doInBackground(String... params) {
			
			return menudata? getMenu(params[0]):null;
		}
		@Override
		protected void onPostExecute(JSONArray result) {
			
			
			if (menudata)
			{
				if (result != null)
				{
					menuAdapter.initData(result,highlightsCount);
					menulist.setAdapter(menuAdapter);
					menulist.setOnItemClickListener(menuAdapter);
				}
			}
		
			if (!pushcheck)
			{
				// Build.VERSION.SDK is a string, so it is parsed before the comparison; push
				// registration runs only on FROYO (API 8) or later.
				if (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.FROYO)
				{
					Regisite();
				}
				
			try
			{
				checkPushIntent();
			}
			catch (Exception e)
			{
				
			}
			
			// Set after the push check, so later MenuTask runs skip both registration and routing.
			pushcheck = true;
			}
		
		}
		

	
	}
	public App getApp()
	{
		return app;
	}
	 
}
