/*
 * Static helpers the screens share for pictures on external storage. They pick where to save and
 * under what file name, and decode a picture scaled to the screen. They write a bitmap as a JPEG,
 * check that an intent has a handling activity, and turn file or media-store addresses into plain
 * file paths. No state is kept between calls.
 */
package com.dravinex.zqIcon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	// 图片保存目录，以分隔符结尾
	public static String getSavePath() {
		// mkdirs runs on each call and does nothing when the folder already exists.
		File dir = new File(Environment.getExternalStorageDirectory(), "zqIcon");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	public static String getImageName() {
		// Names carry only whole seconds, so two pictures saved within the same second get the
		// same name.
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) + ".jpg";
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities that accept implicit intents with the default
		// category.
		return context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	// 按屏幕宽度缩小读入，失败时返回null
	public static Bitmap getBitmapByPath(String path, int screenWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds-only pass leaves a non-positive width or height when the file is missing or
		// not a picture.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Only the width is compared here, unlike decodeThumb. For a 4000-pixel-wide photo and a
		// 1080-pixel screen, size 2 leaves 2000 and passes; 4 would leave 1000, so 2 is used.
		while (options.outWidth / (options.inSampleSize * 2) >= screenWidth) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	public static void saveImageToSD(String path, Bitmap bitmap, int quality) throws IOException {
		// A null bitmap is reported as IOException so callers handle a single failure type.
		if (bitmap == null) {
			throw new IOException("no picture: " + path);
		}
		FileOutputStream out = new FileOutputStream(path);
		try {
			// compress returns false when it fails; the stream is closed in finally either way,
			// and a partly written file may remain at path.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("compress failed: " + path);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	// file://开头且在SD卡上的地址，返回其路径，否则返回null
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		// The trailing separator keeps a sibling folder whose name merely begins with the storage
		// path from matching.
		String sd = Environment.getExternalStorageDirectory().getPath() + File.separator;
		if ("file".equals(uri.getScheme()) && uri.getPath() != null && uri.getPath().startsWith(sd)) {
			return uri.getPath();
		}
		return null;
	}

	// 媒体库中content地址对应的文件路径，没有时返回""
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		String path = "";
		// Only the DATA column, the file path, is asked for. A null cursor, an empty result or a
		// null value all leave the path empty.
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
