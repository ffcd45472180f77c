/*
 * Queues download URLs and hands them one at a time to DownLoadService, moving on when that
 * service broadcasts completion. The head of urls is the active download, and isRunning tells
 * whether one is in progress. startDownLoadManagerServers must have run before startDownLoad,
 * because the receiver is registered only in onStartCommand. While the queue is non-empty, the
 * service restarts itself when destroyed.
 */
package com.calteren.customer.Utils.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.calteren.customer.R;

import java.util.ArrayList;
import java.util.List;

public class DownLoadManagerService extends Service {

	/**
	 * The current time is appended when the class loads, so only senders in the same process that
	 * use this constant match it.
	 */
	public static final String BROADCAST_ACTION_DOWNLOAD_URL = "DouDouDownloadUrl" + System.currentTimeMillis();
	private List<String> urls = null;
	private DownLoadManagerReceiver mDownLoadManagerReceiver;
	private Intent service;
	private boolean isRunning;
	private String packageName;
	private NotificationManager notificationManager;
	/**
	 * NOTIFICATION_ID counts downloads handed to DownLoadService; nowId counts URLs received and
	 * is the id of each waiting notification.
	 */
	private int NOTIFICATION_ID = 0;
	private int nowId = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		service = new Intent(this, DownLoadService.class);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		packageName = getPackageName();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null list marks the first start, so repeated startService calls do not register the
		// receiver again.
		if (urls == null) {
			urls = new ArrayList<String>();
			mDownLoadManagerReceiver = new DownLoadManagerReceiver();
			LocalBroadcastManager.getInstance(this).registerReceiver(mDownLoadManagerReceiver,
					new IntentFilter(BROADCAST_ACTION_DOWNLOAD_URL));
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(DownLoadService.BROADCAST_ACTION_COMPLETE);
			intentFilter.addAction(BROADCAST_ACTION_DOWNLOAD_URL);
			// The completion action is only in this global filter, so it is received only from a
			// global broadcast, not a local one.
			registerReceiver(mDownLoadManagerReceiver, intentFilter);
		}

		return START_STICKY;
	}

	/**
	 * Posts a "waiting" placeholder for a queued URL. It is ongoing and no-clear, so the user
	 * cannot swipe it away.
	 */
	public void showNotificationProgress(Context context, int NotificationId) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setOngoing(true);
		// The icon is looked up by name in this package's mipmap resources.
		builder.setSmallIcon(getResources().getIdentifier("ic_launcher", "mipmap", packageName));
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification);
		remoteViews.setProgressBar(R.id.pb, 100, 0, false);
		remoteViews.setTextViewText(R.id.tv_message, "等待下载...");
		remoteViews.setTextViewText(R.id.bt, "等待中");
		remoteViews.setImageViewResource(R.id.iv, getResources().getIdentifier("ic_launcher", "mipmap", packageName));
		remoteViews.setTextViewText(R.id.tv_name, "小豆豆正在努力为您下载中...");
		builder.setContent(remoteViews);
		builder.setTicker("等待下载...");
		Notification notification = builder.build();
		notification.flags = Notification.FLAG_NO_CLEAR;
		notificationManager.notify(NotificationId, notification);
	}

	@Override
	public void onDestroy() {
		// A non-empty queue restarts the service instead of tearing down; the receivers are
		// unregistered and super.onDestroy runs only when the queue is empty.
		if (urls != null && urls.size() > 0) {
			startService(new Intent(this, DownLoadManagerService.class));
		} else {
			if (mDownLoadManagerReceiver != null) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownLoadManagerReceiver);
				unregisterReceiver(mDownLoadManagerReceiver);
			}
			super.onDestroy();
		}
	}

	public static void startDownLoadManagerServers(Context context) {
		context.startService(new Intent(context, DownLoadManagerService.class));
	}

	public static void startDownLoad(Context context, String url) {

		Intent intent = new Intent(BROADCAST_ACTION_DOWNLOAD_URL);
		intent.putExtra("downloadUrl", url);
		intent.putExtra("new", "yes");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		
	}

	public class DownLoadManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BROADCAST_ACTION_DOWNLOAD_URL)) {
				String url_download = intent.getStringExtra("downloadUrl");
				// Trace: the first URL sets nowId to 1 and NOTIFICATION_ID to 1, and starts
				// DownLoadService. A second URL while running sets nowId to 2 and posts waiting
				// notification 2. On completion, NOTIFICATION_ID becomes 2, the same id as that
				// placeholder.
				urls.add(url_download);
				nowId += 1;
				if (!isRunning) {
					isRunning = true;
					service.putExtra("downloadUrl", urls.get(0));
					NOTIFICATION_ID += 1;
					service.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
					startService(service);
				} else {
					showNotificationProgress(DownLoadManagerService.this, nowId);
				}
			} else if (action.equals(DownLoadService.BROADCAST_ACTION_COMPLETE)) {
				String stopService = intent.getStringExtra("stopService");
				// Only "false" or "over" advance the queue; any other value leaves urls and
				// isRunning unchanged.
				if ("false".equals(stopService) || "over".equals(stopService)) {
					// Assumes the head of the list is the download that just finished.
					urls.remove(0);
					if (urls != null && urls.size() > 0) {
						isRunning = true;
						service.putExtra("downloadUrl", urls.get(0));
						NOTIFICATION_ID += 1;
						service.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
						startService(service);
					} else {
						isRunning = false;
					}

				}
			}
		}
	}
}
