/*
 * Payment parameters from a server reply; Gson maps JSON keys onto fields of the same name, and
 * the key package, a Java keyword, onto pkg.
 */
package com.obnevio.wallet.request.reply.model;

import com.google.gson.annotations.SerializedName;

public class PayInfo {
    public String noncestr;
    public String timestamp;
    public String appid;
    public String partnerid;
    public String prepayid;
    @SerializedName("package")
    public String pkg;
    public String _EXPIRE_TIME;
    public String sign;
}
