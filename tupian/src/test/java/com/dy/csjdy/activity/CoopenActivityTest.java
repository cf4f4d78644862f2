/*
 * Robolectric tests of the launch flow. setUp starts StubServer, clears the shared
 * ThreadUtils.messageJson and denies storage. launch builds CoopenActivity and answers its storage
 * request. It then polls up to 100 × 50 ms = 5 s for the settings thread to store messageJson and
 * advances the main looper 3 s so the screen hands on. Finally it checks which activity was
 * started and that the launch screen is finishing. The tests cover ads on (through SplashActivity
 * to MainActivity), three settings addresses that go straight to MainActivity, and a denied
 * permission that opens the app's settings page yet still goes on.
 */
package com.dy.csjdy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dy.csjdy.utlis.ThreadUtils;
import com.dy.csjdy.utlis.UrlUtils;
import com.qr.config.config;
import com.welbelix.tupian.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CoopenActivityTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String defaultUrl;

    @Before
    public void setUp() {
        StubServer.ensureRunning();
        // messageJson is static and outlives each test; without this reset the poll in launch
        // could return on an earlier test's result.
        ThreadUtils.messageJson = null;
        // Denied at the start so the launch screen has to ask for storage.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        config.init(); // as CoopenActivity does before UrlUtils loads
        // Saved so tearDown can restore the static address that a test may overwrite.
        defaultUrl = UrlUtils.getMessage;
    }

    @After
    public void tearDown() {
        UrlUtils.getMessage = defaultUrl;
    }

    /** Starts the launch screen, answers its storage request if it asks, waits for the settings and the zoom. */
    private Intent launch(int answer, String expectedNext) throws Exception {
        CoopenActivity activity = Robolectric.buildActivity(CoopenActivity.class).setup().get();
        // Only a launch screen that asked for storage has a request to answer.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            // The permission request is itself recorded as a started activity and has to be taken
            // off first, before the next screen is checked.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // Granted before the callback, so any permission check made inside
                // onRequestPermissionsResult sees the grant.
                shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            }
            // Request code 1 matches the one PermissionUtils.isGrantExternalRW uses.
            activity.onRequestPermissionsResult(1, STORAGE, new int[]{answer, answer});
        }
        for (int i = 0; i < 100 && ThreadUtils.messageJson == null; i++) {
            Thread.sleep(50);
        }
        // Three seconds of main-looper time for the launch screen to finish before it starts the
        // next screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity(); // the latest start comes first
        assertEquals(expectedNext, next.getComponent().getClassName());
        if (answer != PackageManager.PERMISSION_GRANTED) {
            // On denial the app settings page was started before the next screen, so it comes off
            // the list second.
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        }
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void adsEnabledGoesThroughSplashToMainScreen() throws Exception {
        // Uses the default address from config.init(), expected to turn ads on.
        Intent splash = launch(PackageManager.PERMISSION_GRANTED, SplashActivity.class.getName());
        // Feeds SplashActivity the very intent the launch screen started it with.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsOffNoAdvertPosOrNoSettingsGoStraightToMainScreen() throws Exception {
        UrlUtils.getMessage = "http://launch-settings.example/app/com.dravinex.zqIcon/getMessage";
        launch(PackageManager.PERMISSION_GRANTED, MainActivity.class.getName());
        // Reset between cases so each launch waits for its own fetch.
        ThreadUtils.messageJson = null;
        UrlUtils.getMessage = "http://launch-settings.example/app/unknown.app/getMessage";
        launch(PackageManager.PERMISSION_GRANTED, MainActivity.class.getName());
        ThreadUtils.messageJson = null;
        UrlUtils.getMessage = "http://launch-settings.example/no/settings"; // no reply: the server says 404
        launch(PackageManager.PERMISSION_GRANTED, MainActivity.class.getName());
    }

    @Test
    public void deniedStorageOpensAppSettingsAndStillStarts() throws Exception {
        launch(PackageManager.PERMISSION_DENIED, SplashActivity.class.getName());
        // The denial path also shows a toast with exactly this text.
        assertEquals("部分权限未开启\n可能部分功能暂时无法工作。", ShadowToast.getTextOfLatestToast());
    }
}
