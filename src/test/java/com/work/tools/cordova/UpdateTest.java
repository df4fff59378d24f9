/*
 * Runs UpdateClass's download against a local HTTPS server serving a random 22,000,000-byte APK,
 * checking the saved file, the finished notification and toast, the install intent from tapping,
 * and what happens when the server answers 404. Each test resets the statics, launches CordovaApp
 * and makes one updateApp call, whose started intent Start.download then follows.
 */
package com.work.tools.cordova;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpsServer;
import com.work.anxinapp.CordovaApp;
import com.work.anxinapp.Start;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File apk;
    private HttpsServer server;
    private CordovaApp app;
    private Intent update;

    @Before
    public void startUpdate() throws Exception {
        // Both statics carry over between tests in the same JVM, so they are reset before the
        // update is requested.
        sysFunction.updateFinished = true;
        UpdateClass.count = 0;
        apk = folder.newFile("new.apk");
        byte[] bytes = new byte[22000000]; // over 21 MB, past where percent in int overflowed
        // A fixed seed gives the same bytes on each run, so a failing comparison repeats.
        new Random(7).nextBytes(bytes);
        Files.write(apk.toPath(), bytes);
        // The server binds port 443 and is stopped after each test so the next one can bind it
        // again.
        server = UpdateServer.start(apk);
        app = Start.launch();
        Start.call(app, "updateApp", "[]");
        update = shadowOf(app).getNextStartedActivity();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private File downloaded() {
        // Where the test expects UpdateClass to save the download: the app's files directory.
        return new File(app.getFilesDir(), "anxinApp.apk");
    }

    private Notification shown() {
        // 4321 is the notification id the update uses, the same one Start.download watches.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4321);
    }

    @Test
    public void downloadWritesTheServedApkAndShowsItsProgress() throws Exception {
        Start.download(update);
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(downloaded().toPath()));
        assertEquals("100 100%", Start.shows(shown()));
        assertEquals("下载结束，点击提示栏进行安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingTheNotificationInstallsTheDownloadAndAllowsTheNextUpdate() throws Exception {
        Activity install = Start.tap(Start.download(update));
        Intent installer = shadowOf(install).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(downloaded()), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Tapping must also remove the notification.
        assertNull(shown());
        assertEquals("OK: updateApp success", Start.call(app, "updateApp", "[]"));
    }

    @Test
    public void serverErrorRemovesTheNotificationAndAllowsTheNextUpdate() throws Exception {
        // With the file gone the server answers 404, so the download cannot complete.
        Files.delete(apk.toPath());
        Start.download(update);
        assertNull(shown());
        assertEquals("OK: updateApp success", Start.call(app, "updateApp", "[]"));
    }
}
