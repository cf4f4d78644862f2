package com.welbelix.tupian;

public class PicInfo {

    public String origURL; // 原图地址
    public String thumbURL; // 缩略图地址

}
