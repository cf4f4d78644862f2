/*
 * Loads the category catalogue from root.json, using the downloaded copy in the app dir when
 * present and the bundled asset otherwise. Each category is expanded, written out as
 * cate_<id>.json, and the whole set is written back to root.json. It also keeps the recent GIF
 * list persisted in recent.json. sharedManager loads everything synchronously on its first call.
 * updateCates downloads a new root.json in the background, reloads on the main thread and posts
 * NOTI_ROOT_CATE.
 */
package com.welbelix.tupian;

import android.os.AsyncTask;
import android.util.Log;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.MapHelper;
import com.welbelix.lib.NotificationCenter;
import com.welbelix.lib.RemoteManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AvatarManager {
    private static AvatarManager _instance;
    /**
     * Posted with no payload after updateCates has reloaded the data.
     */
    public static final String NOTI_ROOT_CATE = "NOTI_ROOT_CATE";
    /**
     * The same list objects are cleared and refilled on every load, so anyone holding these
     * references sees the new contents.
     */
    public ArrayList<CategoryInfo> allCategories = new ArrayList<CategoryInfo>();
    public ArrayList<ThemeInfo> allThemes = new ArrayList<ThemeInfo>();
    /**
     * Replaced by a new list object on every load, unlike the two lists above.
     */
    public ArrayList<String> recentGifs = new ArrayList<String>();

    public String allPath(){
        return UIApplication.getApp().getAppDir() + "root.json";
    }
    public String recentPath(){
        return UIApplication.getApp().getAppDir() + "recent.json";
    }
    public void loadData(){

        try {
            String path = allPath();
            // The downloaded root file comes first; the bundled asset is read until there is one.
            String ss = FileHelper.fileExistAt(path) ? FileHelper.readFileAsString(path) : FileHelper.getFromAssets("root.json",UIApplication.getApp());

            // The lists are cleared before parsing; an exception partway through leaves them
            // partly filled, and it is caught and logged below.
            allCategories.clear();
            allThemes.clear();
            ArrayList<Map> allMaps = new ArrayList<Map>();
            List<?> list = JsonHelper.toList(ss);
            for(int i=0;i<list.size();i++){
                Map map = (Map) list.get(i);
                CategoryInfo category = new CategoryInfo();
                category.initWithDic(map);
                // Themes are loaded, so the cate file written below keeps them.
                category.loadDic();
                Map map1 = category.encodeAsDic();
                allMaps.add(map1);

                // Every category's file is written, including categories that the filter below
                // leaves out of memory.
                FileHelper.writeFileAsString(UIApplication.getApp().getAppDir() + "cate_" + category.strid+".json", JsonHelper.toJSON(map1).toString());

                if(RemoteManager.sharedManager().inReview()) {
                    // While inReview is true, categories whose name contains 动漫 or 热门 are kept on
                    // disk but left out of allCategories and allThemes.
                    if((category.strName.contains("动漫") || category.strName.contains("热门"))){

                    } else {
                        allCategories.add(category);
                        allThemes.addAll(category.themes);
                    }
                }
                else {
                    allCategories.add(category);
                    allThemes.addAll(category.themes);
                }

            }
            // root.json is rewritten with every category, filtered ones included, so later loads
            // can apply the filter again.
            FileHelper.writeFileAsString(path, JsonHelper.toJSON(allMaps).toString());

            path = recentPath();
            recentGifs = new ArrayList<String>();
            if(FileHelper.fileExistAt(path)) {
                Map map = JsonHelper.toMap(FileHelper.readFileAsString(path));
                List<String> gifs = MapHelper.readList(map, "gifs");
                recentGifs.addAll(gifs);
            }

        } catch (IOException e) {
            Log.i("error",e.getMessage()) ;
        } catch (Exception e) {
            Log.i("error",e.getMessage()) ;
        }

    }

    public static AvatarManager sharedManager() {

        // The first call loads on the caller's thread, including file reads and writes.
        if(_instance == null) {
            _instance = new AvatarManager();
            _instance.loadData();
        }
        return _instance;
    }

    public void addRecent(String hurl) {
        // Moves an existing entry to the front instead of duplicating it: [a, b, c] plus b gives
        // [b, a, c]. The list has no size limit.
        recentGifs.remove(hurl);
        recentGifs.add(0,hurl);
        Map<String,List> map = new HashMap<String,List>();
        map.put("gifs",recentGifs);
        // A failed write is ignored; the in-memory list is already updated.
        try {
            FileHelper.writeFileAsString(recentPath(),JsonHelper.toJSON(map).toString());
        } catch (Exception e){

        }

    }

    public void updateCates() {
       new AsyncTask<Void,Void,String>() {

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    String file = allPath();
                    String remote = "http://assets.example/touxiang/all/root.json";
                    // The download writes straight over the root.json path that loadData reads.
                    FileHelper.download(remote,file);
                    return FileHelper.readFileAsString(file);
                } catch (Exception e) {
                    return null;
                }

            }

           @Override
           protected void onPostExecute(String s) {
                // onPostExecute runs on the UI thread, so reloading and notifying happen there,
                // and only when the read returned content.
                if(s != null){
                    loadData();
                    NotificationCenter.defaultCenter().postNotification(NOTI_ROOT_CATE,null);
                }
           }
       }.execute();
    }
}
