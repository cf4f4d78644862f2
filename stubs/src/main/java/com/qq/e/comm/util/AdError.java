// Stand-in for the ad SDK's AdError: the code and message of a failed ad load.
package com.qq.e.comm.util;

/**
 * No getters, unlike the SDK's getErrorCode.
 */
public class AdError {
    public static final int NO_AD = 1;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
