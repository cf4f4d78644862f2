package com.dravinex.zqIcon.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.IOException;

public class SnapshotUtil {

	/**
	 * True only when external storage is mounted for reading and writing. Read-only media gives
	 * false.
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Draws the view into a bitmap and saves it as zqIcon_share.jpg in the ShareUtil.fname folder,
	 * where the share dialog reads it. Returns the file's path.
	 */
	public static String snapshot(Activity activity, View view) throws IOException {
		// The view must be laid out first. A width or height of 0 makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File(ShareUtil.fname.replace("#Package#", activity.getPackageName()));
		dir.mkdirs();
		String path = new File(dir, "zqIcon_share.jpg").getPath();
		Utils.saveImageToSD(path, bitmap, 100);
		// The bitmap is saved before it is recycled and cannot be used after this call.
		bitmap.recycle();
		return path;
	}
}
