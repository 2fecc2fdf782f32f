/*
 * Connects an article activity to the home action and to a task that loads content for a URL;
 * Refresh does nothing here.
 */
package com.tortalin.ntuc.controller;

import android.content.Context;

import com.tortalin.ntuc.NtucController;
import com.tortalin.ntuc.taskController.ArticleTaskController;
import com.tortalin.ntuc.ui.ArticleActivity;
import com.tortalin.ntuc.util.FunctionUtil;

public class ArticleController extends NtucController {
	private ArticleActivity context;

	public ArticleController(ArticleActivity mcontext) {
		context = mcontext;
	}

	@Override
	public void goHomepage() {
		FunctionUtil.goHome(context);
	}

	@Override
	public void Refresh(String url) {

	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void showContent(String url) {
		// A new task object is made for every call, and the URL is passed to it unchanged.
		ArticleTaskController taskController = new ArticleTaskController(this);
		taskController.execute(url);
	}

}
