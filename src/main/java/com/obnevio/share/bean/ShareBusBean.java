package com.obnevio.share.bean;

/**
 * Posted on the RxBus when a share channel (WeChat, Weibo) reports the share done; the share dialogs
 * close on it.
 */
public class ShareBusBean {
    public boolean isShareSuccess;
}
