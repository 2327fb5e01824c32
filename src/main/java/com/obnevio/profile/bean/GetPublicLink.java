package com.obnevio.profile.bean;

/** Response of "getPublicLink": the note's public link and what to show when it is shared. */
public class GetPublicLink extends ProfileBaseBean {

    private int code;
    private String publicLink;
    private String title;
    private String content;
    private String owner;
    private String contentClass;
    /** The WeChat mini program id. */
    private String ma;
    private String wechatMiniLink;

    public int getCode() {
        return code;
    }

    public String getPublicLink() {
        return publicLink;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getOwner() {
        return owner;
    }

    public String getContentClass() {
        return contentClass;
    }

    public String getMa() {
        return ma;
    }

    public String getWechatMiniLink() {
        return wechatMiniLink;
    }
}
