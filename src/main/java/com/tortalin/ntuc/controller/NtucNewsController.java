/*
 * Drives the news screen: it starts NtucNewsTaskController for a URL, for a map of parameters, or
 * for a refresh. Loaded article lists are stored by key in the shared ArticleManager, where
 * getData can read them later. It also owns one loading dialog that can be shown, hidden or
 * dismissed through its spinner methods.
 */
package com.tortalin.ntuc.controller;

import android.app.ProgressDialog;

import com.tortalin.ntuc.NtucController;
import com.tortalin.ntuc.article.Article;
import com.tortalin.ntuc.article.ArticleManager;
import com.tortalin.ntuc.taskController.NtucNewsTaskController;
import com.tortalin.ntuc.ui.NtucNewsActivity;
import com.tortalin.ntuc.util.FunctionUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NtucNewsController extends NtucController {

	private final ProgressDialog mDialogSpinner;

	private NtucNewsActivity nContext;
	/**
	 * This is the same ArticleManager instance that HighlightsController uses, so article keys are
	 * shared between the two screens.
	 */
	private ArticleManager manager;

	public NtucNewsController(NtucNewsActivity context) {
		nContext = context;
		mDialogSpinner = FunctionUtil.dialogProgressSpinner(nContext,
				"Loading", true);
		manager = ArticleManager.getInstance();

	}

	@Override
	public NtucNewsActivity getContext() {
		return nContext;
	}

	@Override
	public void showContent(String url) {
		NtucNewsTaskController taskController = new NtucNewsTaskController(this);
		taskController.execute(url);

	}

	public void showContent(HashMap<String, String> para) {
		NtucNewsTaskController taskController = new NtucNewsTaskController(this);
		// The parameter-map version passes the map through the task's excute method rather than
		// execute.
		taskController.excute(para);
	}

	public void setData(String key, ArrayList<Article> articles) {
		this.manager.setData(key, articles);
	}

	public ArrayList<Article> getData(String key) {
		return this.manager.getArticles(key);
	}

	@Override
	public void goHomepage() {
		FunctionUtil.goHome(getContext());
	}

	@Override
	public void Refresh(String url) {
		// Built with true to mark a refresh of the given URL.
		NtucNewsTaskController taskController = new NtucNewsTaskController(
				this, true);
		taskController.execute(url);

	}

	public void showSpinner(String message) {

		mDialogSpinner.setMessage(message);

		mDialogSpinner.show();

	}

	public void hideSpinner() {
		// Hides the dialog only while it is shown, keeping it for reuse, whereas dismissSpinner
		// closes it for good.
		if (mDialogSpinner.isShowing())
			mDialogSpinner.hide();
	}

	public void dismissSpinner() {
		mDialogSpinner.dismiss();
	}

}
