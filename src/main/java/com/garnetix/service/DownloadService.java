/*
 * Runs as a foreground service that downloads one file, named by the "download_url" extra, into
 * the external Download folder and shows progress in a custom notification with id 777.
 * onStartCommand builds the notification and starts a worker thread. On that thread downloadFile
 * streams the bytes and calls updateProgress, which throttles notification updates to about one
 * per second. When the download finishes it either opens the package installer and stops, or posts
 * a tap-to-install notification, depending on autoInstall. The running flag blocks a second
 * download while one is active.
 */
package com.garnetix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.garnetix.R;
import com.garnetix.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service {
	private NotificationManager notificationManager;
	private	Notification notification;
	/**
	 * Set when a download starts and cleared on failure, on completion without auto-install, and
	 * in onDestroy.
	 */
	protected boolean running;
	/**
	 * Time of the last notification refresh, compared in updateProgress to throttle updates.
	 */
	private long lastUpdateTime;
	private RemoteViews notificationView;
	/**
	 * Nothing in this class assigns it, so it stays true and the installer is launched directly
	 * after each download.
	 */
	private static boolean autoInstall = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		running = false;
		stopForeground(true);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A start request during an active download is ignored, including its URL.
		if(running) {
			Logger.logInfo("DownloadService is Running.");
			return super.onStartCommand(intent, flags, startId);
		}
		// Without an intent there is no URL, so the service stops and asks not to be restarted.
		if(intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}

		running = true;

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		String d_url = intent.getStringExtra("download_url");

		int icon = R.drawable.garnetix_icon_download;
		Resources res = this.getResources();
		CharSequence tickerText = res.getString(R.string.garnetix_checkverison_down_loding);
		long when = System.currentTimeMillis();
		notification = new Notification(icon, tickerText, when);

		notificationView = new RemoteViews(getPackageName(), R.layout.garnetix_download_statusbar);
		// The notification shows only the last path segment, so "a/b/game.apk" is displayed as
		// "game.apk".
		d_url = d_url.substring(d_url.lastIndexOf("/") + 1);

		notificationView.setTextViewText(R.id.garnetix_download_text,d_url);
		notification.contentView = notificationView;

		// The same id 777 is reused by updateProgress and by the finished notification, so each
		// one replaces this one.
		startForeground(777, notification);

		final DownloadService that = this;
		// The download runs off the main thread and reads the URL from the intent again.
		new Thread(){
			@Override
			public final void run() {
				try{
					that.downloadFile(intent.getStringExtra("download_url"));
				}catch(Exception e){
					Logger.logError("Download throws Exception : ");
					Logger.logException(e);
					// On failure the flag is cleared so that a later start can retry.
					that.running = false;
					that.stopSelf();
				}
			};
		}.start();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 下载URL到外部存储Download目录。
	 * @param downloadUrl 要下载的地址。
	 * @throws Exception
	 */
	protected final void downloadFile(String downloadUrl) throws Exception{

		Logger.logInfoTagged("DownloadService", "Download URL : " + downloadUrl);

		String localPath = Environment.getExternalStorageDirectory() + "/Download/";
		File f = new File(localPath);
		if(!f.exists()) f.mkdir();
		// The local name is the URL's last segment, and any existing file with that name is
		// deleted so it gets rewritten.
		String savedFilename = localPath + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		File local = new File(savedFilename);//保存的本地文件
		if(local.exists()) local.delete();


		URL url = new URL(downloadUrl);
		URLConnection conn = url.openConnection();
		// The reported length is used as the progress maximum and as the total shown in megabytes.
		int filesize = conn.getContentLength();//根据响应获取文件大小

		InputStream is = conn.getInputStream();
		OutputStream os = new FileOutputStream(local);
		byte[] bs = new byte[1024 * 256];//临时存放数据
		int totalSize = 0;

		try{
			int len;
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
				totalSize += len;
				// Progress is reported after every chunk, but updateProgress drops calls made
				// within one second of the previous refresh.
				updateProgress(totalSize, filesize);
			}
			updateProgress(filesize, filesize);
		}catch(Exception e){
			Logger.logException(e);
			throw e;
		}finally{
			try{
				os.close();
			}catch(Exception e){
			}
			try{
				if(is != null)is.close();
			}catch(Exception e){
			}
		}

		if(autoInstall){
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(local),"application/vnd.android.package-archive");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NEW_TASK is required because the activity is started from a service context rather
			// than from an activity.
			startActivity(i);
			stopSelf();
		}else{
			Logger.logInfo("Download Success.");

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(local), "application/vnd.android.package-archive");
			PendingIntent pi = PendingIntent.getActivity(this, 0,
					i, 0);

			Resources res = this.getResources();
			CharSequence tickerText = res.getString(R.string.garnetix_checkverison_down_finish);
			int icon = R.drawable.garnetix_icon_download;
			long when = System.currentTimeMillis();
			notification = new Notification(icon, tickerText, when);

			// Reusing the same RemoteViews keeps the file name set at start.
			notification.contentView = notificationView;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = pi;

			CharSequence contentText = res.getString(R.string.garnetix_checkverison_install);
			notificationView.setTextViewText(R.id.garnetix_download_progress_text, contentText);
			notificationView.setProgressBar(R.id.garnetix_download_progress,1,1,false);
			notificationManager.notify(777, notification);
			running = false;
			stopForeground(true);
		}
	}

	/**
	 * 更新进度条，每秒最多一次
	 * @param count 当前下载了的大小
	 * @param maxsize 总大小（字节）
	 */
	private void updateProgress(int count,int maxsize) {
		long now = System.currentTimeMillis();
		// With refreshes at t=0 and a call at t=600 ms, the call returns here and the next
		// accepted refresh is at t≥1000 ms.
		if(now - lastUpdateTime < 1000) return;
		lastUpdateTime = now;
		notificationView.setTextViewText(R.id.garnetix_download_progress_text, formatSize(count) + "MB / " + formatSize(maxsize) + "MB");
		notificationView.setProgressBar(R.id.garnetix_download_progress,maxsize,count,false);
		notificationManager.notify(777, notification);
	}

	/**
	 * Converts bytes to megabytes, truncated to two decimals: 1,000,000 gives 95.36 after ×100,
	 * which truncates to 95, so the result is "0.95".
	 */
	private static String formatSize(int size) {
		return (((int)(((float)size/1024/1024)*100))/100f) + "";
	}
}
