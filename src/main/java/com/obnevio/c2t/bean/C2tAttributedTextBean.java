package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a highlighted part and a normal part. Each field is tagged with SerializedName under its own name.
 */
public class C2tAttributedTextBean {
    @SerializedName("highlighted")
    private C2tTextBaseBean highlighted;
    @SerializedName("normal")
    private C2tTextBaseBean normal;

    public C2tTextBaseBean getHighlighted() {
        return this.highlighted;
    }

    public C2tTextBaseBean getNormal() {
        return this.normal;
    }

    public void setHighlighted(C2tTextBaseBean c2tTextBaseBean) {
        this.highlighted = c2tTextBaseBean;
    }

    public void setNormal(C2tTextBaseBean c2tTextBaseBean) {
        this.normal = c2tTextBaseBean;
    }
}
