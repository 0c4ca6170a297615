/*
 * Checks MessageService's scheduled notifications under Robolectric. Each test starts the service
 * as the system would, schedules messages by wall-clock time and polls the shadow
 * NotificationManager. The assertions pin these rules: ids count up from 1000 and a past-due
 * message posts at once. Earlier notifications stay beside later ones, and a message scheduled
 * before the service exists still posts once it starts. clear removes shown notifications, while
 * cancleAll drops those not yet due.
 */
package com.beltavex.hot1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	private Activity activity;
	private ShadowNotificationManager notifications;

	@Before
	public void startService() {
		// The launch intent's PLAY action is what the first test expects a notification tap to
		// reopen.
		activity = Robolectric.buildActivity(Activity.class, new Intent("com.beltavex.hot1.PLAY")).setup().get();
		UnityPlayer.currentActivity = activity;
		// as the game does it: startService, which the system answers by creating the service
		activity.startService(new Intent(activity, MessageService.class));
		Intent started = shadowOf(activity).getNextStartedService();
		// startCommand with flags 0 and start id 1, as a first start would have.
		Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Polls up to 500 times, 10 ms apart, then asserts the exact count, so too many notifications
	 * fail as well as too few.
	 */
	private void waitForNotifications(int count) throws InterruptedException {
		for (int i = 0; i < 500 && notifications.size() < count; i++) {
			Thread.sleep(10);
		}
		assertEquals(count, notifications.size());
	}

	@Test
	public void postsEachMessageAtItsTimeBesideTheLast() throws Exception {
		long now = System.currentTimeMillis();
		MessageService.getInstance().NotificationAtJavaTicks("体力已满", now - 1000);
		MessageService.getInstance().NotificationAtJavaTicks("活动开始", now + 300);
		// Two waits: the past-due message must show alone first, and then the one due 300 ms later
		// joins it.
		waitForNotifications(1);
		waitForNotifications(2);

		// Ids follow scheduling order, with 1000 for the first message and 1001 for the next.
		Notification first = notifications.getNotification(1000);
		assertEquals("热血骚年", shadowOf(first).getContentTitle());
		assertEquals("体力已满", shadowOf(first).getContentText());
		assertEquals("体力已满", first.tickerText);
		assertEquals(R.drawable.icon, first.getSmallIcon().getResId());
		ShadowPendingIntent opens = shadowOf(first.contentIntent);
		assertTrue(opens.isActivityIntent());
		assertEquals("com.beltavex.hot1.PLAY", opens.getSavedIntent().getAction());
		assertEquals("活动开始", shadowOf(notifications.getNotification(1001)).getContentText());
	}

	@Test
	public void postsWhatWasScheduledBeforeTheServiceWasCreated() throws Exception {
		// Clearing the private _instance makes getInstance hand out a new object before any
		// service exists. A message scheduled on it must still post once startService runs again.
		Field instance = MessageService.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		MessageService.getInstance().NotificationAtJavaTicks("早到", System.currentTimeMillis() + 500);
		startService();
		waitForNotifications(1);
		assertEquals("早到", shadowOf(notifications.getNotification(1000)).getContentText());
	}

	@Test
	public void clearRemovesShownAndCancleAllDropsPending() throws Exception {
		long now = System.currentTimeMillis();
		MessageService.getInstance().NotificationAtJavaTicks("one", now);
		MessageService.getInstance().NotificationAtJavaTicks("two", now);
		waitForNotifications(2);
		MessageService.getInstance().clear();
		assertEquals(0, notifications.size());

		// pending is dropped before its 200 ms pass, while after is scheduled later and must still
		// post. The 400 ms sleep lets pending's time go by, so a pending that survived would show
		// as a second notification.
		MessageService.getInstance().NotificationAtJavaTicks("pending", now + 200);
		MessageService.getInstance().cancleAll();
		MessageService.getInstance().NotificationAtJavaTicks("after", now);
		Thread.sleep(400);
		waitForNotifications(1);
		assertEquals("after", shadowOf(notifications.getAllNotifications().get(0)).getContentText());
	}
}
