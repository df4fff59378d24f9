/*
 * Cordova activity that starts the push SDK with debug output off, then loads the configured start
 * page into the web view.
 */
package com.work.anxinapp;

import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

public class CordovaApp extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //开启极光推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // Set by <content src="index.html" /> in config.xml
        super.loadUrl(Config.getStartUrl());
    }
}
