/*
 * Boots the app inside Robolectric on a 360x640 dp screen at extra-high density, with native
 * graphics, so drawing produces real pixels. It finds the launcher activity through the package
 * manager's launch intent, runs it through setup, and lets the main looper work for a second. It
 * then walks the window's view tree and renders the decor view into a PNG.
 */
package com.dravinex.zqIcon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of starting the app (the README's start command; not part of the test run):
 * launches the manifest's launcher activity, runs the main looper until it is up, then prints the
 * texts shown and saves target/zqIcon-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartZqIcon {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Returns null when the manifest declares no launcher activity, and the next line would
		// then throw.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the named class is not an Activity; setup()
		// drives it through create, start and resume, so the screen is laid out.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Runs messages posted during startup, up to one second of looper time, so delayed work is
		// shown too.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);
		// The decor size comes from the screen given in @Config.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Relative path: it resolves against the working directory, and the target folder must
		// already exist.
		try (FileOutputStream out = new FileOutputStream("target/zqIcon-start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shown: " + activity.getClass().getName() + ", saved target/zqIcon-start.png");
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any ancestor is not visible, so hidden subtrees are
		// skipped as a whole.
		if (!view.isShown()) {
			return;
		}
		// Text views with empty text print nothing.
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
