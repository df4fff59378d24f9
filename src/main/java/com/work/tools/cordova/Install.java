/*
 * Activity opened by tapping the update notification. It hands the downloaded anxinApp.apk in
 * private storage to the system installer through ACTION_VIEW.
 */
package com.work.tools.cordova;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

public class Install extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		try{
			// Until the download reports 100 percent, a tap only closes this activity.
			if( UpdateClass.count < 100)
			{
				finish();
				return;
			}
			
			sysFunction.updateFinished = true;
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String filePath = getFilesDir().getPath() + File.separator + "anxinApp.apk";
			Uri uriData = Uri.fromFile(new File(filePath));
			intent.setDataAndType(uriData, "application/vnd.android.package-archive");
			
			startActivity(intent);
			
			// 取消通知
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(4321);
			
			this.overridePendingTransition(0, 0);
			
			// Resetting count means a repeated launch closes without installing again.
			UpdateClass.count=0;
		}catch(Exception E)
		{
			// Any failure, such as no app handling the intent, is only logged, and the activity
			// still finishes.
			Log.d("Install error", E.getMessage());
		}
		finish();
	}
}
