/*
 * Schedules delayed notifications on a java.util.Timer and posts them through the system
 * NotificationManager from a started Android service. onCreate registers the system-created
 * service as the instance that getInstance returns. NotificationAtJavaTicks turns epoch
 * milliseconds into a Date and schedules a NotificationTask. When that task fires, it posts a
 * notification whose tap opens the current Unity activity's intent. cancleAll removes shown
 * notifications and swaps in a new timer so pending tasks are dropped, and onDestroy cancels the
 * timer.
 */
package com.beltavex.hot1;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MessageService extends Service {
	private Intent messageIntent = null;  
	private PendingIntent messagePendingIntent = null;  
	private int messageNotificationID = 1000;  
	private NotificationManager messageNotificationManager = null;  
	private static MessageService _instance = null;
	private Timer timer = null;
	
	public static MessageService getInstance()
	{
		if(_instance == null)
			_instance = new MessageService();
		return _instance;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not read here, so a null redelivery is harmless.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		try
		{
			// Once this is set, tasks that call getInstance reach this instance, whose manager and
			// timer are set up below.
			_instance = this;
			
			messageNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
			timer = new Timer();
		}
		catch(Exception e){}
	}
	
	public void NotificationAtJavaTicks(String message,long JavaTicks)
	{
		Date time = new Date(JavaTicks);
		try 
		{
			// A date already in the past makes the task run at once.
			timer.schedule(new NotificationTask(message), time);
		}
		catch(Exception e)
		{
			// Timer.schedule throws once the timer has been cancelled, so a fresh timer is created
			// and the task is scheduled again.
			timer = new Timer();
			timer.schedule(new NotificationTask(message), time);
		}
	}
	
	public void clear()
	{
		this.messageNotificationManager.cancelAll();
	}
	
	public void cancleAll()
	{
		clear();
		if (this.timer != null)
		{
			timer.cancel();
			// A cancelled Timer rejects new tasks, so it is replaced to keep later scheduling
			// working.
			timer = new Timer();
		}
	}
	
	class NotificationTask extends TimerTask
	{
		String message;
		public NotificationTask(String Message)
		{
			this.message = Message;
		}
		@Override
		public void run() 
		{
			// the service the system started, even when this task was scheduled before it existed
			MessageService service = getInstance();
			try
			{
				messageIntent = UnityPlayer.currentActivity.getIntent();
				messagePendingIntent = PendingIntent.getActivity(service,0, messageIntent,0);
    			Notification messageNotification = new Notification.Builder(service)
    					.setSmallIcon(R.drawable.icon)
    					.setDefaults(Notification.DEFAULT_ALL)
    					.setContentTitle("热血骚年")
    					.setContentText(message)
    					.setContentIntent(messagePendingIntent)
    					.setTicker(message)
    					.build();
    			
    			service.messageNotificationManager.notify(service.messageNotificationID,messageNotification);
    			// Raising the ID keeps each notification separate: the first gets 1000, the next
    			// 1001, instead of replacing the first.
    			service.messageNotificationID++;
			}
			catch(Exception e)
			{
				// Catching here keeps an exception from ending the timer thread, which would stop
				// every later task.
				Log.e("NotificationService",e.toString());
			}
		}
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if (timer != null)
			timer.cancel();
	}
}
