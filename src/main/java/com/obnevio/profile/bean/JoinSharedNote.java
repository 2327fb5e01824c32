package com.obnevio.profile.bean;

/** Response of "joinSharedNote": code 200 joined, 4011 unable to join. */
public class JoinSharedNote extends ProfileBaseBean {

    private int code;

    public int getCode() {
        return code;
    }
}
