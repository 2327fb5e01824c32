package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A text given in both display languages; C2tUtils.getDisplayText picks cn for Chinese, else en.
 */
public class C2tTextBaseBean {
    @SerializedName("cn")
    private String cn;
    @SerializedName("en")
    private String en;

    public String getCn() {
        return this.cn;
    }

    public String getEn() {
        return this.en;
    }

    public void setCn(String str) {
        this.cn = str;
    }

    public void setEn(String str) {
        this.en = str;
    }
}
