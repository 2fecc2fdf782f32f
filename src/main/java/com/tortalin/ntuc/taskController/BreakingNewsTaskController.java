/*
 * Fetches the breaking-news JSON and passes it to MainMenuActivity's setNewsView. breaking_loaded
 * becomes true only when the parse and setNewsView both succeed; a null or unreadable body changes
 * nothing.
 */
package com.tortalin.ntuc.taskController;

import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.ui.MainMenuActivity;

import org.json.JSONObject;

public class BreakingNewsTaskController {

	private MainMenuActivity context;

	public BreakingNewsTaskController(MainMenuActivity context) {
		this.context = context;
	}

	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject response = new JSONObject(result);
					context.setNewsView(response);
					context.breaking_loaded = true;
				} catch (Exception e) {
					this.doError();
				}
			}

			@Override
			protected void onFailExecute() {

			}

			@Override
			protected void doError() {

			}
		};
		task.execute(url);
	}
}
