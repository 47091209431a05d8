/*
 * Started service that downloads an APK and reports the download in one status-bar notification.
 * onStartCommand reads apkName, apkVersion, downloadURL and updateType from the intent, hands the
 * first three to a FileDownloader, posts a 0% notification and starts the download. The listener
 * then rewrites that same notification with progress, with a tap-to-install entry on success, or
 * with a failure message. It stops the service after success or failure. Under the easy strategy
 * the installer is also opened directly once the file is saved.
 */
package mobi.raltator.widget.update.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;

import mobi.raltator.widget.update.R;
import mobi.raltator.widget.update.UpgradeAgent;
import mobi.raltator.widget.update.util.FileDownloader;

/**
 * 下载APK的服务
 * 
 */
public class UpdateApkService extends Service {
    private String apkName;
    private String apkVersion;
    private String downloadURL;
    private int updateType;

    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;

    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        apkName = intent.getStringExtra("apkName");
        apkVersion = intent.getStringExtra("apkVersion");
        // Decides whether the installer opens by itself; it falls back to
        // UpgradeAgent.UPDATE_STRATEGY_EASY when the intent carries no updateType.
        updateType = intent.getIntExtra("updateType", UpgradeAgent.UPDATE_STRATEGY_EASY);
        downloadURL = intent.getStringExtra("downloadURL");

        FileDownloader fileDownloader = new FileDownloader(this, downloadURL, apkName, apkVersion);
        fileDownloader.setOnDownloadListener(new FileDownloader.OnDownloadListener() {
            @Override
            public void onDownloading(int progress) {
                // Notification id 0 is used for every post, so each progress call replaces the
                // previous text, e.g. the saved file's name with "42%".
                updateNotification.setLatestEventInfo(UpdateApkService.this,
                        getResources().getString(R.string.baidu_downloaded)
                                + ": " + fileDownloader.getSaveFile().getName(),
                        progress + "%", updatePendingIntent);
                updateNotificationManager.notify(0, updateNotification);
            }

            @Override
            public void onDownloaded(File file) {
                // The file URI together with the APK MIME type is what lets ACTION_VIEW reach the
                // package installer. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                // started from a service context.
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Replacing the pending intent makes a tap on the finished notification start the
                // install.
                updatePendingIntent = PendingIntent.getActivity(UpdateApkService.this, 0, intent, 0);

                updateNotification.icon = android.R.drawable.stat_sys_download_done;
                updateNotification.defaults = Notification.DEFAULT_SOUND;
                updateNotification.setLatestEventInfo(UpdateApkService.this, file.getName(),
                        getResources().getString(R.string.baidu_downloaded_install),
                        updatePendingIntent);
                updateNotificationManager.notify(0, updateNotification);
                // Only the easy strategy launches the installer at once; other types leave it to
                // the notification.
                if (updateType == UpgradeAgent.UPDATE_STRATEGY_EASY) {
                    startActivity(intent);
                }
                stopSelf();
            }

            @Override
            public void onFailed(File file) {
                // The failure text keeps the earlier pending intent, which wraps an empty Intent.
                updateNotification.setLatestEventInfo(UpdateApkService.this, file.getName(),
                        getResources().getString(R.string.baidu_upgrade_dialog_download_failed),
                        updatePendingIntent);
                updateNotificationManager.notify(0, updateNotification);
                stopSelf();
            }
        });

        // The notification objects are built before startDownload, so the listener callbacks find
        // them already in place.
        updateNotificationManager = (NotificationManager) 
                getSystemService(Context.NOTIFICATION_SERVICE);
        updateNotification = new Notification();

        // The notification needs a pending intent before any file exists, so an empty Intent is
        // wrapped until the download finishes.
        updatePendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        updateNotification.icon = android.R.drawable.stat_sys_download;
        updateNotification.tickerText = getResources().getString(R.string.baidu_start_to_download);
        updateNotification.setLatestEventInfo(this, apkName, "0%", updatePendingIntent);
        updateNotificationManager.notify(0, updateNotification);

        fileDownloader.startDownload();
        // A restart after the process was killed brings this intent back, never a null one.
        return START_REDELIVER_INTENT;
    }
}
