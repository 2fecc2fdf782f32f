package com.tortalin.ntuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalin.ntuc.service.LoginService;
import com.tortalin.ntuc.service.PostQuestionService;
import com.tortalin.ntuc.ui.EventQuestionActivity;
import com.tortalin.ntuc.ui.EventsActivity;
import com.tortalin.ntuc.ui.MainMenuActivity;
import com.tortalin.ntuc.ui.PollVoteActivity;
import com.tortalin.ntuc.ui.PollsActivity;
import com.tortalin.ntuc.ui.QuestionPostActivity;
import com.tortalin.ntuc.ui.UserQuestionsActivity;
import com.tortalin.ntuc.widget.ChatView;
import com.tortalin.ui.MerchantsScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Polls and voting, events with their code, and the questions posted to them; from the main menu. */
public class PollsEventsTest extends NtucTestBase {

	/** Taps the main-menu entry with this title and waits for the list the started screen loads. */
	private <T extends MerchantsScreen> T open(MainMenuActivity menu, String title, Class<T> type) throws Exception {
		tap(menu, title);
		final T screen = next(type);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.getListView().getAdapter() != null;
			}
		});
		return screen;
	}

	/** Logs in from the menu's Login button with a member's NRIC (the login keeps the member's email). */
	private void logIn(MainMenuActivity menu, String nric) throws Exception {
		menu.findViewById(R.id.btn_login).performClick();
		type(ShadowDialog.getLatestDialog(), nric);
		// started(...) is null if no LoginService start was asked, so the login is expected to
		// have asked for one.
		Robolectric.buildService(LoginService.class, started(LoginService.class)).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for a_logstatus to reach 2.
				return app.a_logstatus == 2;
			}
		});
	}

	/** The last start of this service the app asked for since the last look, or null. */
	private Intent started(Class<?> service) {
		Intent found = null;
		// Drains the whole queue and keeps the last match. Starts of other services are used up
		// too, so later calls see only newer ones.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			if (i.getComponent().getClassName().equals(service.getName())) found = i;
		}
		return found;
	}

	/** Types the text into the first field of an InputDialog and taps its OK. */
	private static void type(Dialog dialog, String text) {
		((EditText) ((LinearLayout) dialog.findViewById(R.id.input_container)).getChildAt(0)).setText(text);
		dialog.findViewById(R.id.done_pick).performClick();
	}

	/** Waits until the text of row {@code position} of the list reads {@code text}. */
	private void waitForRow(final ListView list, final int position, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowText(list, position, id).equals(text);
			}
		});
	}

	/** The rows of a poll's answers that show the member's vote. */
	private static List<Integer> marked(ListView answers) {
		List<Integer> marked = new ArrayList<Integer>();
		// Starts at row 1 and allows rows with no vote_marker, such as the question row.
		for (int i = 1; i < answers.getAdapter().getCount(); i++) {
			ImageView marker = (ImageView) answers.getAdapter().getView(i, null, answers).findViewById(R.id.vote_marker);
			// The marker counts only when its drawable came from vote_selected.
			if (marker != null && shadowOf(marker.getDrawable()).getCreatedFromResId() == R.drawable.vote_selected) marked.add(i);
		}
		return marked;
	}

	/** The poll's chart as drawn 110 px wide: each bar as "its colour's n in p_1..p_8 : its width in px". */
	private List<String> chart(ListView answers) {
		ChatView chart = (ChatView) answers.getAdapter().getView(1, null, answers).findViewById(R.id.chat_view);
		// Measured exactly 110 by 30 px, so the bar widths come out as fixed numbers.
		chart.measure(View.MeasureSpec.makeMeasureSpec(110, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
		final List<Integer> colours = new ArrayList<Integer>();
		for (int id : new int[] { R.color.p_1, R.color.p_2, R.color.p_3, R.color.p_4, R.color.p_5, R.color.p_6,
				R.color.p_7, R.color.p_8 }) {
			colours.add(app.getResources().getColor(id));
		}
		final List<String> bars = new ArrayList<String>();
		// The Canvas records each drawRect. The colour's index plus 1 gives 1..8, or 0 for a
		// colour outside p_1..p_8.
		chart.draw(new Canvas() {
			@Override
			public void drawRect(RectF bar, Paint paint) {
				bars.add((colours.indexOf(paint.getColor()) + 1) + ":" + Math.round(bar.width()));
			}
		});
		return bars;
	}

	@Test
	public void voteOnPoll() throws Exception {
		MainMenuActivity menu = launch();
		logIn(menu, "S1234567A");
		PollsActivity polls = open(menu, "Polls", PollsActivity.class);
		ListView list = polls.getListView();
		assertEquals("Which member benefit do you use most?", rowText(list, 1, R.id.question));
		assertEquals("What should the next union event be?", rowText(list, 2, R.id.question));

		list.performItemClick(null, 2, 2);
		ListView answers = next(PollVoteActivity.class).getListView();
		assertEquals("What should the next union event be?", rowText(answers, 1, R.id.question_view));
		// all eight answers, each with its count and its share in its own colour
		assertEquals(1 + 1 + 8, answers.getAdapter().getCount());
		assertEquals("Family day", rowText(answers, 2, R.id.answer_text));
		assertEquals("37%", rowText(answers, 2, R.id.percent_text));
		assertEquals("4 votes", rowText(answers, 2, R.id.vote_no_text));
		assertEquals("Learning festival", rowText(answers, 9, R.id.answer_text));
		assertEquals("0 votes", rowText(answers, 9, R.id.vote_no_text));
		// The widths add up to 100 px: 37 + 18 + 9 + 27 + 9.
		assertEquals(Arrays.asList("1:37", "2:18", "3:9", "4:0", "5:27", "6:0", "7:9", "8:0"), chart(answers));

		// a tap on "Health screening" votes; the poll shows the new tally
		answers.performItemClick(null, 5, 5);
		waitForRow(answers, 5, R.id.vote_no_text, "1 vote");
		// Bar 4 grows from 0 to 8 and the rest shrink; the widths still add up to 100 px.
		assertEquals(Arrays.asList("1:34", "2:17", "3:8", "4:8", "5:25", "6:0", "7:8", "8:0"), chart(answers));

		// the polls list took the new poll: opened again, it shows the vote
		list.performItemClick(null, 2, 2);
		ListView again = next(PollVoteActivity.class).getListView();
		assertEquals("1 vote", rowText(again, 5, R.id.vote_no_text));

		// a second vote is refused by the server, whose alert shows
		again.performItemClick(null, 2, 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("You have already voted", ShadowToast.getTextOfLatestToast());
		assertEquals("1 vote", rowText(again, 5, R.id.vote_no_text));
	}

	@Test
	public void voteKeepsAnEmailWithAPlus() throws Exception {
		MainMenuActivity menu = launch();
		// The email is set directly, without a login. Its '+' must reach the server as %2B, since
		// an unencoded '+' in a query reads as a space.
		app.emailADD = "tan.ahkow+polls@example.com";
		PollsActivity polls = open(menu, "Polls", PollsActivity.class);
		polls.getListView().performItemClick(null, 2, 2);
		ListView answers = next(PollVoteActivity.class).getListView();
		answers.performItemClick(null, 5, 5);
		waitForRow(answers, 5, R.id.vote_no_text, "1 vote");
		// the server holds the vote under that email
		String poll = new Scanner(new URL("http://127.0.0.1:18080/poll/2?output=json&email=tan.ahkow%2Bpolls%40example.com")
				.openStream(), "UTF-8").useDelimiter("\\A").next();
		// Row 5 was tapped, so the server holds answer_index 4 (row = answer + 1).
		assertTrue(poll, poll.contains("\"user_vote\":{\"answer_index\":4}"));
		// and Polls, opened again, marks the answer that member tapped, and so does the poll's refresh
		polls = open(menu, "Polls", PollsActivity.class);
		polls.getListView().performItemClick(null, 2, 2);
		PollVoteActivity again = next(PollVoteActivity.class);
		assertEquals(Arrays.asList(5), marked(again.getListView()));
		again.findViewById(R.id.btn_title_refresh).performClick();
		// Waits for the fetch to end, then runs the main looper so its result is posted to the
		// list.
		waitFor(this::tasksDone);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(5), marked(again.getListView()));
	}

	@Test
	public void refreshPollAndVoteWithoutLogin() throws Exception {
		PollsActivity polls = open(launch(), "Polls", PollsActivity.class);
		polls.getListView().performItemClick(null, 1, 1);
		PollVoteActivity poll = next(PollVoteActivity.class);
		ListView answers = poll.getListView();
		assertEquals("Insurance", rowText(answers, 4, R.id.answer_text));
		assertEquals("2 votes", rowText(answers, 4, R.id.vote_no_text));

		// another member votes; the refresh button fetches the poll again
		new URL("http://127.0.0.1:18080/poll/1/vote?email=other@example.com&answer=3").openStream().close();
		poll.findViewById(R.id.btn_title_refresh).performClick();
		waitForRow(answers, 4, R.id.vote_no_text, "3 votes");
		assertEquals("27%", rowText(answers, 4, R.id.percent_text));

		// with no email a tap does not vote: the member is asked to log in
		answers.performItemClick(null, 2, 2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("Please log in", shadowOf(ask).getTitle());
		assertEquals("Log in with your NTUC membership to take part.", shadowOf(ask).getMessage());
	}

	@Test
	public void eventCodeOpensQuestions() throws Exception {
		// Set before launch, so every request made from this test carries it.
		app.udid = "udid-demo-1"; // the phone's id (Robolectric's phone has none); this phone asked before
		EventsActivity events = open(launch(), "Events", EventsActivity.class);
		ListView list = events.getListView();
		assertEquals("Events list", text(events, R.id.actiontitle_view));
		assertEquals("May Day Rally 2013", rowText(list, 1, R.id.e_title));
		assertEquals("Ask the panel at the May Day Rally.", rowText(list, 1, R.id.e_description));
		View code = list.getAdapter().getView(1, null, list).findViewById(R.id.event_button);
		assertEquals(View.VISIBLE, code.getVisibility());

		// a wrong code opens nothing
		code.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Event code", shadowOf(dialog).getTitle());
		// A wrong code closes the dialog as well, but starts no screen.
		type(dialog, "MAYDAY2");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// the right one (in any case) opens the event's questions
		code.performClick();
		type(ShadowDialog.getLatestDialog(), "mayday");
		EventQuestionActivity questions = next(EventQuestionActivity.class);
		assertEquals("May Day Rally 2013", text(questions, R.id.actiontitle_view));
		waitForStatus(questions, "You posted 1 questions");
		ListView asked = questions.getListView();
		// A first row, then the two questions.
		assertEquals(1 + 2, asked.getAdapter().getCount());
		assertEquals("Will there be a wage rise for cleaners this year?", rowText(asked, 1, R.id.e_title));
		assertEquals("How do I claim my training credit?", rowText(asked, 2, R.id.e_title));

		// the code is kept: no code button any more, and a tap opens the questions at once
		code = list.getAdapter().getView(1, null, list).findViewById(R.id.event_button);
		assertEquals(View.INVISIBLE, code.getVisibility());
		list.performItemClick(null, 1, 1);
		next(EventQuestionActivity.class);
	}

	@Test
	public void postQuestion() throws Exception {
		app.udid = "udid-new-phone";
		// Stored before launch, so a tap on row 2 opens the questions directly, with no code
		// dialog.
		AppConfig.getAppConfig(app).setPreferenceString("2", "ULT2013"); // the code, entered on an earlier day
		open(launch(), "Events", EventsActivity.class).getListView().performItemClick(null, 2, 2);
		EventQuestionActivity questions = next(EventQuestionActivity.class);
		waitForStatus(questions, "You posted 0 questions");

		questions.findViewById(R.id.post_button).performClick();
		QuestionPostActivity post = next(QuestionPostActivity.class);
		assertEquals("New Question", text(post, R.id.Text_Watcher));
		EditText text = (EditText) post.findViewById(R.id.post_view);
		// an empty question is not sent
		text.setText("   ");
		post.findViewById(R.id.send_button).performClick();
		assertFalse(post.isFinishing());
		// started(...) is null, so no post was asked of the service.
		assertNull(started(PostQuestionService.class));

		text.setText("Will the townhall be streamed online?");
		post.findViewById(R.id.send_button).performClick();
		assertTrue(post.isFinishing());
		// The start asked by the send is taken off the queue here and run as the system would.
		Robolectric.buildService(PostQuestionService.class, started(PostQuestionService.class)).create()
				.startCommand(0, 1);
		// posted, the user's count comes again
		waitForStatus(questions, "You posted 1 questions");

		// the status bar opens the user's questions
		questions.findViewById(R.id.question_statusview).performClick();
		UserQuestionsActivity mine = next(UserQuestionsActivity.class);
		assertEquals("Submitted questions", text(mine, R.id.actiontitle_view));
		ListView list = (ListView) mine.findViewById(R.id.q_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Will the townhall be streamed online?", rowText(list, 0, R.id.e_title));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void waitForStatus(EventQuestionActivity questions, final String text) throws Exception {
		final TextView status = (TextView) questions.findViewById(R.id.question_statusview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return status.getText().toString().equals(text);
			}
		});
	}
}
