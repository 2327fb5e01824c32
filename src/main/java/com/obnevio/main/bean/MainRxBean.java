package com.obnevio.main.bean;

/**
 * Event the main tab bar posts on the RxBus: code 2 when the home tab is tapped twice quickly
 * (the note list goes back to its top), code 3 when the search tab is opened (the search history
 * reloads).
 */
public class MainRxBean {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
