package com.obnevio.retrofit.bean.velvitra;

import java.io.Serializable;

/**
 * One invitee of a space invitation: the invited user id, the contact (email / phone) and the role.
 */
public class InviteUserInfoBean implements Serializable {
    private int requestUserId;
    private String email;
    private String phone;
    private int role;

    public int getRequestUserId() {
        return requestUserId;
    }

    public void setRequestUserId(int requestUserId) {
        this.requestUserId = requestUserId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
