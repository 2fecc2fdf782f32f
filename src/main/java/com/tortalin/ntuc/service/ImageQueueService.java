package com.tortalin.ntuc.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.task.ImageDownloadTask;

import java.util.HashMap;

/**
 * Started service that downloads images by task id, caches them in app.offerHashMap and broadcasts
 * as each one arrives.
 */
public class ImageQueueService extends Service {
	private ImageDownloadTask currentTask;
	private HashMap<Integer, ImageDownloadTask> mTasks = new HashMap<Integer, ImageDownloadTask>();
	private App app;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (App)getApplication();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("image service start", "image service start");
		// -1 means no cancel request. A start that cancels still goes on to run the download its
		// intent carries.
		int taskid = intent.getIntExtra("cancel_task", -1);
		if (taskid != -1) {
			cancelTask(taskid);
		}

		executeTask(intent);
		// Not restarted after being killed, so pending downloads are lost.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		currentTask.cancel(true);
		Log.d("image service destroied","image service destroied");
	}

	private void cancelTask(int taskid) {
		if (mTasks.containsKey(taskid)) {
			Log.d("task cancel", "task id:" + Integer.toString(taskid));
			mTasks.get(taskid).cancel(true);
			mTasks.remove(taskid); // remove from the list
		}
	}

	private void executeTask(Intent intent) {
		// A missing task_id defaults to 0, so such tasks share one map entry and the later one
		// replaces the earlier.
		final int taskId = intent.getIntExtra("task_id", 0);
		Log.d("task execute", "task id:" + taskId);
		String taskurl = intent.getStringExtra("url");
		ImageDownloadTask downloadTask = new ImageDownloadTask() {
			@Override
			protected void onPostExecute(Bitmap result) {
				Notification(result,taskId);

			}
		};
		downloadTask.execute(taskurl);
		currentTask = downloadTask;
		// currentTask holds only the most recent download.
		mTasks.put(taskId, downloadTask); // add this to our list
	}

	private void Notification(Bitmap result,int image_id){
		if (result != null) {
			Log.d("return image", Integer.toString(image_id));
			Intent intent = new Intent("tortalin.offer.downloaded");
			// The bitmap is stored before the broadcast so receivers can find it by id. A null
			// result is dropped without a broadcast.
			app.offerHashMap.put(image_id, result);
			this.sendBroadcast(intent);
		}
	}
	
}
