package com.obnevio.profile.bean;

/** Response of "saveSharedPrivilege": code 200 saved, 4011 and 4013 refused. */
public class SaveSharedPrivilege extends ProfileBaseBean {

    private int code;
    private boolean success;
    private String msg;

    public int getCode() {
        return code;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
