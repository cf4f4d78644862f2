/*
 * Wraps SharedPreferences and stores every value as a string; each read converts or falls back to
 * a caller-supplied default. A single instance bound to the application's preferences is shared
 * through standardUserDefaults.
 */
package com.welbelix.lib;

import android.content.SharedPreferences;

import com.welbelix.tupian.UIApplication;

public class UserDefaults {
    private static UserDefaults instance;
    private SharedPreferences _sp;

    public static UserDefaults standardUserDefaults() {
        if(instance==null){
            instance = new UserDefaults(UIApplication.getSharedPreferences());
        }
        return instance;
    }
    public void synchronize(){

    }

    public UserDefaults(SharedPreferences sp) {
        _sp = sp;
    }

    /**
     * Returns null when the key is absent, so callers can tell absent apart from set;
     * RemoteManager.inReview relies on this.
     */
    public String objectForKey(String field)
    {
        return _sp.getString(field,null);
    }

    public String stringForKey(String field,String defaultVal){
        return _sp.getString(field,defaultVal);
    }

    /**
     * The value is stored as a string and parsed on each read; a non-numeric stored string makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int intForKey(String field,int defaultVal){
        String ss = _sp.getString(field,null);
        if(ss != null) {
            return Integer.parseInt(ss);
        }
        return defaultVal;
    }

    public void setObject(String field ,String value)
    {
        SharedPreferences.Editor editor;
        editor = _sp.edit();
        editor.putString(field, value);
        // commit writes synchronously, so the value is persisted before setObject returns.
        editor.commit();
    }
}
