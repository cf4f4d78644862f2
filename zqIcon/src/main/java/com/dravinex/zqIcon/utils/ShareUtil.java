package com.dravinex.zqIcon.utils;

import android.os.Environment;

/**
 * Folder shared by SnapshotUtil and ShareImgDialog. Every reader replaces #Package# itself, and
 * the field keeps the placeholder.
 */
public class ShareUtil {
	// Folder of the picture to share; #Package# stands for the app's package name.
	public static String fname = Environment.getExternalStorageDirectory().getPath()
			+ "/Android/data/#Package#/share";
}
