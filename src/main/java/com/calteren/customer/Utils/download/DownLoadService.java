/*
 * Downloads an APK from the URL in the start intent on a background thread, saves it in an apk
 * folder under app-specific storage, and shows progress in a custom notification. onCreate
 * registers an inner receiver for completion, cancel and retry broadcasts. onStartCommand reads
 * the URL and notification id, then download writes the file, refreshes the notification and ends
 * in downloadSuccess or downloadFail. Each outcome is broadcast back to the same receiver, which
 * starts the package installer for a path inside the download folder. notificationCount is raised
 * for each shown notification and lowered by the receiver, and onDestroy only tears down when it
 * is zero or less.
 */
package com.calteren.customer.Utils.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.calteren.customer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 升级下载Service
 */

public class DownLoadService extends Service {

    /**
     * The class-load time in the suffix makes these action names differ between process runs.
     * Senders and the receiver read the same static values, so the names match within one run.
     */
    public static final String BROADCAST_ACTION_COMPLETE = "DownloadComplete" + System.currentTimeMillis();
    public static final String BROADCAST_ACTION_STOP_SERVICE = "CancelDownloadFail" + System.currentTimeMillis();
    /**
     * This is raised before every PendingIntent so each one gets its own request code. With
     * FLAG_UPDATE_CURRENT, a reused code would overwrite the extras of an earlier intent.
     */
    public int REQUEST_CODE_BROADCAST = 3537;
    /**
     * Raised in showNotificationProgress and lowered by the receiver on install, swipe-away or
     * retry. onDestroy reads it to decide whether to stop.
     */
    private int notificationCount = 0;
    private NotificationManager notificationManager; //通知
    private Notification notification; //通知
    private DownloadBroadcastReceiver downloadBroadcastReceiver;  //接收广播
    private File apkPath;//软件安装路径
    private RemoteViews mRemoteViews;  //通知视图
    private String packageName;  //包名
    private String url;  //下载地址
    /**
     * Read from the start intent and defaults to 0. It keys notify and cancel calls and prefixes
     * the APK file name.
     */
    private int NOTIFICATION_ID;// 通知传递通知key
    /**
     * Set once per download from the server's content length and reused as the total in every size
     * label.
     */
    private String contentLength;  //格式化后的下载长度

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver must be registered before any download thread broadcasts its result.
        registerBroadCast();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);//通知服务
        packageName = getPackageName();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system delivers a null intent, and in that case only the
        // leftover notifications are cleared.
        if (intent != null) {
            try {
                url = intent.getStringExtra("downloadUrl");
                // An intent without a URL, such as the restart sent from onDestroy, does nothing.
                if (url == null) {
                    return super.onStartCommand(intent, flags, startId);
                }
                NOTIFICATION_ID = intent.getIntExtra("NOTIFICATION_ID", 0);
                download();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            notificationManager.cancelAll();
        }
        return START_STICKY;
    }

    /**
     * 注册广播
     */
    private void registerBroadCast() {
        downloadBroadcastReceiver = new DownloadBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION_COMPLETE);
        intentFilter.addAction(BROADCAST_ACTION_STOP_SERVICE);
        intentFilter.addAction(DownLoadManagerService.BROADCAST_ACTION_DOWNLOAD_URL);
        registerReceiver(downloadBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // With notifications still counted, the service starts itself again. That intent carries
        // no URL, so onStartCommand returns early without downloading.
        if (notificationCount <= 0) {
            if (downloadBroadcastReceiver != null) {
                unregisterReceiver(downloadBroadcastReceiver);
            }
            notificationManager.cancelAll();
            super.onDestroy();
        } else {
            Intent intent = new Intent(this, DownLoadService.class);
            startService(intent);
        }
    }

    /**
     * 下载
     */

    private void download() {
        // The network work runs off the main thread, because Android rejects network calls made on
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileName;  //文件路径
                    // The app-specific external folder is used when storage is mounted, otherwise
                    // internal storage.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        fileName = getExternalFilesDir(null) + "/apk";
                    } else {
                        fileName = getFilesDir() + "/apk";
                    }
                    File file = new File(fileName);
                    if (!file.exists() || !file.isDirectory()) {
                        file.mkdirs();
                    }
                    // For example, NOTIFICATION_ID 3 gives apk/3app.apk. The same id writes over
                    // the earlier file, because the stream opens with append false.
                    apkPath = new File(file, NOTIFICATION_ID + "app.apk");
                    try {
                        if (!apkPath.exists()) {
                            apkPath.createNewFile();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    //展示通知
                    showNotificationProgress(DownLoadService.this);

                    //下载
                    URL url1 = new URL(url);
                    // The notification is shown before connecting, so the failure path always has
                    // a view and a notification to update.
                    HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(70 * 1000);
                    conn.setDoInput(true);
                    // This text only appears at the next notify call.
                    mRemoteViews.setTextViewText(R.id.tv_name, "正在努力为您下载...");
                    int length = conn.getContentLength();//总长度
                    // getContentLength gives -1 when the size is unknown, which formats as "-1b".
                    // A length of 5242880 formats as "5.0M".
                    contentLength = formatSize(length);
                    // Any other status counts as a failure.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The body is streamed in chunks of up to 1024 bytes straight into the APK
                        // file.
                        InputStream is = conn.getInputStream();
                        FileOutputStream fos = new FileOutputStream(apkPath, false);
                        byte[] buffer = new byte[1024];
                        int len;
                        int progressSize = 0;
                        int i = 0;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            progressSize += len;
                            // The counter triggers an update on the first read, then on reads 50,
                            // 99, 148 and so on. That means one refresh per 49 reads, at most
                            // about 49 KB apart.
                            if (i % 50 == 0) {
                                updateNotification(length, progressSize);  //更新进度
                                i = 1;
                            }
                            i++;
                        }
                        conn.disconnect();
                        fos.flush();
                        is.close();
                        fos.close();
                        // The notification is switched to its install state first. The "false"
                        // broadcast then skips the cancel branch in the receiver and starts the
                        // installer right away.
                        downloadSuccess();
                        Intent intent = new Intent(BROADCAST_ACTION_COMPLETE);
                        intent.putExtra("downLoadPath", apkPath.toString());
                        intent.putExtra("stopService", "false");
                        sendBroadcast(intent);
                    } else {
                        // downloadFail is also reached from the catch block for any exception
                        // thrown after the notification exists.
                        downloadFail();
                    }
                } catch (Exception e) {
                    downloadFail();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 显示通知
     *
     * @param context
     */
    public void showNotificationProgress(Context context) {
        // 1、建立通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // An ongoing notification cannot be swiped away while the download runs.
        builder.setOngoing(true);
        // 3、设置通知图标
        builder.setSmallIcon(getResources().getIdentifier("ic_launcher", "mipmap", packageName));
        // 6、获取自定义视图
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification);
        // The bar is determinate with a maximum of 100, so progress is given in percent.
        mRemoteViews.setProgressBar(R.id.pb, 100, 0, false);
        mRemoteViews.setTextViewText(R.id.tv_message, "下载中...");
        mRemoteViews.setTextViewText(R.id.bt, "下载中");
        mRemoteViews.setImageViewResource(R.id.iv, getResources().getIdentifier("ic_launcher", "mipmap", packageName));
        // 7、绑定自定义视图
        builder.setContent(mRemoteViews);
        // 4、设置通知内容
        builder.setTicker("开始下载...");
        // If the user removes the notification, this broadcast lets the receiver lower
        // notificationCount.
        Intent intent = new Intent(BROADCAST_ACTION_STOP_SERVICE);
        REQUEST_CODE_BROADCAST += 1;
        PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE_BROADCAST, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(pi);
        // 5、设置通知
        notification = builder.build();
        // Assigning to flags replaces every flag the builder set, leaving only FLAG_NO_CLEAR.
        notification.flags = Notification.FLAG_NO_CLEAR;
        // 8、设置通知
        notificationManager.notify(NOTIFICATION_ID, notification);
        // This count is paired with a decrement in the receiver for each way a notification ends.
        notificationCount += 1;
    }

    /**
     * 更新进度
     *
     * @param length        总大小
     * @param progressSize  已经下载的进度
     */
    public void updateNotification(int length, int progressSize) {
        // The label shows the downloaded and total sizes, for example "512k/5.0M".
        mRemoteViews.setTextViewText(R.id.tv_size, formatSize(progressSize) + "/" + contentLength);
        // For example, 2621440 of 5242880 bytes gives 0.5 × 100, which rounds to 50.
        int progress = Math.round(((float) progressSize / (float) length) * 100);
        mRemoteViews.setTextViewText(R.id.tv_progress, progress + "%");
        mRemoteViews.setProgressBar(R.id.pb, 100, progress, false);
        // 更新通知
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 格式化下载的大小
     *
     * @param size
     * @return
     */
    private String formatSize(int size) {
        // Sizes of 1048576 bytes or more use M, sizes from 1024 use k, and smaller ones use b.
        if (size >= 1024 * 1024) {
            return byteToMB(size) + "M";
        } else if (size >= 1024) {
            return byteToKB(size) + "k";
        } else {
            return size + "b";
        }
    }

    /**
     * 单位B到兆M的转换(保留两位小数)
     */
    private float byteToMB(int l) {
        DecimalFormat format = new DecimalFormat("0.00");
        // The value is formatted to two decimals and then parsed back to a float, which drops
        // trailing zeros. 1572864 becomes "1.50", then 1.5, shown as "1.5M".
        return Float.valueOf(format.format(l / (1024.0 * 1024.0)));

    }

    /**
     * 单位B到千字节KB的转换(取整数)
     */
    private int byteToKB(int l) {

        // l / 1024 is integer division, so the rounding acts on an already truncated value. 1536
        // gives 1, shown as "1k".
        return Math.round(l / 1024);
    }

    /**
     * 下载失败
     */
    private void downloadFail() {
        // The retry button sends the download-URL action with "new" set to "no". On that
        // broadcast, this service's receiver cancels the failed notification and lowers the count.
        mRemoteViews.setViewVisibility(R.id.bt, View.VISIBLE);
        mRemoteViews.setTextViewText(R.id.bt, "重试");
        Intent intent = new Intent(DownLoadManagerService.BROADCAST_ACTION_DOWNLOAD_URL);
        intent.putExtra("downloadUrl", url);
        intent.putExtra("new", "no");
        intent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
        REQUEST_CODE_BROADCAST += 1;
        PendingIntent pi = PendingIntent.getBroadcast(this, REQUEST_CODE_BROADCAST, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.bt, pi);
        mRemoteViews.setTextViewText(R.id.tv_message, "下载失败");
        // Replacing FLAG_NO_CLEAR with FLAG_AUTO_CANCEL lets the user dismiss the failed
        // notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFICATION_ID, notification);
        // "over" makes the receiver return at once, so no install is attempted.
        Intent overIntent = new Intent(BROADCAST_ACTION_COMPLETE);
        overIntent.putExtra("stopService", "over");
        sendBroadcast(overIntent);
    }

    /**
     * 下载成功
     */
    private void downloadSuccess() {
        // The install button's intent carries "true" and the id. When tapped, the receiver cancels
        // this notification, lowers the count and opens the installer.
        Intent intent = new Intent(BROADCAST_ACTION_COMPLETE);
        intent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
        intent.putExtra("stopService", "true");
        intent.putExtra("downLoadPath", apkPath.toString());
        REQUEST_CODE_BROADCAST += 1;
        PendingIntent pi = PendingIntent.getBroadcast(this, REQUEST_CODE_BROADCAST, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.bt, pi);
        mRemoteViews.setTextViewText(R.id.bt, "安装");
        mRemoteViews.setTextViewText(R.id.tv_name, "下载完成请您点击进行安装");
        mRemoteViews.setTextViewText(R.id.tv_size, contentLength + "/" + contentLength);
        mRemoteViews.setTextViewText(R.id.tv_progress, 100 + "%");
        mRemoteViews.setProgressBar(R.id.pb, 100, 100, false);
        mRemoteViews.setTextViewText(R.id.tv_message, "下载完成");
        // The same Notification object is reposted with its updated content view under the same
        // id, so it replaces the progress notification in place.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 判断文件是否位于下载目录内
     */
    private boolean isInDownloadDir(File file) {
        try {
            // Canonical paths resolve "." and ".." segments and symlinks before the prefix check.
            String path = file.getCanonicalPath();
            // getExternalFilesDir returns null when external storage is unavailable, which is why
            // each directory is checked for null.
            File[] dirs = {getExternalFilesDir(null), getFilesDir()};
            for (File dir : dirs) {
                if (dir != null) {
                    // The trailing separator stops a sibling folder from matching. For example,
                    // files/apk2/a.apk does not start with files/apk/.
                    String base = new File(dir, "apk").getCanonicalPath() + File.separator;
                    if (path.startsWith(base)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            // An unresolvable path counts as outside the folder.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 接收下载广播
     */
    public class DownloadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BROADCAST_ACTION_COMPLETE)) {
                //安装
                String stopService = intent.getStringExtra("stopService");
                // "true" comes from the install button. "over" means failure. Any other value,
                // including "false", falls through to install without cancelling.
                if ("true".equals(stopService)) {
                    notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
                    notificationCount--;
                } else if ("over".equals(stopService)) {
                    return;
                }
                String filePath = intent.getStringExtra("downLoadPath");
                if (filePath == null) {
                    return;
                }
                File file = new File(filePath);
                // Only a file inside one of the apk folders is handed to the installer.
                if (!isInDownloadDir(file)) {
                    return;
                }
                Intent installIntent = new Intent();
                // NEW_TASK is required because the activity is started from a receiver context
                // rather than an Activity.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setAction(Intent.ACTION_VIEW);
                installIntent.addCategory(Intent.CATEGORY_DEFAULT);//为了启动
                // A file URI with the APK MIME type makes the system open the package installer.
                installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(installIntent);
            } else if (action.equals(BROADCAST_ACTION_STOP_SERVICE)) {
                // This comes from the notification's delete intent, when the user removes it.
                notificationCount--;
            } else if (action.equals(DownLoadManagerService.BROADCAST_ACTION_DOWNLOAD_URL)) {
                // Only a retry broadcast marked "no" cancels its notification here.
                if (intent.getStringExtra("new").equals("no")) {
                    notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
                    notificationCount--;
                }
            }
        }
    }
}
