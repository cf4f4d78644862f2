// Stand-in for the ad SDK's banner size: only the standard banner size is used.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
