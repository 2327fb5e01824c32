package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One page entry of the "eb_profile_c2t" config (C2tUtils.loadBean): whether it shows, its text in
 * both languages, the page its click opens, and a link passed on by the cooperation space banner.
 */
public class C2tSingleTextBean {
    @SerializedName("enable")
    private boolean enable;
    @SerializedName("text")
    private C2tTextBaseBean text;
    @SerializedName("url")
    private String url;
    @SerializedName("link")
    private Link link;

    public boolean isEnable() {
        return this.enable;
    }

    public C2tTextBaseBean getText() {
        return this.text;
    }

    public String getUrl() {
        return this.url;
    }

    public Link getLink() {
        return this.link;
    }

    public void setEnable(boolean z) {
        this.enable = z;
    }

    public void setText(C2tTextBaseBean c2tTextBaseBean) {
        this.text = c2tTextBaseBean;
    }

    public void setUrl(String str) {
        this.url = str;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    /**
     * The banner's link target; its value is handed to the detail click.
     */
    public static class Link {
        @SerializedName("value")
        private String value;

        public String getValue() {
            return this.value;
        }

        public void setValue(String str) {
            this.value = str;
        }
    }
}
