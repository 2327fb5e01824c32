package com.obnevio.profile.bean;

/** Response of "fetchSharedPublicLinkPrivilege": what the public link lets the current user do. */
public class FetchSharedPublicLinkPrivilege extends ProfileBaseBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String guid;
        /** 0 not a member, 1 owner, 2 member. */
        private int userRole;
        /** 0 no access, 1 on request, 2 anyone with the link. */
        private int privilege;
        private int permission;

        public String getGuid() {
            return guid;
        }

        public int getUserRole() {
            return userRole;
        }

        public int getPrivilege() {
            return privilege;
        }

        public int getPermission() {
            return permission;
        }
    }
}
