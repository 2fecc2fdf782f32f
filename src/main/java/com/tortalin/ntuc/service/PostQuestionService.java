package com.tortalin.ntuc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.task.HttpPostTask;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Posts each question to /pigeonhole_questions, shows its progress in a notification keyed by task
 * id, and stops once no posts remain.
 */
public class PostQuestionService extends Service{
	
	private NotificationManager mNotificationManager;
	private Notification mNotification ;
	private RemoteViews mNotificationView ;
	private App app;
	
	private String url;
	
	private final Hashtable<Integer,HttpPostTask> taskQueue = new Hashtable<Integer,HttpPostTask>();
		
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		url = new StringBuilder(getString(R.string.server_url)).append("/pigeonhole_questions").toString();
		app = (App)getApplication();
	}
	
	private void init(){
		mNotificationView = new RemoteViews(getPackageName(), R.layout.postquetion_notificationbar);	
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification(R.drawable.icon, "Question", System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,new Intent(), 0);
        mNotification.setLatestEventInfo(this, "", "", contentIntent);   
        // Ongoing while the post runs; updateNotification adds auto-cancel later.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.contentView = mNotificationView;		
	}
	
	private void updateNotification(String question,String status,int taskId){
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL; 
		 mNotificationView.setTextViewText(R.id.title, status);			
		 mNotificationView.setTextViewText(R.id.text, question);
		mNotificationManager.notify(taskId, mNotification);
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// init runs on every start, so every later update uses the newest Notification and
		// RemoteViews objects.
		init();
		executeTask(intent);
		return START_NOT_STICKY;
	}
	
	private void sendCast(int status,int taskId){
		if(status == 1){
			Intent intent = new Intent("question.posted");
			sendBroadcast(intent);
			try{
				// Pauses the main thread for one second before the cancel below, so the result
				// stays visible that long.
				Thread.sleep(1000);
			}catch(Exception ex){
				
			}
		}		
		mNotificationManager.cancel(taskId);
	}
	
	
	
	private void executeTask(Intent intent){		
		try{
			final String question = intent.getStringExtra("question");

			// -1 when no event is given, and it is sent as "-1".
			final int eventId     = intent.getIntExtra("event", -1);
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("title", question);
			map.put("udid", app.udid);
			map.put("event_id",Integer.toString(eventId));
			// The task id is the current time in ms cut to an int. It is both the queue key and
			// the notification id, so a second post in the same millisecond is never run.
			HttpPostTask task = new HttpPostTask(url,(int)System.currentTimeMillis()){
				protected void onPostExecute(String result){
					// The task is removed first, and stopSelf runs once the queue is empty. The
					// notification work below still completes.
					removeTask(getTaskId());
					String status = "";
					int statusId  = 0;
					// A missing or unparsable answer leaves status as "" and statusId as 0.
					try{
						JSONObject object = new JSONObject(result);
						status = object.getString("alert");
						statusId = object.getInt("status");
					}catch(Exception ex){
						
					}
					updateNotification(question,status,getTaskId());
					// Only status 1 broadcasts question.posted. Every outcome then cancels the
					// notification.
					sendCast(statusId,getTaskId());
				}
				
				protected void onPreExecute(){
					updateNotification(question,"Question Posting",getTaskId());
				}
				
			};
			addQueue(task,map);

		}catch(Exception ex){
			
		}
	}
	

	private void removeTask(int cid) {
		try{
			taskQueue.remove(cid);
			if(taskQueue.size()==0){				
				stopSelf();
			}
		}catch(Exception ex){
			
		}
	}	

	
	private void addQueue(HttpPostTask task,HashMap<String,String> map) {
		// A task whose id is already queued is dropped without being run.
		if (!taskQueue.containsKey(task.getTaskId())) {// add in the queue or not
			taskQueue.put(task.getTaskId(), task);
			task.execute(map);
		}
	}

}
