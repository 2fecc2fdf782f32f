package com.tortalin.ntuc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalin.ntuc.service.LocateService;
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
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
			}
		});
		locateService.destroy();
		server.stop();
	}

	/** Runs the main looper (its clock 100 ms a round) and waits (real time, for the background HTTP calls) until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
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
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		});
		if (!started[0].getComponent().getClassName().equals(type.getName()))
			fail("started " + started[0].getComponent() + ", not " + type.getName());
		return Robolectric.buildActivity(type, started[0]).setup();
	}

	/** Starts the app from its launcher: the splash, then the main menu once the menu, the ticker and the highlights count are in. */
	protected MainMenuActivity launch() throws Exception {
		Robolectric.buildActivity(NTUC.class, new Intent(Intent.ACTION_MAIN)).setup();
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

	/** The text of a TextView inside row {@code position} of a list, as the adapter draws it. */
	protected static String rowText(ListView list, int position, int id) {
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
