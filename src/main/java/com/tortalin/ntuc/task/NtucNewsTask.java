/*
 * Does its HTTP work off the UI thread. doInBackground walks the keys of the map, fills one list
 * per key from all of that key's urls, and publishes each list as soon as it is complete.
 * onProgressUpdate then hands the list to the subclass's setView on the UI thread. Keys follow
 * HashMap iteration order, so setView calls arrive in no fixed order.
 */
package com.tortalin.ntuc.task;

import android.os.AsyncTask;

import com.tortalin.ntuc.article.Article;
import com.tortalin.ntuc.httpUtil.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the article lists of the news categories: each key carries the urls of its lists,
 * whose articles are joined into one list. setView runs on the UI thread once per key,
 * with an empty list when nothing could be loaded.
 */
public abstract class NtucNewsTask extends
		AsyncTask<HashMap<String, ArrayList<String>>, NtucNewsTask.NewsResult, Void> {

	static class NewsResult {
		String key;
		ArrayList<Article> articles;
	}

	protected abstract void setView(ArrayList<Article> result, String key);

	@Override
	protected Void doInBackground(HashMap<String, ArrayList<String>>... params) {
		HashMap<String, ArrayList<String>> urls = params[0];
		Iterator<String> iterator = urls.keySet().iterator();
		// Cancelling stops the loop before the next key is loaded.
		while (iterator.hasNext() && !isCancelled()) {
			String key = iterator.next();
			NewsResult result = new NewsResult();
			result.key = key;
			result.articles = new ArrayList<Article>();
			for (String url : urls.get(key)) {
				loadArticles(url, result.articles);
			}
			publishProgress(result);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(NewsResult... values) {
		setView(values[0].articles, values[0].key);
	}

	/**
	 * Appends to articleList instead of returning a list, so the urls of one key add up. A failed
	 * request, an unreadable body or a missing field ends this url's articles early, and the
	 * articles added before the error stay in the list.
	 */
	private void loadArticles(String url, ArrayList<Article> articleList) {
		String result = HttpManager.getJSONString(url);
		try {
			JSONArray nArray = new JSONObject(result).getJSONArray("news");
			int size = nArray.length();
			for (int j = 0; j < size; j++) {
				JSONObject object = nArray.getJSONObject(j);
				Article article = new Article();
				article.a_title = android.text.Html.fromHtml(object.getString("title")).toString();
				article.a_category = object.getString("category");
				article.a_content_id = object.getString("content_id");
				String mdetail = object.getString("mdetail");
				// detail is read after mdetail, so detail wins when both are filled. When neither
				// is filled, a_content keeps the value Article starts with.
				if (mdetail != null && !mdetail.trim().equalsIgnoreCase("")) {
					article.a_content = mdetail;
				}
				String detail = object.getString("detail");
				if (detail != null && !detail.trim().equalsIgnoreCase("")) {
					article.a_content = detail;
				}
				article.a_date = object.getString("pubDate");
				article.a_description = object.getString("description");
				article.a_picture = object.getString("picture");
				article.a_sharelink = object.getString("link");
				article.a_thumb = object.getString("thumbnail");
				article.a_video = object.getString("video");
				article.a_status = object.getString("status");

				articleList.add(article);
			}
		} catch (Exception e) {
		}
	}
}
