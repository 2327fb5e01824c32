package com.obnevio.profile.bean;

import java.util.List;

/** Response of "fetchContactedUserList": one page of the users the current user shared with. */
public class FetchContactedUserList extends ProfileBaseBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int totalCount;
        private List<ContactUserListBean> contactedUsers;

        public int getTotalCount() {
            return totalCount;
        }

        public List<ContactUserListBean> getContactedUsers() {
            return contactedUsers;
        }

        public void setContactedUsers(List<ContactUserListBean> contactedUsers) {
            this.contactedUsers = contactedUsers;
        }

        public static class ContactUserListBean {
            private String userId;
            private String nickName;
            private String email;
            private String phone;
            private String iconUrl;

            public String getUserId() {
                return userId;
            }

            public String getNickName() {
                return nickName;
            }

            public String getEmail() {
                return email;
            }

            public String getPhone() {
                return phone;
            }

            public String getIconUrl() {
                return iconUrl;
            }
        }
    }
}
