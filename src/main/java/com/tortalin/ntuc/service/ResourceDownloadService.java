/*
 * Downloads files named by an intent's "url" extra in a started service, one FileDownloadTask per
 * file name, and shows progress in a notification. Each start command runs init(), then
 * executeTask(), which keys the task by the last URL path segment and starts it through addQueue
 * unless that key is already running. The task's callbacks redraw one shared RemoteViews for
 * progress, completion or failure. On completion the service also sends a local broadcast carrying
 * the file's URI and type. onPostExecute removes the task, and the service stops itself once the
 * queue is empty.
 */
package com.tortalin.ntuc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.task.FileDownloadTask;
import com.tortalin.ntuc.util.FunctionUtil;

import java.util.Hashtable;

public class ResourceDownloadService extends Service{
	private Notification updateNotification;
	private Notification tapNotification;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private RemoteViews mNotificationView;
	/**
	 * Running downloads keyed by cache id; an entry lives from addQueue until its task's
	 * onPostExecute, and emptying it stops the service.
	 */
	private Hashtable<String, FileDownloadTask> taskQueue = new Hashtable<String, FileDownloadTask>();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs once per service instance, before the first onStartCommand.
		FunctionUtil.removeNewsCacheFolder(this, "ntuc");
		FunctionUtil.createAppFolder(this, "myntuc");
	}

	/**
	 * Called on every start command, so mNotificationView and updateNotification are replaced each
	 * time; callbacks from earlier tasks read these fields when they fire, so they draw into the
	 * newest views.
	 */
	private void init() {
		mNotificationView = new RemoteViews(getPackageName(), R.layout.downlaod_notificatonbar);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification(R.drawable.icon,"Downloading ",System.currentTimeMillis());
		updateNotification.setLatestEventInfo(this, "", "", PendingIntent.getActivity(this, 0, new Intent(), 0));
		// Ongoing notifications cannot be swiped away while a download is in progress.
		updateNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		updateNotification.contentView = mNotificationView;
	}

	/**
	 * The completion path needs both percentage >= 100 and a non-null clickIntent; 100 with a null
	 * intent still shows the ongoing progress form. taskId is the notification id, so the tap
	 * notification replaces the progress one for the same download.
	 */
	private void updateNotification(String filename,int percentage,int taskId, Intent clickIntent){
		if(percentage>=100 && clickIntent!=null){
			mNotificationView.setTextViewText(R.id.filename,"Downloaded "+filename);
			// Always shows 100 here, so an overshoot such as 105 still reads "100%".
			mNotificationView.setTextViewText(R.id.percentage, Integer.toString(100)+"% (Tap to open file)");
			tapNotification = new Notification(R.drawable.icon,"Downloaded "+filename,System.currentTimeMillis());
			tapNotification.setLatestEventInfo(this, "", "", PendingIntent.getActivity(this, 0, clickIntent, 0));
			tapNotification.flags |= Notification.FLAG_AUTO_CANCEL;	
			tapNotification.contentView = mNotificationView;
			mNotificationManager.notify(taskId, tapNotification);
			// The broadcast stays inside the app; receivers get the file URI string, its MIME type
			// and the task id so they can match it to a download.
			Intent intent = new Intent("com.tortalin.ntuc.local_resource");
			
			String data = clickIntent.getDataString();
			String type = clickIntent.getType();
			intent.putExtra("f_path", data);
			intent.putExtra("f_type", type);
			intent.putExtra("task_id", taskId);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}else{
			updateNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		    mNotificationView.setTextViewText(R.id.filename,"Downloading "+filename);
			mNotificationView.setTextViewText(R.id.percentage, Integer.toString(percentage)+"%");
			// With max 100, the percentage maps directly onto the bar as a determinate value.
			mNotificationView.setProgressBar(R.id.progress_bar,100,percentage, false);
			mNotificationManager.notify(taskId, updateNotification);
		}
	}
	
	/**
	 * Failure notification under the same task id, replacing that download's progress entry; it
	 * auto-cancels on tap, resets the bar to 0 and leaves the percentage text at its last value.
	 */
	private void notifyFUpload(String filename,int taskid){
		mNotification = new Notification(R.drawable.icon,"Unable to download "+filename,System.currentTimeMillis());	
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.setLatestEventInfo(this, "", "",PendingIntent.getActivity(this, 0, new Intent(), 0));	
		mNotificationView.setTextViewText(R.id.filename, "Unable to download "+filename);
		mNotificationView.setProgressBar(R.id.progress_bar,100, 0, false);
		mNotification.contentView = mNotificationView;
		mNotificationManager.notify(taskid, mNotification);
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId){
		
		// init() must come first because the notification fields it sets are used by the task
		// callbacks.
		init();
		
		int cancel_task = intent.getIntExtra("cancel_task", -1);
		if(cancel_task!=-1){
			cancelTask(cancel_task);
		}
		
		executeTask(intent);
		
		// If the process is killed, the system does not recreate the service, and unfinished
		// downloads are not resumed.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d("image service destroied", "image service destroied");
	}
	private void cancelTask(int taskid){
		
	}
	// add the task to the queue and execute the queuing task
	private void executeTask(Intent intent){
		try {
			String urlString = intent.getStringExtra("url");
			// getMimeTypeFromExtension returns null for an unknown extension, and that null is
			// passed on to the task.
			String ext = MimeTypeMap.getFileExtensionFromUrl(urlString);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			// The id is the millisecond clock cast to int, which keeps only its low 32 bits and
			// can be negative; it becomes the notification id.
			FileDownloadTask task =  new FileDownloadTask(this,urlString,gCid(urlString),(int)System.currentTimeMillis(), mimeType){
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Removal happens whatever the result, so a failed download can also stop the
					// service.
					removeTask(getcacheid());
				}
				@Override
				protected void update(String filename, int percentage,
						int taskId, Intent clickIntent) {
					updateNotification(filename, percentage, taskId, clickIntent);
				}
				@Override
				protected void OpenFile(String filename, int percentage,
						int taskId, Intent clickIntent) {
					
				}
				@Override
				protected void notifyFailUpload(String filename, int taskid) {
					notifyFUpload(filename, taskid);
				}	
			};
			addQueue(task);
		} catch (Exception e) {
			// nothing to download (no url): stop unless a download runs
			if (taskQueue.size() == 0) {
				this.stopSelf();
			}
		}
	}
	
	private void removeTask(String cid){
		try {
			taskQueue.remove(cid);
			if(taskQueue.size()==0){
				this.stopSelf();
			}
		} catch (Exception e) {	}
	}
	
	private void addQueue(FileDownloadTask task){
		// Duplicate keys are ignored, e.g. "a/report.pdf" and "b/report.pdf" both key as
		// "report.pdf", so the second request does nothing while the first runs.
		if(!taskQueue.containsKey(task.getcacheid())){
			taskQueue.put(task.getcacheid(), task);
			task.execute();
		}
	}
	
	// get file name
	private String gCid(String url){
		String cid;
		// For "a/doc.pdf?v=2" this yields "doc.pdf?v=2", because the query is kept; with no slash,
		// lastIndexOf gives -1 and the whole string is returned.
		int nameindex = url.lastIndexOf("/");
		cid = url.substring(nameindex+1, url.length());
		return cid;		
	}
}
