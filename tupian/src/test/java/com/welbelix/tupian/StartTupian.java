/*
 * Boots the app the way a launcher does and records the screen it settles on. The launch intent
 * from the package manager is built into an activity, each new permission request is granted, and
 * every activity it starts replaces the current one. The loop ends after 30 consecutive rounds
 * that start nothing. The visible texts are then printed and the decor view is drawn into a PNG,
 * which relies on the native graphics mode and the fixed screen qualifiers set on the class.
 */
package com.welbelix.tupian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The host's part of starting the app (the README's start command; not part of the test run):
 * starts the stand-in server if none listens, launches the manifest's launcher activity, answers
 * its permission request as a user would, follows the screens it hands on to until one stays,
 * then prints the texts shown and saves target/tupian-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTupian {
    @Test
    public void start() throws Exception {
        StubServer.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        ShadowActivity.PermissionsRequest answered = null;
        for (int quiet = 0; quiet < 30; quiet++) {
            if (next != null && next.getComponent() != null) {
                System.out.println("screen: " + next.getComponent().getClassName());
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                quiet = 0;
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // getLastRequestedPermission keeps returning the same request, so comparing by
            // identity with the last answered one keeps a request from being granted twice.
            if (request != null && request != answered) {
                answered = request;
                // Grants the permissions in the shadow application first, then calls
                // onRequestPermissionsResult with every entry set to PERMISSION_GRANTED, as if the
                // user accepted them all.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            Thread.sleep(100);
            // Sleeping gives background threads real time, while idleMainLooper advances the main
            // looper's clock by 100 ms and runs whatever became due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(activity).getNextStartedActivity();
        }
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/tupian-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shown: " + activity.getClass().getName() + ", saved target/tupian-start.png");
    }

    /**
     * Walks the view tree depth first, skipping any view that is not shown along with everything
     * under it, and prints non-empty TextView texts in tree order.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
