/*
 * Decides whether interstitials, ads and recommendations are shown, using a fixed launch date, the
 * device brand and flags cached in UserDefaults. updateConfig fetches a JSON config in the
 * background and copies selected keys into UserDefaults. inReview, showBaidu, recommandDesc and
 * recommandUrl read those stored strings synchronously. A fetch therefore only affects calls made
 * after it finishes, and nothing is notified when it does.
 */
package com.welbelix.lib;

import android.os.AsyncTask;
import android.os.Build;

import com.welbelix.tupian.UIApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RemoteManager {
    private static RemoteManager _instance = null;
    /**
     * Each of these two key names is used both to look up the downloaded config and to store the
     * value in UserDefaults.
     */
    private static final String RECOMMAND_DESC = "RECOMMAND_DESC2";//app 推荐位
    private static final String RECOMMAND_URL = "RECOMMAND_URL2";//app 推荐位
    public static RemoteManager sharedManager(){
        if(_instance == null){
            _instance = new RemoteManager();
        }
        return _instance;
    }
    /**
     * Brand matching ignores case and looks for substrings, so a BRAND of "HONOR" lowercases to
     * "honor" and returns false.
     */
    public boolean showChaping() {
        if(RemoteManager.sharedManager().inReview()) {
            return false;
        }
        String brand = Build.BRAND;
        if (brand != null && (brand.toLowerCase().contains("huawei") || brand.toLowerCase().contains("honor"))) {
            return false;
        }

        return true;
    }
    /**
     * After 7 or more whole days past the fixed date this is always false, whatever is stored.
     * Before that, a missing flag counts as true and any stored value other than "0" also counts
     * as true.
     */
    public boolean inReview() {
        Date laucnch = getDate("2019-05-20");
        Date now = new Date();
        // Milliseconds are divided down to days with integer division, so 6.9 days becomes 6 and
        // the stored flag is still consulted.
        long n = (now.getTime()-laucnch.getTime())/3600/24/1000;
        if(n>=7) {
            return false;
        }
        String review =  UserDefaults.standardUserDefaults().objectForKey("kInReview");
        if(review == null) return true; // default
        return review.compareTo("0")!=0;
    }
    public boolean showBaidu() {
        // Only "1" in any letter case counts; the default "0" applies before any config has been
        // stored.
        String s = UserDefaults.standardUserDefaults().stringForKey("show_baidu","0");
        return s.equalsIgnoreCase("1");
    }

    /**
     * Parses with the default time zone, so the result is local midnight, and null comes back when
     * parsing fails.
     */
    public Date getDate(String st){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d ;
        try {

            d = (Date)sdf.parse(st);
        } catch (Exception e) {
            d = null;
        }
        return d;
    }
    /**
     * Runs once per call and does not block the caller. The config is downloaded into the cache
     * dir, read back, parsed, and only the keys it contains are written, so absent keys keep their
     * old stored values.
     */
    public void updateConfig(){

        AsyncTask<Void,Void,Boolean> task = new AsyncTask<Void,Void,Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    String configFile = UIApplication.getApp().getCacheDir() + "/config.json";
                    FileHelper.download("http://assets.example/config/android/"+UIApplication.getApp().getPackageName()+"6.json",configFile);
                    String ss = FileHelper.readFileAsString(configFile);
                    if(ss != null){
                       Map<String,Object> map = JsonHelper.toMap(ss);

                       if(map.containsKey("inreview")){
                          List<String> reviews = (List<String>) map.get("inreview");
                          // The flag is on when the list holds the current version string or "*";
                          // for example ["*"] sets "1" for every version. It is stored as "1" or
                          // "0" because UserDefaults holds only strings.
                          boolean inReview = reviews.contains(UIApplication.getApp().getVersion()) || reviews.contains("*");
                          if(inReview){
                              UserDefaults.standardUserDefaults().setObject("kInReview","1");
                          } else {
                              UserDefaults.standardUserDefaults().setObject("kInReview","0");
                          }

                       }
                        if(map.containsKey("show_baidu")){
                            // A non-string value here throws ClassCastException; the catch below
                            // swallows it and the keys after it are not written.
                            UserDefaults.standardUserDefaults().setObject("show_baidu", (String) map.get("show_baidu"));
                        }
                      if(map.containsKey(RemoteManager.RECOMMAND_URL)){
                          UserDefaults.standardUserDefaults().setObject(RemoteManager.RECOMMAND_URL,(String)map.get(RemoteManager.RECOMMAND_URL));
                      }
                      if(map.containsKey(RemoteManager.RECOMMAND_DESC)){
                          UserDefaults.standardUserDefaults().setObject(RemoteManager.RECOMMAND_DESC,(String)map.get(RemoteManager.RECOMMAND_DESC));
                      }
                    }
                } catch (Throwable e){

                }
                // The result is always true and onPostExecute ignores it, so callers cannot tell
                // whether the fetch worked.
                return true;
            }
            @Override
            protected void onPostExecute(Boolean aBoolean) {

            }
        };
        task.execute();

    }

    public String recommandDesc(){
        // Empty string until a config containing this key has been stored.
        return UserDefaults.standardUserDefaults().stringForKey(RECOMMAND_DESC,"");
    }
    public String recommandUrl(){
        return UserDefaults.standardUserDefaults().stringForKey(RECOMMAND_URL,"");
    }
}
