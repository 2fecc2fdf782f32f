package com.tortalin.ntuc;

import static com.tortalin.ntuc.AccountTest.relay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortalin.ntuc.article.Article;
import com.tortalin.ntuc.service.NewsImageQueueService;
import com.tortalin.ntuc.social.SessionStore;
import com.tortalin.ntuc.social.twitter.TwitterFeed;
import com.tortalin.ntuc.task.ImageDownloadTask;
import com.tortalin.ntuc.ui.ArticleActivity;
import com.tortalin.ntuc.ui.HighlightsActivity;
import com.tortalin.ntuc.ui.MainMenuActivity;
import com.tortalin.ntuc.ui.NtucBnewsActivity;
import com.tortalin.ntuc.ui.NtucNewsActivity;
import com.tortalin.ntuc.ui.PrivilegeDetailActivity;
import com.sun.net.httpserver.HttpServer;

import ntucserver.NtucServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The news: Highlights, NTUC News, the article reader, the ticker's tap and sharing an article. */
public class NewsTest extends NtucTestBase {

	/** The gallery once the server's articles are in, as titles. */
	private List<String> gallery(Activity activity, int id, final int count) throws Exception {
		// Waits until the adapter holds exactly count items; any other count never satisfies the
		// wait and times out. Each title is read from a row built fresh with no recycled view.
		final Gallery gallery = (Gallery) activity.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getAdapter() != null && gallery.getAdapter().getCount() == count;
			}
		});
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			titles.add(((TextView) gallery.getAdapter().getView(i, null, gallery).findViewById(R.id.news_title))
					.getText().toString());
		}
		return titles;
	}

	/**
	 * Builds the row fresh and passes the position as the item id too.
	 */
	private void tap(Activity activity, int galleryId, int position) {
		Gallery gallery = (Gallery) activity.findViewById(galleryId);
		gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Only the last HTML handed to loadDataWithBaseURL counts, so this always reads the page as
	 * last rebuilt, for example after the picture or "Read more".
	 */
	private static String page(ArticleActivity reader) {
		return shadowOf((WebView) reader.findViewById(R.id.article_content)).getLastLoadDataWithBaseURL().data;
	}

	private HighlightsActivity highlights() throws Exception {
		tap(launch(), "Highlights");
		return next(HighlightsActivity.class);
	}

	/** Highlights with its three articles, then the reader of the second. */
	private ArticleActivity highlightReader() throws Exception {
		// The three items must be in before the tap, or position 1 has no row yet.
		HighlightsActivity screen = highlights();
		gallery(screen, R.id.highlights, 3);
		tap(screen, R.id.highlights, 1);
		return next(ArticleActivity.class);
	}

	@Test
	public void highlightsShowTheServersArticlesAndReload() throws Exception {
		HighlightsActivity screen = highlights();
		assertEquals(Arrays.asList("May Day Rally draws 10,000 workers", "Union signs new collective agreement",
				"Training credit for union members"), gallery(screen, R.id.highlights, 3));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.highlights_title).getVisibility());

		// the editors make one more article a highlight: the refresh button brings it in
		Field data = NtucServer.class.getDeclaredField("data");
		data.setAccessible(true);
		JSONArray news = ((JSONObject) data.get(server)).getJSONArray("news");
		news.getJSONObject(2).getJSONArray("feeds").put("highlights");
		screen.findViewById(R.id.btn_title_refresh).performClick();
		// The newly tagged article comes third of four, not last, so the gallery keeps the
		// server's order of the news.
		assertEquals("Progressive Wage Model for cleaners", gallery(screen, R.id.highlights, 4).get(2));

		tap(screen, R.id.highlights, 2);
		ArticleActivity reader = next(ArticleActivity.class);
		// The title bar shows the feed's name, not the article's title.
		assertEquals("Highlights", text(reader, R.id.article_title));
		assertEquals("Progressive Wage Model for cleaners", text(reader, R.id.ntitle_view));
	}

	@Test
	public void newsFillsItsFourGalleries() throws Exception {
		tap(launch(), "News");
		NtucNewsActivity screen = next(NtucNewsActivity.class);
		// union: the union press feed, then the union voices feed
		assertEquals(Arrays.asList("Union signs new collective agreement", "Retail workers get rest-day pay",
				"A day in the life of a union leader"), gallery(screen, R.id.u_news, 3));
		assertEquals(Arrays.asList("May Day Rally draws 10,000 workers", "Progressive Wage Model for cleaners"),
				gallery(screen, R.id.t_news, 2));
		assertEquals(Arrays.asList("Video: Highlights of May Day 2013"), gallery(screen, R.id.v_news, 1));
		assertEquals(Arrays.asList("Progressive Wage Model for cleaners", "Training credit for union members",
				"Retail workers get rest-day pay"), gallery(screen, R.id.r_news, 3));

		tap(screen, R.id.r_news, 1);
		ArticleActivity reader = next(ArticleActivity.class);
		assertEquals("Training credit for union members", text(reader, R.id.ntitle_view));
	}

	@Test
	public void readerShowsTheArticleItsPictureAndMoves() throws Exception {
		final ArticleActivity reader = highlightReader();
		assertEquals("Union signs new collective agreement", text(reader, R.id.ntitle_view));
		assertEquals("28 Apr 2013 10:00 AM", text(reader, R.id.nptime_view));
		assertTrue(page(reader).contains("A new collective agreement brings a 4% wage rise for 2,000 workers."));
		// Before the image service has run, the page has no picture tag. The short version appears
		// only after "Read more".
		assertFalse(page(reader).contains("<img") || page(reader).contains("Short version of the agreement story."));

		// the picture: the reader asked the image service, which runs as the system would start it
		Intent asked = shadowOf(app).getNextStartedService();
		while (!asked.getComponent().getClassName().equals(NewsImageQueueService.class.getName()))
			asked = shadowOf(app).getNextStartedService();
		// startCommand(0, 1) runs the service as the system would: no flags, start id 1.
		Robolectric.buildService(NewsImageQueueService.class, asked).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(reader).contains("<img");
			}
		});
		// The picture tag carries the image's own pixel size, so this shows the file was fetched
		// and decoded.
		assertTrue(page(reader).contains("width=\"480\" height=\"320\""));

		// "Read more" (the page's link calls the Anchor interface) shows the whole content
		Object anchor = shadowOf((WebView) reader.findViewById(R.id.article_content)).getJavascriptInterface("Anchor");
		Method loadMore = anchor.getClass().getMethod("onLoadClick", String.class);
		// setAccessible lets the call go through even when the interface's class is not public.
		loadMore.setAccessible(true);
		loadMore.invoke(anchor, "com.tortalin.news_loadmore");
		assertTrue(page(reader).contains("<p>Short version of the agreement story.</p>"));

		// down to the last highlight, up to the first
		reader.findViewById(R.id.d_button).performClick();
		assertEquals("Training credit for union members", text(reader, R.id.ntitle_view));
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.d_button).getVisibility());
		reader.findViewById(R.id.u_button).performClick();
		reader.findViewById(R.id.u_button).performClick();
		assertEquals("May Day Rally draws 10,000 workers", text(reader, R.id.ntitle_view));
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.u_button).getVisibility());

		// the font size stays within 10..24
		WebView content = (WebView) reader.findViewById(R.id.article_content);
		// Twenty presses exceed the range from any start, so this checks that the size stops at
		// 24, and then at 10.
		for (int i = 0; i < 20; i++) reader.findViewById(R.id.font_plus).performClick();
		assertEquals(24, content.getSettings().getDefaultFontSize());
		for (int i = 0; i < 20; i++) reader.findViewById(R.id.font_minus).performClick();
		assertEquals(10, content.getSettings().getDefaultFontSize());
	}

	@Test
	public void readerShowsAPictureWhoseAddressHasNoQuery() throws Exception {
		HighlightsActivity screen = highlights();
		gallery(screen, R.id.highlights, 3);
		// the picture's address as a server may give it: no query, so no CACHEID
		Article second = (Article) ((Gallery) screen.findViewById(R.id.highlights)).getAdapter().getItem(1);
		// This throws if the address has no '?', so the server's address must carry a query. It
		// changes the item the adapter holds, before the tap.
		second.a_picture = second.a_picture.substring(0, second.a_picture.indexOf('?'));
		tap(screen, R.id.highlights, 1);
		final ArticleActivity reader = next(ArticleActivity.class);
		Intent asked;
		// Stops at null as well, so a missing start fails with the message below rather than a
		// NullPointerException.
		do asked = shadowOf(app).getNextStartedService();
		while (asked != null && !asked.getComponent().getClassName().equals(NewsImageQueueService.class.getName()));
		assertNotNull("no picture asked", asked);
		Robolectric.buildService(NewsImageQueueService.class, asked).create().startCommand(0, 1);
		waitFor(() -> page(reader).contains("width=\"480\" height=\"320\""));
	}

	@Test
	public void thumbnailSentWithoutALengthIsRead() throws Exception {
		// The relay is stopped in finally so its port is free again whatever the outcome.
		HttpServer relay = relay();
		try {
			// a picture sent in chunks with no length, fetched as the galleries and the splash fetch theirs
			final Bitmap[] got = new Bitmap[1];
			final boolean[] done = new boolean[1];
			new ImageDownloadTask() {
				@Override
				protected void onPostExecute(Bitmap result) {
					got[0] = result;
					done[0] = true;
				}
			}.execute("http://127.0.0.1:" + relay.getAddress().getPort() + "/images/thumb/a1.png");
			waitFor(() -> done[0]);
			assertNotNull("no picture", got[0]);
			// A width of 120 px shows the whole chunked body was read before decoding.
			assertEquals(120, got[0].getWidth());
		} finally {
			relay.stop(0);
		}
	}

	@Test
	public void tickerOpensTheOfferOrTheNewsShown() throws Exception {
		MainMenuActivity menu = launch();
		View ticker = menu.findViewById(R.id.breaking_news);
		// the first breaking offer is shown
		ticker.performClick();
		PrivilegeDetailActivity offer = next(PrivilegeDetailActivity.class);
		assertEquals("1-for-1 lunch sets", text(offer, R.id.privilege_title));

		// three turns on: the second breaking news
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		ticker.performClick();
		ArticleActivity reader = next(ArticleActivity.class);
		assertEquals("Progressive Wage Model for cleaners", text(reader, R.id.ntitle_view));
	}

	@Test
	public void shareSendsTitleAndLink() throws Exception {
		ArticleActivity reader = highlightReader();
		String title = "Union signs new collective agreement", link = "http://www.labour-portal.example/news/a2";

		// other apps
		reader.findViewById(R.id.share_button).performClick();
		// The popup is the one the share button opened. Picking an entry is expected to dismiss
		// it.
		PopupWindow social = shadowOf(app).getLatestPopupWindow();
		social.getContentView().findViewById(R.id.social_m).performClick();
		assertFalse(social.isShowing());
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));

		// Facebook: no session yet, so its sign-in is asked (the stand-in refuses)
		reader.findViewById(R.id.share_button).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.social_f).performClick();
		assertEquals("Dialog error:Facebook sign-in is not available", ShadowLog.getLogsForTag("login error").get(0).msg);

		// Twitter, signed in before: the tweet dialog holds the link; Tweet goes to twitter4j
		SessionStore store = SessionStore.getSingleton(app);
		// With both tokens stored, Twitter is taken as signed in, so the tweet dialog opens
		// without the sign-in page.
		store.setString(TwitterFeed.ACCESS_TOKEN_P, "1-token");
		store.setString(TwitterFeed.SECRET_P, "secret");
		try {
			reader.findViewById(R.id.share_button).performClick();
			shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.social_t).performClick();
			Dialog tweet = ShadowDialog.getLatestDialog();
			assertEquals(link, ((TextView) tweet.findViewById(R.id.post_content)).getText().toString());
			// no Twitter to take it: the dialog stays with the tweet and says so
			tweet.findViewById(R.id.tweet_b).performClick();
			assertTrue(tweet.isShowing());
			assertEquals("Unable to post the tweet. Please try again.", ShadowToast.getTextOfLatestToast());
			// Twitter takes it: the dialog closes
			twitterAnswers("/twitter/1.1/statuses/update.json", "application/json", "{\"id\":1,\"text\":\"" + link + "\"}");
			tweet.findViewById(R.id.tweet_b).performClick();
			assertFalse(tweet.isShowing());
		} finally {
			// the store outlives the test
			store.removeContent(new ArrayList<String>(Arrays.asList(TwitterFeed.ACCESS_TOKEN_P, TwitterFeed.SECRET_P)));
		}
	}

	/** Twitter's part in a test: the replacement server's port answers twitter4j's POSTs to this path. */
	private void twitterAnswers(String path, final String type, final String body) throws Exception {
		// Handlers are added to the server's own HttpServer, read from its private field. A
		// context stays registered until the server stops, so it serves the rest of the test.
		Field http = NtucServer.class.getDeclaredField("server");
		http.setAccessible(true);
		((HttpServer) http.get(server)).createContext(path, exchange -> {
			// The length sent is in UTF-8 bytes, not characters, so sendResponseHeaders matches
			// the body written.
			byte[] bytes = body.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	/**
	 * Depth-first search: returns the first WebView found, or null when the tree has none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void twitterSignInThatFailsOpensNoTweetDialog() throws Exception {
		ArticleActivity reader = highlightReader();
		// Twitter gives a request token for its sign-in page
		twitterAnswers("/twitter/oauth/request_token", "text/plain",
				"oauth_token=req-1&oauth_token_secret=req-secret&oauth_callback_confirmed=true");
		reader.findViewById(R.id.share_button).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.social_t).performClick();
		Dialog signIn = ShadowDialog.getLatestDialog();
		WebView page = webView(signIn.getWindow().getDecorView());
		// the member signs in, the page goes to the callback; then the access token cannot be had
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				TwitterFeed.CALL_BACK_URL + "/?oauth_token=req-1&oauth_verifier=v-1");
		assertFalse(signIn.isShowing());
		// The latest dialog is still the sign-in one, so no tweet dialog was opened.
		assertEquals(signIn, ShadowDialog.getLatestDialog());
		assertEquals("Unable to sign in to Twitter. Please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void breakingNewsPagerStopsAtTheFirstAndTheLast() throws Exception {
		String articles = new JSONArray()
				.put(new JSONObject().put("title", "May Day Rally").put("url", "http://127.0.0.1:18080/rally"))
				.put(new JSONObject().put("title", "Wage Model").put("url", "http://127.0.0.1:18080/wages")).toString();
		// Starting at index 0 of two articles: up is hidden, down is shown.
		NtucBnewsActivity pager = Robolectric.buildActivity(NtucBnewsActivity.class,
				new Intent(app, NtucBnewsActivity.class).putExtra("index", 0).putExtra("articles", articles)).setup().get();
		assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE),
				Arrays.asList(pager.up_button.getVisibility(), pager.down_button.getVisibility()));
		pager.down_button.performClick();
		assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE),
				Arrays.asList(pager.up_button.getVisibility(), pager.down_button.getVisibility()));
		// After one step down, the pager has loaded the second article's URL.
		assertEquals("http://127.0.0.1:18080/wages", shadowOf(pager.carticle).getLastLoadedUrl());
	}
}
