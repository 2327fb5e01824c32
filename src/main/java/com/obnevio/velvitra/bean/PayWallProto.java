package com.obnevio.velvitra.bean;

import java.io.Serializable;

/**
 * The shared-space limits of one service level, as the server sends them in PayWalls (-1 means no
 * limit): how many spaces, how many of them shared, members per space, notebooks per space.
 */
public class PayWallProto implements Serializable {
    private int countLimit;
    private int sharableCountLimit;
    private int memberCountLimit;
    private int notebookLimit;

    public static PayWallProto createPayWallProto(int countLimit, int sharableCountLimit, int memberCountLimit,
                                                  int notebookLimit) {
        PayWallProto proto = new PayWallProto();
        proto.countLimit = countLimit;
        proto.sharableCountLimit = sharableCountLimit;
        proto.memberCountLimit = memberCountLimit;
        proto.notebookLimit = notebookLimit;
        return proto;
    }

    public int getCountLimit() {
        return countLimit;
    }

    public int getSharableCountLimit() {
        return sharableCountLimit;
    }

    public int getMemberCountLimit() {
        return memberCountLimit;
    }

    public int getNotebookLimit() {
        return notebookLimit;
    }

    public void setNotebookLimit(int notebookLimit) {
        this.notebookLimit = notebookLimit;
    }
}
