package com.tortalin.ntuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.PrintWriterPrinter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.tortalin.ntuc.ui.MainMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start: the launcher's splash, then the main menu with its entries and the breaking-news ticker.
 * `mvn -q test -Dtest=StartTest` prints what they show.
 */
public class StartTest extends NtucTestBase {

	/** One full turn of the ticker: it moves on every 5 s. */
	static List<String> tickerTurn(MainMenuActivity menu, int steps) {
		TextSwitcher ticker = (TextSwitcher) menu.findViewById(R.id.breaking_news);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < steps; i++) {
			// under Robolectric ViewSwitcher.getNextView() always gives child 1, so the text last set stands there
			shown.add(((TextView) ticker.getChildAt(1)).getText().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
		return shown;
	}

	@Test
	public void startShowsMenuAndTicker() throws Exception {
		MainMenuActivity menu = launch();
		ListView list = (ListView) menu.findViewById(R.id.menu_listview);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(rowText(list, i, R.id.menu_title));
		List<String> ticker = tickerTurn(menu, 5);
		System.out.println("Menu: " + titles);
		System.out.println("Ticker: " + ticker);
		// logged out: no Account or Resources; Highlights because the server counts highlights
		assertEquals(Arrays.asList("Highlights", "News", "Polls", "QR Scanner", "Merchants", "Directory",
				"Privileges", "Workplace Advisor", "Events"), titles);
		// two breaking offers, then the two breaking news, then round again
		assertEquals(Arrays.asList("1-for-1 lunch sets on weekdays.", "A free slice of cake in your birthday month.",
				"May Day Rally draws 10,000 workers", "Progressive Wage Model for cleaners",
				"1-for-1 lunch sets on weekdays."), ticker);
	}

	@Test
	public void tickerKeepsOneTurnAfterRestart() throws Exception {
		final MainMenuActivity menu = launch();
		menu.breaking_loaded = false;
		menuController.pause().stop().restart().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return menu.breaking_loaded;
			}
		});
		List<String> turn = tickerTurn(menu, 5);
		assertEquals(turn.get(0), turn.get(4));
	}

	@Test
	public void closedMenuLeavesNoTickerRunning() throws Exception {
		launch();
		menuController.pause().stop().destroy();
		waitFor(this::tasksDone);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// nothing of the menu waits in the main thread's queue
		StringWriter queue = new StringWriter();
		Looper.getMainLooper().dump(new PrintWriterPrinter(new PrintWriter(queue)), "");
		assertFalse(queue.toString(), queue.toString().contains("MainMenuActivity"));
	}

	@Test
	public void tapOnTheSplashOpensTheMenuOnce() throws Exception {
		NTUC start = Robolectric.buildActivity(NTUC.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		final View splash = start.findViewById(R.id.splash_screen);
		waitFor(() -> splash.hasOnClickListeners());
		splash.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		int menus = 0;
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; )
			if (started.getComponent().getClassName().equals(MainMenuActivity.class.getName())) menus++;
		assertEquals(1, menus);
	}
}
