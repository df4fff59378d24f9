/*
 * Downloads the app's APK over HTTP into private storage and shows the progress in an ongoing
 * notification. A background AsyncTask writes the file and publishes percent done through the
 * static count, while a main-thread Handler polls count every second to redraw the progress bar.
 * At 100 the notification stays up, so tapping it opens Install. On failure, isFinished is set,
 * the notification is cancelled and sysFunction.updateFinished is raised again.
 */
package com.work.tools.cordova;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.work.anxinapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateClass extends Activity {
	
	private int version;
	private int loadversion;
	
	/**
	 * Set only by the download task on failure; the polling runnable reads it to stop and clear
	 * the notification.
	 */
	private volatile boolean isFinished = false;

	private NotificationManager notificationManager;
	private Notification notification;
	private Runnable runnable;	
	private RemoteViews remoteviews;	

	/**
	 * Download progress in percent, from 0 to 100, shared with Install and the polling runnable.
	 * It is volatile because the background task writes it and the main thread reads it. It is
	 * reset to 0 after installing or failing.
	 */
	public static volatile int count = 0;
	private final String UpdateURL = "https://mt.example/anxinApp/apk/anxinapp.apk";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Callers must pass extras with an int "action": 1 starts the download, 2 reads the
		// version code, and 3 or any other value does nothing. A missing key reads as 0.
		int action = getIntent().getExtras().getInt("action");
		
		switch(action)
		{
		case 1:
			sendNotification();
			break;			
		case 2:
			getCurrentVersion();
			break;
		case 3:
			break;
		}
		
		// The caller always gets RESULT_OK with result_is "ok", and the activity closes at once
		// while any started download keeps running.
		Intent result = new Intent();
        result.putExtra("result_is", "ok");
        setResult(RESULT_OK, result);
        finish();
	}

	/**
	 * Reads this package's versionCode into loadversion; a failed lookup is only printed.
	 */
	protected void getCurrentVersion()
	{
		try 
		{
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            loadversion=pi.versionCode;
            
		} catch (PackageManager.NameNotFoundException e) 
		{
		     e.printStackTrace();
		}
		catch (Exception E)
		{
			E.printStackTrace();
		}
	}

    private void sendNotification() 
    {
    	try
    	{
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        notification = new Notification(R.drawable.anxinappsmall, "更新程序下载中",
	                System.currentTimeMillis());
	        notification.flags = Notification.FLAG_NO_CLEAR;  // 通知不可被清除
	        remoteviews = new RemoteViews(getPackageName(),
	                R.layout.update_notification); 
	        notification.contentView = remoteviews;
	        // Tapping the notification launches Install, which installs only once count has
	        // reached 100.
	        Intent intent = new Intent(this, Install.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        PendingIntent pendingintent = PendingIntent.getActivity(this, 0,
	                intent, 0);
	        notification.contentIntent = pendingintent;
	        // Created on the main thread here, so the runnable's notification updates and the
	        // Toast run on that thread.
	        final Handler handler = new Handler(); // 新建Handler实例对象
	        runnable = new Runnable() { // 新建Runnable对象
	            @Override
	            public void run() {
	                // 如果文件下载没有完成
	                if (count < 100) {
	                    // 设置progressbar的当前值
	                    remoteviews.setProgressBar(R.id.progressBar1, 100, count,
	                            false);
	                    // 设置textview显示的值
	                    remoteviews.setTextViewText(R.id.editProgressText, count + "%");
	                    // 将设置后的remoteviews设置给notificationmanager以便显示
	                    notificationManager.notify(4321, notification);
	                    // 下载失败或中止
	                    if (isFinished) {
	                        // 取消Runnable对象的运行
	                        handler.removeCallbacksAndMessages(runnable);
	                        // 将通知从通知栏中清除
	                        notification.contentIntent.cancel();
	                        notificationManager
	                                .cancel(4321);
	                        
	                        sysFunction.updateFinished = true;

	                        count = 0;
	                    } else {
	                        // 如果没有完成,则再1s后再启动此对象
	                        handler.postDelayed(runnable, 1000);
	                    }
	                } else {// 如果下载已经完成
	                    remoteviews.setProgressBar(R.id.progressBar1, 100, 100,
	                            false);
	                    remoteviews.setTextViewText(R.id.editProgressText, "100%");
	                    notificationManager.notify(4321,
	                            notification);
	                    Toast.makeText(getApplicationContext(), "下载结束，点击提示栏进行安装", Toast.LENGTH_LONG).show();

	                }
	            }
	        };
	        // The first poll runs one second after setup; each later poll reschedules itself until
	        // count reaches 100 or the task fails.
	        handler.postDelayed(runnable, 1000);
	        
	        Update_AsyncTask update_AsyncTask = new Update_AsyncTask();
	        update_AsyncTask.execute(new URL(this.UpdateURL));
    	}    
    	catch ( MalformedURLException m)
    	{ 	
    		 Log.d("update_AsyncTask error", m.getMessage());
    	}
    	catch (Exception E)
    	{
    		Log.d("Exception", E.getMessage());
    	}
    }

    /**
     * Streams the URL's body into anxinApp.apk under getFilesDir(), the same path Install opens,
     * and updates count as bytes arrive. It returns null in every case; success or failure is
     * signalled only through count, isFinished and the notification.
     */
    class Update_AsyncTask extends AsyncTask< URL , Integer , Object >{
    	@Override
    	protected Object doInBackground(URL... params) {
    		try {
	            HttpURLConnection con = (HttpURLConnection) params[0]
	            		.openConnection();
    			// Only HTTP 200 is downloaded; any other status takes the failure path below.
    			if (200 == con.getResponseCode())
    			{
	    		    InputStream is = con.getInputStream();
	                int fileSize = con.getContentLength(); // 根据响应获取文件大小
	                // 在本应用的存储中创建文件，其他应用无法替换
	                String filePath = getFilesDir().getPath() + File.separator + "anxinApp.apk";
	                File file = new File(filePath);
	                // An existing file is deleted first, and the FileOutputStream below then
	                // creates it again empty.
	                if (!file.exists()) {
	                    file.getParentFile().mkdirs();
	                    file.createNewFile();
	                } else
	                    file.delete();

	                FileOutputStream fos = new FileOutputStream(file);
	                file.setReadable(true, false); // 安装程序须能读取
	                int len = -1;
	                int curr = 0;
	                byte[] buffer = new byte[102400]; // 每次写100KB
	                while ((len = is.read(buffer)) != -1) {
	                    fos.write(buffer, 0, len);
	                    curr += len;
	                    // Content length is -1 when the server omits it, and count then stays
	                    // unchanged until it is set to 100 at the end. The 100L forces long
	                    // arithmetic, so curr*100 cannot overflow int on large files. Example:
	                    // with a fileSize of 250000 and a first read of 102400 bytes,
	                    // 10240000/250000 gives 40.
	                    if (fileSize > 0)
	                        count = (int) (curr * 100L / fileSize);
	                }
	                is.close();
	                fos.close();
	                // Set only after both streams close, so Install never sees 100 while the file
	                // is still being written.
	                count = 100;
    			}
    			else
    			{
	                isFinished = true;
	                // 将通知从通知栏中清除
	                notification.contentIntent.cancel();
	                notificationManager.cancel(4321);

	                sysFunction.updateFinished = true;

	                count = 0;
    			}
    		} catch (Exception e) {
                // Any exception, such as a network or file error, ends the download the same way
                // as a non-200 response, so updateApp can start a new one.
                isFinished = true;
                // 将通知从通知栏中清除
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(4321);

                sysFunction.updateFinished = true;
				
                count = 0;
                overridePendingTransition(0, 0);
    		}

    		return null;
    	}
    }
}
