package com.obnevio.profile.bean;

/** Response of "sendNotification"; the server sends its code as a string ("200" when sent). */
public class SendNotification extends ProfileBaseBean {

    private String code;

    public String getCode() {
        return code;
    }
}
