/*
 * Checks the app's start in Robolectric: the launcher activity hands off to CordovaApp and
 * finishes, and CordovaApp, built through Start.launch, loads its start page, registers the
 * sysFunction plugin and leaves a non-empty push registration id.
 */
package com.work.anxinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.work.tools.cordova.sysFunction;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensCordovaAppAndCloses() {
        // setup() drives the launcher through create, start and resume, so the intent it starts is
        // already recorded by its shadow when the next line reads it.
        Activity launcher = Robolectric.buildActivity(AnxinApp.class).setup().get();
        assertEquals(CordovaApp.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void cordovaAppStartsPushAndLoadsTheStartPageWithThePlugin() throws Exception {
        CordovaApp app = Start.launch();
        CordovaWebView webView = Start.webView(app);
        // The WebView shadow keeps the last URL passed to it, which shows the page Cordova loaded
        // at startup.
        assertEquals("https://localhost/index.html", shadowOf((WebView) webView.getView()).getLastLoadedUrl());
        assertTrue(webView.getPluginManager().getPlugin("sysFunction") instanceof sysFunction);
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
    }
}
