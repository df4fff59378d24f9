/*
 * Cordova plugin that gives the web page native helpers: opening the dialer, returning the push
 * registration ID, reporting location, opening office files in an external viewer and starting the
 * app update. execute accepts only the names in methodList and runs the matching method by
 * reflection on one worker thread. Calls therefore run one after another and reply later through
 * their CallbackContext. The static updateFinished flag is shared with UpdateClass and Install so
 * that only one update download runs at a time.
 */
package com.work.tools.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class sysFunction extends CordovaPlugin 
{ 
    /**
     * Request codes passed to cordova.startActivityForResult.
     */
    private static final int PHONECALL = 0;
    private static final int PHONEABORT = 1;
    private static final int openFile = 0;
    /**
     * Whitelist of JavaScript action names. Each must match a method here taking (JSONArray,
     * CallbackContext), or the reflective call in execute fails.
     */
    private static final List<String> methodList = Arrays.asList("makeCall", "getRegistrationID","getPos","openOfficeFile","updateApp"); 
    private static sysFunction instance = null;  
    
    private Date startTime;
    /**
     * A single worker thread, so queued actions run strictly in arrival order and never
     * concurrently.
     */
    private  ExecutorService  threadPool = Executors.newFixedThreadPool(1);

    
    public sysFunction() {
       instance = this; 
    }

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	/**
	 * Returns false for names outside methodList, and true once a listed action is queued, before
	 * it has run.
	 */
	@Override
	public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException
	{
	    if (!methodList.contains(action)) 
	    {
	        return false;
	    }
	    else
	    {
	    	// 在线程池中按名称调用对应方法，不等待其执行完成
	    	threadPool.execute(new Runnable(){
	    		public void run(){
			        try 
			        {
			        	// getDeclaredMethod also finds these package-private methods. If lookup or
			        	// invocation throws, the error is only printed and the callback gets no
			        	// reply.
			        	Method m = sysFunction.class.getDeclaredMethod(action, JSONArray.class, CallbackContext.class);
			        	m.invoke(sysFunction.this, data, callbackContext);
			        } 
			        catch (Exception e) 
			        {
			            System.out.println(e.toString());
			        }
	    		}
	    	});
	        return true;
		}
	}
 
    // 拨出电话
    void makeCall(final JSONArray args, final CallbackContext callbackContext)
    {
        // Opens the dialer with the number filled in (ACTION_DIAL), so the user still places the
        // call; success is reported as soon as the dialer is launched.
        try 
        {
            // A missing first argument throws JSONException, which the catch below reports.
            String phoneNumber = args.getString(0);
            // 判断电话号码是否有效
            if (phoneNumber == null || phoneNumber.length() <= 0) 
            {
                callbackContext.error("The phone number is null: " + phoneNumber);
                return;
            }
            // Numbers that PhoneNumberUtils.isGlobalPhoneNumber rejects get an error reply and no
            // dialer.
            Boolean validNumber = PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber);
            if (validNumber) 
            {
                // Call
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:" + phoneNumber));
                cordova.startActivityForResult(this, intent, PHONECALL);
                callbackContext.success("Make phone call success.");
            } 
            else 
            {
                callbackContext.error("The number is invalid: " + phoneNumber);
            }
        } 
        catch (Exception e) 
        {
            callbackContext.error(e.getMessage());
        }
    }

    //终止电话
    void abortCall(final CallbackContext callbackContext) 
    {
    }
    
    /**
     * Initializes the push SDK with the application context on every call, then replies with the
     * registration ID it currently holds.
     */
    void getRegistrationID(final JSONArray args, final CallbackContext callbackContext)
    {
    	JPushInterface.setDebugMode(false);
    	JPushInterface.init(cordova.getActivity().getApplicationContext());
    	
    	String regID = JPushInterface.getRegistrationID(cordova.getActivity().getApplicationContext());
    	callbackContext.success(regID);
    }


    //获取地理位置
    void getPos(final JSONArray args, final CallbackContext callbackContext)
    {
    	// Replies with "latitude,longitude", for example "31.23,121.47", taken from the last known
    	// fix of the best enabled fine-accuracy provider.
    	try
    	{
	    	LocationManager locationManager = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
	    	
	    	Criteria criteria = new Criteria();
	    	criteria.setAccuracy(Criteria.ACCURACY_FINE); // 设置为最大精度
	    	String provider = locationManager.getBestProvider(criteria, true);
	    	    	
	    	// 获取最近一次已知位置
	    	Location location = locationManager.getLastKnownLocation(provider);  
	    	// With no stored fix, it listens on the GPS provider (at most every 60 s or 1 m),
	    	// replies with the first fix and then stops listening. The main looper is passed
	    	// because the pool thread has no looper of its own.
	    	if(null == location)
	    	{
	    		// 尚无已知位置时请求定位，得到第一个位置时返回
	    		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1, new LocationListener() {
	    			public void onLocationChanged(Location fix) {
	    				locationManager.removeUpdates(this);
	    				callbackContext.success(fix.getLatitude() + "," + fix.getLongitude());
	    			}
	    			public void onStatusChanged(String provider, int status, Bundle extras) {}
	    			public void onProviderEnabled(String provider) {}
	    			public void onProviderDisabled(String provider) {}
	    		}, Looper.getMainLooper());
	    		// Returns without replying; the listener above sends the reply later.
	    		return;
	    	}
	    	
	    	callbackContext.success(location.getLatitude() + "," + location.getLongitude());
    	}catch(Exception E)
    	{
    		Log.d("getPos error",E.getMessage());
    		callbackContext.error(E.getMessage());
    	}
    }
    
    
    /**
     * Expects args [path, name, type]; all three must be non-empty and the file must exist. The
     * MIME type actually sent comes from the path's suffix, not from the type argument.
     */
    void openOfficeFile(final JSONArray args, final CallbackContext callbackContext)
    {
        try 
        {
        	Uri uri ;
            String filePath = args.getString(0);
            String fileName = args.getString(1);
            String fileType = args.getString(2);
            if (filePath == null || filePath.isEmpty()) 
            {
                callbackContext.error("The File Path is null");
            } 
            else if (fileName == null || fileName.isEmpty()) 
            {
                callbackContext.error("The File Name is null");
            } 
            else if (fileType == null || fileType.isEmpty()) 
            {
                callbackContext.error("The File Type is null");
            } 
            else 
            {
                // 判断文件是否存在
    			File file = new File(filePath);
                if (!file.exists()) 
                {
                    callbackContext.error("The File is not exist: " + filePath);
                } 
                else 
                {
                	// Suffixes are matched without a dot and in this order: "report.docx" fails
                	// "doc" and matches "docx", giving the .docx MIME type. Any other suffix, such
                	// as ".txt", ends with an error reply.
                	if (filePath.endsWith("doc"))
                		fileType = "application/msword";
                	else if (filePath.endsWith("docx"))
                		fileType=  "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                	else if (filePath.endsWith("xls")) 
                		fileType= "application/vnd.ms-excel";
                	else if (filePath.endsWith("xlsx")) 
                		fileType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                	else if (filePath.endsWith("ppt")) 
                		fileType = "application/vnd.ms-powerpoint";
                	else if (filePath.endsWith("pptx")) 
                		fileType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                	else if (filePath.endsWith("pdf")) 
                		fileType= "application/pdf";
                	else
                	{
                		// The error reply echoes the passed type and whether the path ends with
                		// it.
                		callbackContext.error("The File type is incorrect:"+ fileType + "\r\nendsWith: " + filePath.endsWith(fileType));                		
                		return;
                	}
                	       	
                	Intent intent = new Intent(Intent.ACTION_VIEW);  
                  
                    // Extras for the target viewer to read; their effect depends on that app.
                    Bundle bundle = new Bundle();  
                    bundle.putString("OpenMode", "ReadOnly");  
                    bundle.putBoolean("ClearBuffer", true);  
                    bundle.putBoolean("ClearTrace",true);  
                    bundle.putBoolean("ClearFile", true);  
                    
                    intent.addCategory(Intent.CATEGORY_DEFAULT);  
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    //WPS用法
                    {
                    	// Targets one fixed activity of one external office app by explicit class
                    	// name, so that app must be installed. A launch failure is caught below
                    	// and reported through the error callback.
                    	intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");  
                      
                    	uri = Uri.fromFile(file);
                    	intent.setDataAndType(uri, fileType);  
                      
                    	intent.putExtras(bundle);  
                    	cordova.startActivityForResult(this, intent, openFile);  

                    	// Success means the viewer was launched, not that the file opened.
                    	callbackContext.success("Open file successed." );                		
                    }
                }
            }
        } 
        catch (Exception e) 
        {
        	Log.e("error",e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }
	
	//更新App
	void updateApp(final JSONArray args, final CallbackContext callbackContext) 
	{
		// When a download is already running, this returns "updateApp unfinished" through success
		// rather than error, so the page must check the reply text.
		try 
		{	
            // 判断是否可以更新
            if (sysFunction.updateFinished) 
            {
                // Cleared before launching, so a queued second call sees a running update; Install
                // or a failed download sets it back to true.
                sysFunction.updateFinished = false;
                Intent intent = new Intent().setClass(cordova.getActivity(), Class.forName("com.work.tools.cordova.UpdateClass"));
                intent.putExtra("action",1);
                cordova.startActivityForResult(this, intent, 1);
                callbackContext.success("updateApp success");
            } 
            else 
            {
                callbackContext.success("updateApp unfinished");            	
            }
		} 
		catch (Exception e) 
		{
			Log.d("error", e.getMessage());	
            callbackContext.error(e.getMessage());
		}
	}
	
	//获取系统当前版本
	void getCurrentVersion(final JSONArray args, final CallbackContext callbackContext) 
	{
		try 
		{	
			// getCurrentVersion is not in methodList, so execute never dispatches to it. It asks
			// UpdateClass for action 2 and replies with the same text as updateApp.
			Intent intent = new Intent().setClass(cordova.getActivity(), Class.forName("com.work.tools.cordova.UpdateClass"));
			intent.putExtra("action",2);
			cordova.startActivityForResult(this, intent, 1);
			callbackContext.success("updateApp success");
		} 
		catch (Exception e) 
		{
			Log.d("error", e.getMessage());	
			callbackContext.error(e.getMessage());
		}
	}
	
    /**
     * Receives the results of activities this plugin started; UpdateClass returns RESULT_OK with
     * result_is "ok".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        switch (resultCode) 
        {
        	case Activity.RESULT_OK:
        		Bundle bRtn = intent.getExtras(); 
        		if (bRtn.getString("result_is") == "getCurrentVersion")
        			bRtn.getString("result_is");
        	default:
                break;
        }
    }
    
    
    /**
     * True means no update download is running. It starts true, updateApp clears it, and Install
     * or a failed download sets it again. It is volatile because the download task writes it off
     * the main thread.
     */
    public static volatile boolean updateFinished = true;//是否已经更新
 
}
