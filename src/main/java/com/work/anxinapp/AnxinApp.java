/*
 * Launcher activity that opens CordovaApp right away and then finishes, so it does not stay on the
 * back stack.
 */
package com.work.anxinapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AnxinApp extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent cordovaPage = new Intent(this, CordovaApp.class);
        startActivity(cordovaPage);
        finish();
    }

}
