/*
 * Application subclass whose onCreate only calls the superclass and adds no startup work of its
 * own.
 */
package com.work.anxinapp;

import android.app.Application;

public class AnxinApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
