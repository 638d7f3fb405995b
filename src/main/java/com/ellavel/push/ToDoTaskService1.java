/*
 * Schedules, once the service is created, a repeating wake-up alarm that sends a broadcast to
 * MobileReceiver every two hours. onBind returns null, so the service can only be started, not
 * bound.
 */
package com.ellavel.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Calendar;

/**
 * 后台服务类,定时发送推送检查广播
 *          
 */
public class ToDoTaskService1 extends Service {
	public static boolean flags = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void push() {
		Intent i = new Intent();
		i.setClass(this, MobileReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 1);
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The interval is 1000*60*60*2 = 7,200,000 ms (two hours). ELAPSED_REALTIME_WAKEUP counts
		// from boot and wakes the device, and firstTime is now, so the first broadcast fires at
		// once.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000 * 60 * 60 * 2, sender);
	}

	@Override
	public void onCreate() {
		push();
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

}
