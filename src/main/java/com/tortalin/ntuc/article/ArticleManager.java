/*
 * Lazily created singleton holding article lists by key, with every method synchronized. A later
 * setData for the same key replaces its list, and getArticles gives null for an unknown key.
 */
package com.tortalin.ntuc.article;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleManager {

	private static ArticleManager instance;
	private final HashMap<String, ArrayList<Article>> articles = new HashMap<String, ArrayList<Article>>();

	private ArticleManager() {
	}

	public static synchronized ArticleManager getInstance() {
		if (instance == null) {
			instance = new ArticleManager();
		}
		return instance;
	}

	public synchronized void setData(String key, ArrayList<Article> list) {
		articles.put(key, list);
	}

	public synchronized ArrayList<Article> getArticles(String key) {
		return articles.get(key);
	}
}
