package com.obnevio.profile.bean;

import java.util.List;

/** Response of "fetchValidSharedPrivilegeList": the members a note is shared with. */
public class FetchValidSharedPrivilegeList extends ProfileBaseBean {

    private int code;
    private boolean success;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<MembershipsBean> memberships;

        public List<MembershipsBean> getMemberships() {
            return memberships;
        }

        public static class MembershipsBean {
            private int recipientUserId;
            private String sharerUserId;
            private String displayName;
            private String email;
            private String photoUrl;
            /** 2 for an editor. */
            private Integer privilege;

            public int getRecipientUserId() {
                return recipientUserId;
            }

            public String getSharerUserId() {
                return sharerUserId;
            }

            public String getDisplayName() {
                return displayName;
            }

            public String getEmail() {
                return email;
            }

            public String getPhotoUrl() {
                return photoUrl;
            }

            public Integer getPrivilege() {
                return privilege;
            }
        }
    }
}
