package com.tortalin.ntuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortalin.ntuc.service.LoginService;
import com.tortalin.ntuc.service.ResourceDownloadService;
import com.tortalin.ntuc.ui.AccountFragmentActivity;
import com.tortalin.ntuc.ui.MainMenuActivity;
import com.tortalin.ntuc.ui.PollVoteActivity;
import com.tortalin.ntuc.ui.PollsActivity;
import com.tortalin.ntuc.ui.ResourceActivity;
import com.tortalin.ntuc.util.FunctionUtil;

import com.sun.net.httpserver.HttpServer;

import ntucserver.NtucServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Issue 8: NRIC login, union-leader login, the account screen, logout, resources. */
public class AccountTest extends NtucTestBase {

	/**
	 * Text of a view on a screen. The id must name a TextView on that screen.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Titles of the main menu rows, as the adapter currently lists them.
	 */
	List<String> entries(MainMenuActivity menu) {
		ListView list = (ListView) menu.findViewById(R.id.menu_listview);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(rowText(list, i, R.id.menu_title));
		return titles;
	}

	@Test
	public void memberLogsInWithNric() throws Exception {
		// The test server knows S1234567A as an NTUC member with an email.
		MainMenuActivity menu = login("S1234567A");
		assertEquals("Tan Ah Kow", text(menu, R.id.account_text));
		assertEquals("NTUC Member", text(menu, R.id.status_text));
		assertEquals("Account", text(menu, R.id.btn_login));
		List<String> titles = entries(menu);
		assertTrue(titles.toString(), titles.contains("Account") && titles.contains("Resources"));
		// the login answer's email is what votes and likes send
		assertEquals("tan.ahkow@example.com", app.emailADD);
		SharedPreferences account = app.getSharedPreferences(app.getString(R.string.account_type), Context.MODE_PRIVATE);
		assertEquals("tan.ahkow@example.com", account.getString(app.getString(R.string.email), null));
	}

	@Test
	public void emptyOrUnknownNricLogsNobodyIn() throws Exception {
		MainMenuActivity menu = launch();
		menu.findViewById(R.id.btn_login).performClick();
		// A blank NRIC must not start LoginService at all.
		answerDialog("  ");
		for (Intent started : shadowOf(app).getAllStartedServices())
			assertFalse(started.toString(), started.getComponent().getClassName().endsWith("LoginService"));
		assertEquals("Login", text(menu, R.id.btn_login));
		// An NRIC the server does not know gives a non-member status but no login.
		menu = login("S0000000Z");
		assertEquals("Non Union Member", text(menu, R.id.status_text));
		assertEquals("Login", text(menu, R.id.btn_login));
		assertFalse(entries(menu).contains("Account"));
	}

