/*
 * Posts and cancels system notifications that open the movie player or the home screen with a
 * download item attached, through a singleton bound to the first context passed in.
 * showNotification chooses the target activity by looking for this app among running tasks. It
 * then wraps the intent in a pending intent keyed by the notification id and posts it with sound,
 * vibration and auto-cancel. Only showNotification sets the notification manager, so the clear
 * methods do nothing until a notification has been shown.
 */
package mobi.raltator.movie.android.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.activity.MovieHomeFragActivity;
import mobi.raltator.movie.android.activity.MoviePlayerActivity;
import mobi.raltator.movie.android.biz.dataobject.MovieDownloadBean;

public class PushNotification {
	private static PushNotification pushNotification;
	private Context context;
	NotificationManager nm;
	/**
	 * Later calls ignore their context argument and keep the first one.
	 */
	public static PushNotification getInstance(Context context) {
		if (pushNotification == null) {
			pushNotification = new PushNotification(context);
		}
		return pushNotification;
	}

	private PushNotification( Context context) {
		this.context = context;

	}

	public void showNotification(String title, int notifid,
			String content,MovieDownloadBean video) {
		Intent intent = new Intent();
		// Carries the origin code 3 and the download bean to whichever activity opens.
		intent.putExtra("from", 3);
		intent.putExtra("movie",video);

		 
		int flags = intent.getFlags();
		// NEW_TASK is needed because the activity is launched from a notification, outside any
		// activity stack.
		flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
		intent.setFlags(flags);
		if(hasAppRunning()){
			intent.setClass(context, MoviePlayerActivity.class);
		}else{
			intent.setClass(context, MovieHomeFragActivity.class);
		}
		
		if(video.getType()==1){ 
		}
		
		
		// Using notifid as the request code keeps a separate pending intent per notification.
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one with that id, so re-posting
		// an id carries the newest bean.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 
				notifid, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification(R.drawable.ic_ab_logoicon,content, System.currentTimeMillis());
		notif.setLatestEventInfo(context, title, content, pendingIntent);
		notif.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		// The notification is removed once the user taps it.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.notify( notifid, notif);
	}

	public void clearNotification() {
		if(nm!=null){
			nm.cancelAll();
		}
	}
	public void clearNotification(int notifyId) {
		if(nm!=null){
			nm.cancel(notifyId);
		}
	}
	private int convertLong2Int(long v) {
		Long lb = new Long(v);
		return lb.intValue();
	}
	
	private boolean hasAppRunning(){
		boolean hasRunning=false; 
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	      // Only the 10 most recent tasks are checked. A match means the Java package of
	      // MovieHomeFragActivity begins with the task's top package. For example,
	      // mobi.raltator.movie.android.activity matches a top package of
	      // mobi.raltator.movie.android.
	      List<ActivityManager.RunningTaskInfo> taskList=am.getRunningTasks(10); 
	      for (ActivityManager.RunningTaskInfo info : taskList) {
	    	   if(MovieHomeFragActivity.class.getPackage().getName().startsWith(info.topActivity.getPackageName())){
	    		   hasRunning=true;
	    		   break;
	    	   }
			} 
	      return hasRunning;
	}
	
}
