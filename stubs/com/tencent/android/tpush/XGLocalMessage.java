// Stand-in for the XG/TPNS push SDK's com.tencent.android.tpush.XGLocalMessage: a local notification to be shown at a
// date and time (date yyyyMd, hour, min), opening the named activity.
package com.tencent.android.tpush;

public class XGLocalMessage {
    public int type;
    public String title;
    public String content;
    public String date;
    public String hour;
    public String min;
    public int action_type;
    public String activity;
    public int style_id;
}
