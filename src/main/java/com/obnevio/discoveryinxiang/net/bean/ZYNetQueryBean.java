package com.obnevio.discoveryinxiang.net.bean;

import java.util.List;

/**
 * Reply of fetchSpecialNotebookByUserIdAndType: the special notebooks registered for the user.
 */
public class ZYNetQueryBean extends ZYNetBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ZYNotebookBean> notebookList;

        public List<ZYNotebookBean> getNotebookList() {
            return notebookList;
        }
    }

    public static class ZYNotebookBean {
        private int type;
        private String guid;

        public int getType() {
            return type;
        }

        public String getGuid() {
            return guid;
        }
    }
}
