/*
 * Keeps the user's favorite pictures and a list of hot search words, in memory and in two JSON
 * files in the app directory. The single shared instance reads both files when it is first
 * created. Favorites are written back in full after every change. The words are replaced when
 * updateHotWords downloads a new set, which also saves the raw reply and posts words_updated. Read
 * and parse errors are caught and dropped, so a missing or broken file leaves the lists as far as
 * they got.
 */
package com.welbelix.tupian;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.NotificationCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class DataManager {

	public ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
	public ArrayList<String> words = new ArrayList<String>();
	
	private static DataManager _instance;
	/**
	 * Creates the instance on the first call, and so reads both files at that point.
	 */
	public static DataManager sharedManager() {
		if (_instance == null) {
			_instance = new DataManager();
		}
		return _instance;
	}
	
	public DataManager() {
		loadData();
	}
	
	public void updateHotWords(){
	AsyncHttpClient client = new AsyncHttpClient();
	client.get("http://picture-host.example/soso/content/get_words.php?count=15",new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				String result = new String(responseBody,"utf-8");
				// The raw reply is saved before parsing, so the next loadData reads this same text
				// even if parsing here fails.
				FileHelper.writeFileAsString(UIApplication.getApp().getAppDir() + "words.json", result);
				
				final Map<String,Object> orig = JsonHelper.toMap(result);
				if (orig.containsKey("words")) {
					words.clear();
					words.addAll((Collection<? extends String>) orig.get("words"));
				}
				NotificationCenter.defaultCenter().postNotification("words_updated", null);
			} catch (Throwable e) {}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {

		}
	});
	}
	
	/**
	 * loadData only appends favorites, so pics is cleared first; without this every favorite would
	 * appear twice. Words are replaced only when the file has a words key.
	 */
	public void reloadData() {
		File dir = new File(UIApplication.getApp().getAppDir());
		if (dir.exists() == false) {
			dir.mkdirs();
		}
		pics.clear();
		loadData();
	}
	
    private void loadData() {
    	try {
	    	// load saved favorites
			String favorPath = UIApplication.getApp().getAppDir() + "favor.json";
			String value = FileHelper.readFileAsString(favorPath);
	    	if (value != null) {
	    		List<?> alist = JsonHelper.toList(value);
	    		for (int i = 0; i < alist.size(); i++) {
	    			@SuppressWarnings("unchecked")
					Map<String,Object> one = (Map<String, Object>) alist.get(i);
	    			PicInfo pic = new PicInfo();
	    			pic.origURL = (String)one.get("orig");
	    			pic.thumbURL = (String)one.get("thumb");
		    		pics.add(pic);
	    		}
	    	}
	    	
	    	// load hot key words.
	    	String wordsPath = UIApplication.getApp().getAppDir() + "words.json";
			String value2 = FileHelper.readFileAsString(wordsPath);
			if (value2 != null) {
				final Map<String,Object> orig = JsonHelper.toMap(value2);
				if (orig.containsKey("words")) {
					words.clear();
					words.addAll((Collection<? extends String>) orig.get("words"));
				}
			}
		} catch (Throwable e) {}
    }
    
    public void saveData() {
    	ArrayList<Map<String,Object>> alist = new ArrayList<Map<String,Object>>();
    	// Writes each favorite as an object with orig and thumb and leaves out null fields, which
    	// loadData then reads back as null.
    	for (int i = 0; i < pics.size(); i++) {
    		PicInfo pic = pics.get(i);
    		Map<String,Object> one = new HashMap<String,Object>();
    		if (pic.origURL != null) {
    			one.put("orig",pic.origURL);
    		}
    		if (pic.thumbURL != null) {
    			one.put("thumb",pic.thumbURL);
    		}
    		alist.add(one);
    	}
    	
    	try {
	    	String str = JsonHelper.toJSON(alist).toString();
	    	final String dirPath = UIApplication.getApp().getAppDir();
			String localPath = dirPath + "favor.json";
			FileHelper.writeFileAsString(localPath, str);
    	} catch (Throwable e) {}
    }
    
	public void addFavor(PicInfo pic) {
		// Keeps the newest first. Adding A and then B saves [B, A], and loadData appends in file
		// order, so B is still first after a reload.
		this.pics.add(0, pic);
		saveData();
	}
	
	public void removeFavor(PicInfo pic) {
		// Removes only the first entry whose origURL matches, ignoring case. Entries with a null
		// origURL never match, and the file is rewritten even when nothing was removed.
		for (int i = 0; i < this.pics.size(); i++) {
			if (this.pics.get(i).origURL != null && pic.origURL != null && this.pics.get(i).origURL.equalsIgnoreCase(pic.origURL)) {
				this.pics.remove(i);
				break;
			}
		}
		saveData();
	}
	
	public boolean isFavored(PicInfo pic) {
		for (int i = 0; i < this.pics.size(); i++) {
			if (this.pics.get(i).origURL != null && pic.origURL != null && this.pics.get(i).origURL.equalsIgnoreCase(pic.origURL)) {
				return true;
			}
		}
		return false;
	}
	
	public void clear() {
		this.pics.clear();
		saveData();
	}
}
