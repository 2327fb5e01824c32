/*
 * Public-field holder for a card item with titles, images, links and counters; @Keep protects its
 * members from shrinking.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

@Keep
public class EverhubCardItem {
    public int cardId;
    public String title;
    public String imageUrlMobile;
    public String imageUrlPc;
    public String jumpId;
    public String url;
    public String userNickname;
    public int likedCounter;
    public int savedCounter;
    public int cardType;

}
