/*
 * Maps one theme to and from the map form that JsonHelper produces. initWithDic reads the fields
 * with MapHelper, so missing keys become null and a missing "pics" becomes an empty list.
 * encodeAsDic writes only the non-null fields but always writes "pics". A theme with only a name
 * encodes to {"name": ..., "pics": []}, which reads back the same.
 */
package com.welbelix.tupian;

import com.welbelix.lib.MapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One theme of a category file: its name, author, thumbnail and pictures ("pics", each with
 * "orig" and "thumb" like favor.json).
 */
public class ThemeInfo {

    public String name;
    public String author;
    public String thumbURL;
    public ArrayList<PicInfo> pics = new ArrayList<PicInfo>();

    public void initWithDic(Map<String, ?> map) {
        name = MapHelper.readString(map, "name");
        author = MapHelper.readString(map, "author");
        thumbURL = MapHelper.readString(map, "thumb");
        // Clears first, so calling initWithDic again replaces the pictures instead of appending to
        // them.
        pics.clear();
        List<Map<String, ?>> list = MapHelper.readList2(map, "pics");
        for (int i = 0; i < list.size(); i++) {
            PicInfo pic = new PicInfo();
            // Each element is read as a map; a picture without "orig" or "thumb" keeps null for
            // that URL.
            pic.origURL = MapHelper.readString(list.get(i), "orig");
            pic.thumbURL = MapHelper.readString(list.get(i), "thumb");
            pics.add(pic);
        }
    }

    public Map<String, Object> encodeAsDic() {
        Map<String, Object> map = new HashMap<String, Object>();
        if (name != null) {
            map.put("name", name);
        }
        if (author != null) {
            map.put("author", author);
        }
        if (thumbURL != null) {
            map.put("thumb", thumbURL);
        }
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < pics.size(); i++) {
            Map<String, Object> one = new HashMap<String, Object>();
            if (pics.get(i).origURL != null) {
                one.put("orig", pics.get(i).origURL);
            }
            if (pics.get(i).thumbURL != null) {
                one.put("thumb", pics.get(i).thumbURL);
            }
            list.add(one);
        }
        // Always present, even when empty, so a decoded theme never sees a missing list.
        map.put("pics", list);
        return map;
    }
}
