/*
 * Carries a response code and message returned by the server.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

@Keep
public class CommonResponse {
    public String commonCode;
    public String msg;

    /**
     * Compares the SUCCESS flag against commonCode, so a null commonCode yields false.
     */
    public Boolean success() {
        return ResponseCode.SUCCESS.getFlag().equals(commonCode);
    }
}
