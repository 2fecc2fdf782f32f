package com.tortalin.ntuc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tortalin.ntuc.task.NewsImageCacheTask;
import com.tortalin.ntuc.util.FunctionUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Started service that caches news images, one task per string id, and broadcasts each result with
 * its cache id.
 */
public class NewsImageQueueService extends Service {
	private NewsImageCacheTask currentTask;
	private HashMap<String, NewsImageCacheTask> mTasks = new HashMap<String, NewsImageCacheTask>();
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every creation of the service wipes the "ntuc" news cache folder and makes sure the
		// "myntuc" folder exists.
		FunctionUtil.removeNewsCacheFolder(this, "ntuc");
		FunctionUtil.createAppFolder(this, "myntuc");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("image service start", "image service start");
		String taskid = intent.getStringExtra("cancel_task");
		if (taskid != null) {
			cancelTask(taskid);
		}

		executeTask(intent);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		currentTask.cancel(true);
		Log.d("image service destroied","image service destroied");
	}

	private void cancelTask(String taskid) {
		if (mTasks.containsKey(taskid)) {
			Log.d("task cancel", "task id:" + taskid);
			mTasks.get(taskid).cancel(true);
			mTasks.remove(taskid); // remove from the list
		}
	}

	private void executeTask(Intent intent) {
		try {
			final String taskId = intent.getStringExtra("task_id");
			String taskurl = intent.getStringExtra("url");
			final String[] paras = { taskurl, taskId };
			int reqWidth  = intent.getIntExtra("reqwidth", 0);
			int reqHeight = intent.getIntExtra("reqheight", 0);
			
			// A repeat of the id now running is ignored. Any other id starts a new task, which
			// replaces an existing map entry with the same id.
			if (currentTask == null || !currentTask.getID().equalsIgnoreCase(taskId)) {
				NewsImageCacheTask downloadTask = new NewsImageCacheTask(this, taskurl, taskId) {
					@Override
					protected void onPostExecute(Hashtable<String, String> result) {
						Notification(result,cacheid);
					}
				};
				
				downloadTask.setReqWidth(reqWidth);
				downloadTask.setReqHeight(reqHeight);
				downloadTask.execute(paras);
				currentTask = downloadTask;
				mTasks.put(taskId, downloadTask); // add this to our list
			}			
		} catch (Exception ex) {

		}
	}

	private void Notification(Hashtable<String, String> result, String cacheid) {
		if (result != null) {
			Intent intent = new Intent("tortalin.news.image_downloaded");
			intent.putExtra("cache_id", cacheid);
			
			// Each entry of the result becomes a string extra alongside cache_id.
			Enumeration<String> keys = result.keys();
			while(keys.hasMoreElements()) {
				String key = keys.nextElement();
				intent.putExtra(key, result.get(key));
			}
			
			sendBroadcast(intent);
			// Only a non-null result removes the task from mTasks; after a null result the task
			// stays in the map.
			mTasks.remove(cacheid);
		}
	}
	
}