	@Test
	public void memberWithoutEmailKeepsNone() throws Exception {
		// an earlier member's email is on the phone
		app.emailADD = "tan.ahkow@example.com";
		app.getSharedPreferences(app.getString(R.string.account_type), Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string.email), app.emailADD).commit();
		// The login answer for S1111111C carries no email.
		MainMenuActivity menu = login("S1111111C");
		assertEquals("Lim Mei Ling", text(menu, R.id.account_text));
		assertNull(app.emailADD);
		assertFalse(app.getSharedPreferences(app.getString(R.string.account_type), Context.MODE_PRIVATE)
				.contains(app.getString(R.string.email)));
	}

	@Test
	public void loginWhileTheServerIsAwayEndsTheSpinner() throws Exception {
		MainMenuActivity menu = launch();
		// The login must still end with the server stopped. The finally restarts the server on the
		// same port for the other tests.
		server.stop();
		try {
			menu.findViewById(R.id.btn_login).performClick();
			answerDialog("S1234567A");
			final Service service = runService(LoginService.class).get();
			// Waits until the service has stopped itself and a_logstatus has left 1.
			waitFor(() -> shadowOf(service).isStoppedBySelf() && app.a_logstatus != 1);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Login", text(menu, R.id.btn_login));
		} finally {
			server = NtucServer.start(18080);
		}
	}

	/** Polls, the first poll, a tap on an answer: the app asks to log in and no vote for this email reaches the server. */
	void voteAsksToLogIn(MainMenuActivity menu, String email) throws Exception {
		tap(menu, "Polls");
		ListView polls = next(PollsActivity.class).getListView();
		waitFor(() -> polls.getAdapter() != null);
		polls.performItemClick(null, 1, 1);
		// VoteAdapter rows are offset by the pull-to-refresh header, so position 2 is the first
		// answer.
		next(PollVoteActivity.class).getListView().performItemClick(null, 2, 2);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Please log in", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		waitFor(this::tasksDone);
		// The server's poll page for this email must show no user_vote.
		try (InputStream poll = new URL("http://127.0.0.1:18080/poll/1?output=json&email=" + email).openStream()) {
			assertFalse(new Scanner(poll, "UTF-8").useDelimiter("\\A").next().contains("user_vote"));
		}
	}

	MainMenuActivity unionLeader(String password) throws Exception {
		MainMenuActivity menu = login("S7654321B");
		// The password is asked after the NRIC login. The wait lets that login settle.
		answerDialog(password);
		waitFor(() -> app.a_logstatus != 1);
		return menu;
	}

	@Test
	public void unionLeaderLogsInWithPassword() throws Exception {
		MainMenuActivity menu = unionLeader("leader123");
		assertEquals("Siti Rahman", text(menu, R.id.account_text));
		assertEquals("Union Leader", text(menu, R.id.status_text));
		assertTrue(entries(menu).contains("Resources"));
	}

	@Test
	public void wrongOrEmptyPasswordLogsOut() throws Exception {
		MainMenuActivity menu = unionLeader("leader999");
		assertEquals("Login", text(menu, R.id.btn_login));
		assertEquals("", text(menu, R.id.account_text));
		assertFalse(entries(menu).contains("Resources"));
		// A refused leader keeps no email that could vote.
		voteAsksToLogIn(menu, "siti.rahman@example.com");
		menu = unionLeader("");
		assertEquals("Login", text(menu, R.id.btn_login));
		// An empty password leaves no login status at all.
		assertNull(app.lstatus);
	}

	@Test
	public void nricAndPasswordKeptAcrossRestart() throws Exception {
		unionLeader("leader123");
		int asked = ShadowDialog.getShownDialogs().size();
		// the phone ends the process (the menu saves on stop) and starts it again
		menuController.pause().stop().destroy();
		app.a_logstatus = 0;
		app.lstatus = null;
		app.ntuc_type = app.NRIC = app.password = app.emailADD = null;
		app.onCreate();
		// onCreate must read the email back from the preferences the menu saved.
		assertEquals("siti.rahman@example.com", app.emailADD);
		MainMenuActivity menu = launch();
		runService(LoginService.class);
		waitFor(() -> app.a_logstatus == 2 && app.lstatus.ulloggedin);
		assertEquals("Siti Rahman", text(menu, R.id.account_text));
		assertEquals("Union Leader", text(menu, R.id.status_text));
		// no password asked this time: only the menu's "Login..." spinner
		for (Dialog shown : ShadowDialog.getShownDialogs().subList(asked, ShadowDialog.getShownDialogs().size()))
			assertTrue(shown.toString(), shown instanceof ProgressDialog);
	}

	@Test
	public void accountScreenShowsLinkPointsAndProfile() throws Exception {
		tap(login("S1234567A"), "Account");
		final AccountFragmentActivity account = next(AccountFragmentActivity.class);
		// The points arrive asynchronously, and a filled status_text marks them loaded.
		waitFor(() -> text(account, R.id.status_text).length() > 0);
		assertEquals("Active", text(account, R.id.status_text));
		assertEquals("1200", text(account, R.id.cpoint_text));
		assertEquals("150", text(account, R.id.epoint_text));
		// tpoint is cpoint plus epoint here: 1200 + 150.
		assertEquals("1350", text(account, R.id.tpoint_text));
		assertEquals("Tan Ah Kow", text(account, R.id.name_text));
		assertEquals("S1234567A", text(account, R.id.nric_text));
		assertEquals("NTUC Member", text(account, R.id.pstatus_text));
	}

	@Test
	public void linkPointsShownAgainWithoutTheSpinner() throws Exception {
		tap(login("S1234567A"), "Account");
		ActivityController<AccountFragmentActivity> controller = nextController(AccountFragmentActivity.class);
		final AccountFragmentActivity account = controller.get();
		waitFor(() -> text(account, R.id.status_text).length() > 0);
		// the member leaves the screen and comes back: the points are there, the spinner is not
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1350", text(account, R.id.tpoint_text));
		// The points are shown again without a new request's spinner.
		assertEquals(View.GONE, account.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void logoutFromTheMoreList() throws Exception {
		login("S1234567A").findViewById(R.id.btn_login).performClick();
		AccountFragmentActivity account = next(AccountFragmentActivity.class);
		// Logout sits in the popup that the more button opens.
		account.findViewById(R.id.more_button).performClick();
		PopupWindow more = shadowOf(app).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.logout_l).performClick();
		MainMenuActivity home = next(MainMenuActivity.class);
		waitFor(() -> ((ListView) home.findViewById(R.id.menu_listview)).getAdapter() != null);
		assertEquals(0, app.a_logstatus);
		assertEquals("Login", text(home, R.id.btn_login));
		assertFalse(entries(home).contains("Account"));
		voteAsksToLogIn(home, "tan.ahkow@example.com");
		// nor after a restart: the menu, stopped, drops the kept email
		menuController.pause().stop();
		assertFalse(app.getSharedPreferences(app.getString(R.string.account_type), Context.MODE_PRIVATE)
				.contains(app.getString(R.string.email)));
	}

	@Test
	public void resourcesOpenLinksAndDownloads() throws Exception {
		tap(login("S1234567A"), "Resources");
		ResourceActivity resources = next(ResourceActivity.class);
		final ListView list = resources.getListView();
		// Four adapter rows: the header and three resources.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// a header row, then the server's resources
		assertEquals("Member Guide", rowText(list, 1, R.id.r_title));
		assertEquals("PDF, 1 page", rowText(list, 1, R.id.r_ds));
		assertEquals("Labour Portal", rowText(list, 3, R.id.r_title));
		// A link resource starts a VIEW intent on its address instead of a download.
		list.performItemClick(null, 3, 3);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.labour-portal.example", web.getDataString());

		list.performItemClick(null, 1, 1);
		Service downloads = runService(ResourceDownloadService.class).get();
		File guide = new File(FunctionUtil.getResouceCacheFolder(app), "guide.pdf");
		// the download ends on the main thread, after its progress, with the tap-to-open notification
		// (the screen's opening of the file is the task after it)
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// At most 500 rounds, sleeping 20 ms only when idle, so no more than about 10 s of
		// sleeping.
		for (int i = 0; i < 500 && !shadowOf(downloads).isStoppedBySelf(); i++) {
			if (main.isIdle()) Thread.sleep(20);
			else main.runOneTask();
		}
		Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		View bar = done.contentView.apply(app, null);
		assertEquals("Downloaded guide.pdf", ((TextView) bar.findViewById(R.id.filename)).getText().toString());
		assertEquals("100% (Tap to open file)", ((TextView) bar.findViewById(R.id.percentage)).getText().toString());
		// Read as ISO-8859-1 so each byte maps to one char and the %PDF prefix can be matched.
		assertTrue(new String(Files.readAllBytes(guide.toPath()), "ISO-8859-1").startsWith("%PDF"));
		// then the resources screen opens it
		final Intent[] open = new Intent[1];
		waitFor(() -> (open[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, open[0].getAction());
		assertEquals(Uri.fromFile(guide), open[0].getData());
		assertEquals("application/pdf", open[0].getType());
		// Opening the file takes the notification away.
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().isEmpty());

		// a phone without an app for text files
		shadowOf(app).checkActivities(true);
		// With checkActivities on, starting an intent that no activity matches throws. The screen
		// must then show this alert.
		list.performItemClick(null, 2, 2);
		runService(ResourceDownloadService.class);
		waitFor(() -> "No available app to open this text/plain file".equals(
				"" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/** A server of the test's own: the replacement server's answers in chunks with no length, or under /cut cut short. */
	static HttpServer relay() throws Exception {
		// Port 0 lets the system choose a free port, read back from getAddress.
		HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		relay.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			try (InputStream in = new URL("http://127.0.0.1:18080" + path.replace("/cut/", "/")).openStream()) {
				body = in.readAllBytes();
			}
			boolean cut = path.startsWith("/cut/");
			// A length of 0 sends the body chunked with no length. The cut answer promises the
			// full length and writes half.
			exchange.sendResponseHeaders(200, cut ? body.length : 0);
			exchange.getResponseBody().write(body, 0, cut ? body.length / 2 : body.length);
			exchange.getResponseBody().flush();
			exchange.close();
		});
		relay.start();
		return relay;
	}

	/** Downloads a file as the Resources screen asks it; the text of the notification it ends with. */
	private String download(String url) throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared first, so get(0) is this download's notification.
		notifications.cancelAll();
		app.startService(new Intent(app, ResourceDownloadService.class).putExtra("url", url));
		final Service downloads = runService(ResourceDownloadService.class).get();
		waitFor(() -> shadowOf(downloads).isStoppedBySelf());
		View bar = shadowOf(notifications).getAllNotifications().get(0).contentView.apply(app, null);
		return ((TextView) bar.findViewById(R.id.filename)).getText().toString();
	}

	@Test
	public void downloadsWithoutALengthOrCutShort() throws Exception {
		HttpServer relay = relay();
		try {
			String at = "http://127.0.0.1:" + relay.getAddress().getPort();
			// sent in chunks with no length: the whole file
			assertEquals("Downloaded guide.pdf", download(at + "/files/guide.pdf"));
			File guide = new File(FunctionUtil.getResouceCacheFolder(app), "guide.pdf");
			// %%EOF at the end shows the chunked body arrived whole.
			assertTrue(new String(Files.readAllBytes(guide.toPath()), "ISO-8859-1").endsWith("%%EOF\n"));
			// cut short: nothing is kept, so the next try fails again rather than offer half a file
			assertEquals("Unable to download handbook.txt", download(at + "/cut/files/handbook.txt"));
			assertEquals("Unable to download handbook.txt", download(at + "/cut/files/handbook.txt"));
			assertFalse(new File(FunctionUtil.getResouceCacheFolder(app), "handbook.txt").exists());
		} finally {
			relay.stop(0);
		}
	}

	@Test
	public void resourcesScreenOpensOnlyTheAppsOwnDownloads() throws Exception {
		tap(login("S1234567A"), "Resources");
		final ResourceActivity resources = next(ResourceActivity.class);
		waitFor(() -> resources.getListView().getAdapter() != null);
		// another app sends the screen's broadcast naming a file and its type
		File guide = new File(FunctionUtil.getResouceCacheFolder(app), "guide.pdf");
		app.sendBroadcast(new Intent("com.tortalin.ntuc.local_resource")
				.putExtra("f_path", Uri.fromFile(guide).toString()).putExtra("f_type", "application/pdf"));
		shadowOf(Looper.getMainLooper()).idle();
		// The file is not opened: no activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
