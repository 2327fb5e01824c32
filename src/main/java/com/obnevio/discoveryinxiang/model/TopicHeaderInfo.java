package com.obnevio.discoveryinxiang.model;

/**
 * The header of a topic or tag note list: its cover image and its description.
 */
public class TopicHeaderInfo {

    public String url;

    public String desc;

    public TopicHeaderInfo(String url, String desc) {
        this.url = url;
        this.desc = desc;
    }
}
