// Stand-in for the XG/TPNS push SDK's com.tencent.android.tpush.XGPushShowedResult: a notification that was shown,
// with the activity it opens.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final long msgId;
    private final String activity;

    public XGPushShowedResult(long msgId, String activity) {
        this.msgId = msgId;
        this.activity = activity;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [msgId=" + msgId + ", activity=" + activity + "]";
    }
}
