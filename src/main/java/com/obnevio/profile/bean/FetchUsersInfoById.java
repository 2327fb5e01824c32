package com.obnevio.profile.bean;

/** Response of the users-info request: the contacted users' names, e-mails and phones by id. */
public class FetchUsersInfoById extends ProfileBaseBean {

    private FetchContactedUserList.DataBean data;

    public FetchContactedUserList.DataBean getData() {
        return data;
    }
}
