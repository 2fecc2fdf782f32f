package com.tortalin.ntuc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalin.ntuc.service.LocateService;
import com.tortalin.ntuc.service.LoginService;
import com.tortalin.ntuc.ui.MainMenuActivity;

import ntucserver.NtucServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Starts the replacement server on the app's server_url port and plays the phone's part around the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class NtucTestBase {
	protected NtucServer server;
	protected App app;
	protected ServiceController<LocateService> locateService;
	protected ActivityController<MainMenuActivity> menuController;

	@Before
	public void startServer() throws Exception {
		server = NtucServer.start(18080);
		app = (App) RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// the system binds MainMenuActivity to LocateService
		locateService = Robolectric.buildService(LocateService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, LocateService.class), locateService.get().onBind(null));
	}

	@After
	public void stopServer() throws Exception {
		// let the calls still on their way end against the server before it goes
		waitFor(this::tasksDone);
		locateService.destroy();
		server.stop();
		// LocalBroadcastManager keeps one instance a process, with the receivers of this test's screens: the next test's app gets its own
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** No AsyncTask is running or queued. */
	protected boolean tasksDone() {
		// The cast holds only while AsyncTask's pool is a ThreadPoolExecutor.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
	}

	/** Runs the main looper (its clock 100 ms a round) and waits (real time, for the background HTTP calls) until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds. The looper clock moves 100 ms a round, up to 50 s in all. Each round
		// also sleeps 20 ms of real time, at least 10 s in all.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) return;
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** The activity the app started last, built and resumed as the system would. */
	protected <T extends Activity> T next(Class<T> type) throws Exception {
		return nextController(type).get();
	}

	protected <T extends Activity> ActivityController<T> nextController(Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each call takes the started activity off the queue. The first one found must be
				// the expected type, or the test fails.
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		});
		if (!started[0].getComponent().getClassName().equals(type.getName()))
			fail("started " + started[0].getComponent() + ", not " + type.getName());
		// setup() runs create, start, resume and makes the activity visible, as the system would.
		return Robolectric.buildActivity(type, started[0]).setup();
	}

	/** Starts the app from its launcher: the splash, then the main menu once the menu, the ticker and the highlights count are in. */
	protected MainMenuActivity launch() throws Exception {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	/** The same from the given start intent (a push notification's tap carries tab and id). */
	protected MainMenuActivity launch(Intent start) throws Exception {
		// The splash screen is expected to start MainMenuActivity on its own.
		Robolectric.buildActivity(NTUC.class, start).setup();
		menuController = nextController(MainMenuActivity.class);
		final MainMenuActivity menu = menuController.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the count of highlights comes last (its call queues behind the ticker's and the menu's)
				return menu.breaking_loaded && menu.highlightsCount > 0
						&& ((ListView) menu.findViewById(R.id.menu_listview)).getAdapter() != null;
			}
		});
		return menu;
	}

	/** Runs the service the app started last as the system would (an IntentService on its own thread). */
	protected <T extends Service> ServiceController<T> runService(Class<T> type) {
		// Robolectric lists bound services (LocateService) among the started ones
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
			// An empty queue ends the search with a failure instead of looping.
			if (started == null) fail(type.getName() + " not started");
		} while (!started.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildService(type, started).create().startCommand(0, 1);
	}

	/** Types the text into the first field of the InputDialog shown last and presses its OK button. */
	protected static void answerDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) dialog.findViewById(R.id.input_container)).getChildAt(0)).setText(text);
		dialog.findViewById(R.id.done_pick).performClick();
	}

	/** The app started, then Login with this NRIC: LoginService runs and the server answers. */
	protected MainMenuActivity login(String nric) throws Exception {
		MainMenuActivity menu = launch();
		menu.findViewById(R.id.btn_login).performClick();
		answerDialog(nric);
		final Service service = runService(LoginService.class).get();
		// Waits until the service has stopped itself and a_logstatus has left 1.
		waitFor(() -> shadowOf(service).isStoppedBySelf() && app.a_logstatus != 1);
		return menu;
	}

	/** Taps the menu entry with this title. */
	protected void tap(MainMenuActivity menu, String title) {
		ListView list = (ListView) menu.findViewById(R.id.menu_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (rowText(list, i, R.id.menu_title).equals(title)) {
				// The row view is null; the position doubles as the id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no menu entry " + title);
	}

	/** The text of a TextView inside row {@code position} of a list, as the adapter draws it. */
	protected static String rowText(ListView list, int position, int id) {
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
