package com.welbelix.tupian;

import android.os.AsyncTask;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.MapHelper;
import com.welbelix.lib.NotificationCenter;
import com.welbelix.lib.RemoteManager;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One category of themes, read from a cate_<id>.json file; NOTI_CATE_UPDATE is posted after a
 * downloaded file has been reloaded.
 */
public class CategoryInfo {

	public String strid;
	public String strName;
	public String strThumb;
	public String strDesc;
	public ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
	public static final String NOTI_CATE_UPDATE = "NOTI_CATE_UPDATE";
	
	public void initWithDic(Map<String,?> map) {
		strid = MapHelper.readString(map, "cate_id");
		strName = MapHelper.readString(map, "cate_name");
		strThumb = MapHelper.readString(map, "cate_thumb");
		strDesc = MapHelper.readString(map, "cate_desc");
	}
	
	/**
	 * Does nothing when strid is null. Otherwise it rebuilds themes from the file in the app
	 * directory, or from the bundled asset while there is none, and keeps entries that have both
	 * a thumbnail and a name, except for skipped hosts and names hidden during review.
	 */
	public void loadDic() {
		if (strid != null) {
			themes.clear();
			
			final String dirPath = UIApplication.getApp().getAppDir();
			String localPath = dirPath + "cate_" + strid + ".json";

			String value = FileHelper.fileExistAt(localPath) ? FileHelper.readFileAsString(localPath) : FileHelper.getFromAssets("cate_" + strid + ".json", UIApplication.getApp());

			Map<String, Object> orig = null;
			if (value != null && value.length() > 0) {
				orig = JsonHelper.toMap(value);
			}

			// If the file is missing or empty, orig stays null and the readList2 result decides
			// whether anything loads.
			List<Object> array = MapHelper.readList2(orig, "themes");
			for (int i = 0; i < array.size(); i++) {
				Map<String,?> a = (Map<String, ?>) array.get(i);
				ThemeInfo info = new ThemeInfo();
				info.initWithDic(a);
				if (info.thumbURL == null || info.name == null) {
					Log.i("", "error!!!");
				}
				else {
					if (info.thumbURL.startsWith("http://tp.taou.com")) {
						// skipped
					}
					else if (RemoteManager.sharedManager().inReview() && info.name.contains("香车")) {
						// hidden while in review
					}
					else {
						// Inserting at index 0 reverses the file order, so the last entry in the
						// file is shown first.
						themes.add(0, info);
					}
					
				}
			}
		}
	}
	
	public Map<String,Object> encodeAsDic() {
		Map<String,Object> map = new HashMap<String,Object>();
		if (strid != null) {
			map.put("cate_id", strid);
		}
		if (strName != null) {
			map.put("cate_name", strName);
		}
		if (strThumb != null) {
			map.put("cate_thumb", strThumb);
		}
		else if (themes.size() > 0) {
			String value = themes.get(0).thumbURL;
			if (value != null) {
				map.put("cate_thumb", value);
			}
		}
		if (strDesc != null) {
			map.put("cate_desc", strDesc);
		}
		else if (themes.size() >= 2){
			// With two themes, for example A and B, this gives "A | B | 更多".
			String value = themes.get(0).name + " | " + themes.get(1).name + " | 更多";
			map.put("cate_desc", value);
		}
		
		ArrayList<Map<String,Object>> array = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < themes.size(); i++) {
			ThemeInfo piece = themes.get(i);
			Map<String,Object> a = piece.encodeAsDic();
			// Adding at the front reverses themes again, so the saved order matches the order in
			// the file loadDic reads.
			array.add(0, a);
		}
		
		map.put("themes", array);
		return map;
	}
	
	public void updateCate() {
	    	new AsyncTask<Void, Void, String>() {
	    		@Override
	    		protected String doInBackground(Void... params) {
	    			try {
	    				final String dirPath = UIApplication.getApp().getAppDir();
	    				String localPath = dirPath + "cate_" + strid + ".json";
	    				// The download goes to the app directory, where loadDic reads it.
	    				String remoteUrl = "http://cdn.picture-host.example/touxiang/all/cate_" + strid + ".json";
	    				FileHelper.download(remoteUrl, localPath);
	    				return FileHelper.readFileAsString(localPath);
	    			} catch (Exception e) {
	    			}
	     
	    			return null;
	    		}
	     
	    		@Override
	    		protected void onPostExecute(String result) {
	    			// A failed download returns null, and then nothing is reloaded and no
	    			// notification is posted.
	    			if (result != null) {
	    				loadDic();
	    				NotificationCenter.defaultCenter().postNotification(CategoryInfo.NOTI_CATE_UPDATE, null);
	    			}
	    		}
	    	}.execute();
	    }
}
