// Stand-in for the CTDID identity SDK's cn.wh.auth.bean.WParams: who asks (organisation, app), the request's serial
// number, the mode and any extras.
package cn.wh.auth.bean;

public class WParams {
    public final String orgId;
    public final String appId;
    public final String bizSeq;
    public final int mode;
    public final String extras;

    public WParams(String orgId, String appId, String bizSeq, int mode, String extras) {
        this.orgId = orgId;
        this.appId = appId;
        this.bizSeq = bizSeq;
        this.mode = mode;
        this.extras = extras;
    }
}
