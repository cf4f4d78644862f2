package com.welbelix.tupian;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.welbelix.lib.NotificationCenter;
import com.welbelix.lib.UserDefaults;
import com.welbelix.lib.WeixinManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/** Base of tupian's tests: each starts with the app's singletons empty, as in a fresh process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshSingletons() throws Exception {
        // The two arrays pair by index: each class with the static field that holds its instance.
        // A new singleton needs an entry in both.
        Class<?>[] classes = { DataManager.class, AvatarManager.class, UserDefaults.class, NotificationCenter.class, WeixinManager.class };
        String[] fields = { "_instance", "_instance", "instance", "_instance", "instance" };
        for (int i = 0; i < classes.length; i++) {
            Field f = classes[i].getDeclaredField(fields[i]);
            f.setAccessible(true);
            // The static field is set to null so no state carries over from a previous test.
            f.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Idles the main looper every 20 ms so posted callbacks run, checking the condition after
        // each idle.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Clicks the row of the latest dialog whose text is exactly text. */
    static void clickRow(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches any text containing text, ignoring case, so the exact
        // comparison below picks the one row.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        fail("no row " + text);
    }
}
