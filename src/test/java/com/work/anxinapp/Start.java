/*
 * Drives the app end to end under Robolectric, both as a runnable test and as helpers for the
 * other tests. launch builds the launcher and then CordovaApp from the intent the launcher
 * recorded; webView reads CordovaActivity's private appView by reflection; call hands one action
 * to sysFunction and idles the main looper until a result arrives. download, shows and tap follow
 * the update: they idle the looper while notification 4321 exists, read its progress views, then
 * fire its content intent and build the activity it opens.
 */
package com.work.anxinapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.work.tools.cordova.UpdateClass;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in Robolectric as Android would, from the launcher into CordovaApp, then hands the
 * plugin call named by -Daction and -Dargs to sysFunction as cordova.js would and follows what the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        CordovaApp app = launch();
        System.out.println("Shown: " + app.getClass().getName() + " loading " + shadowOf((WebView) webView(app).getView()).getLastLoadedUrl());
        // With no -Daction the run stops after the launch; when an action is given, -Dargs
        // defaults to an empty JSON array.
        String action = System.getProperty("action");
        if (action == null)
            return;
        System.out.println("sysFunction." + action + ": " + call(app, action, System.getProperty("args", "[]")));
        // Drains, in order, every activity CordovaApp started in answer to the call; the shadow
        // returns null once its queue is empty, which ends the loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("Started: " + intent.toUri(0));
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(UpdateClass.class.getName())) {
                // Only an UpdateClass intent is followed through the download; download returns
                // null when the notification disappears or 600 rounds pass without a toast, and
                // then no tap is tried.
                Notification notification = download(intent);
                if (notification != null) {
                    System.out.println("Tapping the notification");
                    Activity install = tap(notification);
                    System.out.println("Install started: " + shadowOf(install).getNextStartedActivity().toUri(0));
                }
            }
        }
    }

    /** Launches AnxinApp and the activity it opens. */
    public static CordovaApp launch() {
        Activity launcher = Robolectric.buildActivity(AnxinApp.class).setup().get();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        // CordovaApp is built with the launcher's own intent, so it sees the same action and
        // extras the launcher put there.
        return Robolectric.buildActivity(CordovaApp.class, opened).setup().get();
    }

    public static CordovaWebView webView(CordovaActivity app) throws Exception {
        // appView is not exposed by CordovaActivity, so it is read from the declared field;
        // getDeclaredField looks only at CordovaActivity itself, which is where the field is
        // declared, so this works for subclasses such as CordovaApp.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return (CordovaWebView) appView.get(app);
    }

    /** Hands a call to the sysFunction plugin as the bridge does and waits for its answer, "OK: ..." or "ERROR: ...",
     * while the main looper runs. */
    public static String call(CordovaActivity app, String action, String args) throws Exception {
        CordovaWebView webView = webView(app);
        CordovaPlugin plugin = webView.getPluginManager().getPlugin("sysFunction");
        // Capacity one: only the first result is taken, and further offers fail without blocking
        // while the queue is full.
        BlockingQueue<PluginResult> answers = new ArrayBlockingQueue<>(1);
        CallbackContext callback = new CallbackContext("sysFunction" + action, webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answers.offer(result);
            }
        };
        // execute returning false means the plugin does not know the action, reported as "not
        // handled" without waiting.
        if (!plugin.execute(action, new JSONArray(args), callback))
            return "not handled";
        PluginResult answer = null;
        // Up to 100 rounds, each idling the main looper for 100 ms of simulated time and then
        // waiting up to 100 ms of real time, so an answer sent from a posted task or a background
        // thread is caught within about ten seconds.
        for (int wait = 0; answer == null && wait < 100; wait++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            answer = answers.poll(100, TimeUnit.MILLISECONDS);
        }
        // The status is an int index into PluginResult.Status, so an OK result prints as "OK: "
        // followed by its message, or "no answer" after all rounds.
        return answer == null ? "no answer" : PluginResult.Status.values()[answer.getStatus()] + ": " + answer.getStrMessage();
    }

    /** Launches UpdateClass and runs the main looper while it downloads; answers the notification left, if any. */
    public static Notification download(Intent intent) throws Exception {
        Robolectric.buildActivity(UpdateClass.class, intent).setup();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each round sleeps 50 ms of real time so background download work can progress, then
        // moves the main looper one simulated second so posted updates run; the wait gives up
        // after 600 rounds.
        for (int second = 1; second <= 600; second++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Notification notification = shadowOf(manager).getNotification(4321);
            // A vanished notification counts as a download that ended without success and ends the
            // wait with null.
            if (notification == null) {
                System.out.println(second + " s: no notification");
                return null;
            }
            System.out.println(second + " s: notification " + shows(notification));
            // A toast marks the end of the download, so the notification present at that moment is
            // returned for tapping.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                return notification;
            }
        }
        return null;
    }

    /** What the update notification shows: the progress bar's value and the text beside it. */
    public static String shows(Notification notification) {
        // Applying the RemoteViews against the application yields real views whose progress bar
        // and text can be read back, for example "100 100%" when finished.
        View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((ProgressBar) shown.findViewById(R.id.progressBar1)).getProgress() + " " + ((TextView) shown.findViewById(R.id.editProgressText)).getText();
    }

    /** Taps the notification as the user does and launches the activity it opens. */
    public static Activity tap(Notification notification) throws Exception {
        // send() records the started activity on the application's shadow rather than on any
        // activity, so it is read from there.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class named by the opened intent is loaded and built through its lifecycle, whatever
        // activity the notification targets.
        return Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
    }
}
