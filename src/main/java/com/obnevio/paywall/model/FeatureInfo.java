/*
 * Serializable value object for one feature entry, holding a resource id, a title, a description,
 * a new flag and a channel. All are set only through the three constructors and read back through
 * getters.
 */
package com.obnevio.paywall.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class FeatureInfo implements Serializable {

    /**
     * Starts empty rather than null, so the two-argument constructor still yields a non-null
     * description.
     */
    private String desc = "";
    private FeatureChannel channel;
    private boolean isNew;
    private int resId;
    private String title;

    public FeatureInfo(int resId, String title) {
        this.resId = resId;
        this.title = title;
    }

    public FeatureChannel getChannel() {
        return channel;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the int resource id passed to the constructor, not a URL string.
     */
    public int getUrl() {
        return resId;
    }

    public boolean isNew() {
        return isNew;
    }

    public FeatureInfo(int resId, String title, String desc) {
        this.resId = resId;
        this.title = title;
        this.desc = desc;
    }

    public FeatureInfo(int resId, String title, String desc, boolean isNew, FeatureChannel channel) {
        this.resId = resId;
        this.title = title;
        this.desc = desc;
        this.isNew = isNew;
        this.channel = channel;
    }


    public enum FeatureChannel {
        PEANUT(),
        AI()
    }
}
