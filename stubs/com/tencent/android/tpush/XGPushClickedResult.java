// Stand-in for the XG/TPNS push SDK's com.tencent.android.tpush.XGPushClickedResult: a notification the user tapped.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final long msgId;

    public XGPushClickedResult(long msgId) {
        this.msgId = msgId;
    }

    public long getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + "]";
    }
}
