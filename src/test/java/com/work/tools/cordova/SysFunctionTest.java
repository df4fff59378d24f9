/*
 * Exercises sysFunction's actions through Start.call against a freshly launched CordovaApp,
 * checking both the answer string and the activity the plugin starts or doesn't start. Covered are
 * makeCall, getRegistrationID, getPos, openOfficeFile and updateApp, plus one name the plugin does
 * not handle. The static updateFinished flag is shared across tests, so it is set back before each
 * launch.
 */
package com.work.tools.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.work.anxinapp.CordovaApp;
import com.work.anxinapp.Start;

import java.io.File;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysFunctionTest {
    private CordovaApp app;

    @Before
    public void launch() {
        // updateFinished is static and an earlier updateApp call leaves it cleared, which would
        // make a later updateApp answer "unfinished".
        sysFunction.updateFinished = true;
        app = Start.launch();
    }

    /**
     * Arguments go as a JSON array in the order path, name, type.
     */
    private String openOfficeFile(String path, String name, String type) throws Exception {
        return Start.call(app, "openOfficeFile", new JSONArray().put(path).put(name).put(type).toString());
    }

    @Test
    public void makeCallOpensTheDialer() throws Exception {
        assertEquals("OK: Make phone call success.", Start.call(app, "makeCall", "[\"10086\"]"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void getRegistrationIdAnswersThePushRegistration() throws Exception {
        String answer = Start.call(app, "getRegistrationID", "[]");
        // Rules out an empty registration id, which would let the next assertion pass with an
        // empty message.
        assertNotEquals("OK: ", answer);
        assertEquals("OK: " + JPushInterface.getRegistrationID(app), answer);
        // A second call must give the same id, since the id is stored once in the app's
        // preferences and read back.
        assertEquals(answer, Start.call(app, "getRegistrationID", "[]"));
    }

    @Test
    public void getPosAnswersTheFirstFixWhenNoneIsKnownThenTheLastKnownPosition() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        // The fix is simulated only after the plugin has asked for GPS updates: the runnable
        // reposts itself every 100 ms of looper time until a GPS request is registered, and
        // Start.call's idling is what runs it.
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            public void run() {
                if (shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
                    main.postDelayed(this, 100);
                else
                    shadowOf(locations).simulateLocation(fix);
            }
        });
        assertEquals("OK: 31.25,121.5", Start.call(app, "getPos", "[]"));
        // No GPS request may remain after the first fix, so the plugin must have removed its
        // listener.
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        fix.setLatitude(30.5);
        // With a last known position set, the second call answers that position, 30.5 instead of
        // the earlier 31.25.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        assertEquals("OK: 30.5,121.5", Start.call(app, "getPos", "[]"));
    }

    @Test
    public void openOfficeFileOpensWordFilesInWpsReadOnly() throws Exception {
        File docx = new File(app.getFilesDir(), "report.docx");
        assertTrue(docx.createNewFile());
        assertEquals("OK: Open file successed.", openOfficeFile(docx.getPath(), "report.docx", "docx"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("cn.wps.moffice_eng", view.getComponent().getPackageName());
        // The file URI is passed as data, with the Office Open XML word-processing type for a
        // docx.
        assertEquals(Uri.fromFile(docx), view.getData());
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.getType());
        assertEquals("ReadOnly", view.getStringExtra("OpenMode"));
    }

    @Test
    public void updateAppStartsOneUpdateAtATime() throws Exception {
        assertEquals("OK: updateApp success", Start.call(app, "updateApp", "[]"));
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateClass.class.getName(), update.getComponent().getClassName());
        // The update intent must carry action extra 1; the default of 0 would show it missing.
        assertEquals(1, update.getIntExtra("action", 0));
        // While the first update is still unfinished, a second call is refused with "unfinished".
        assertEquals("OK: updateApp unfinished", Start.call(app, "updateApp", "[]"));
    }

    @Test
    public void makeCallRefusesEmptyAndInvalidNumbers() throws Exception {
        assertEquals("ERROR: The phone number is null: ", Start.call(app, "makeCall", "[\"\"]"));
        assertEquals("ERROR: The number is invalid: call me", Start.call(app, "makeCall", "[\"call me\"]"));
        // Neither refusal may start an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openOfficeFileRefusesEmptyPathMissingFileAndOtherTypes() throws Exception {
        File txt = new File(app.getFilesDir(), "notes.txt");
        assertTrue(txt.createNewFile());
        assertEquals("ERROR: The File Path is null", openOfficeFile("", "report.docx", "docx"));
        assertEquals("ERROR: The File is not exist: /missing.docx", openOfficeFile("/missing.docx", "missing.docx", "docx"));
        // For an unsupported type only the start of the message is fixed; the rest is not checked.
        assertTrue(openOfficeFile(txt.getPath(), "notes.txt", "txt").startsWith("ERROR: The File type is incorrect:"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void actionsOutsideTheListAreNotHandled() throws Exception {
        // getCurrentVersion makes execute return false, so call answers without idling the looper.
        assertEquals("not handled", Start.call(app, "getCurrentVersion", "[]"));
    }
}
