package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * A banner of the recommend feed. type tells what a tap opens with url: 0 a web page, 1 an
 * official notebook, 2 a note detail, 3 a topic (its id is the url's last segment), 4 a deep link.
 * isTrackEd is local: set once the banner's show has been tracked.
 */
@Keep
public class NoteFeedsBannerInfo {
    public int id;
    public int showOrder;
    public String imageUrlMobile;
    public int type;
    public String url;
    public transient boolean isTrackEd;
}
