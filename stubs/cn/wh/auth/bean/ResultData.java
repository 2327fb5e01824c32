// Stand-in for the CTDID identity SDK's auth data in a cn.wh.auth.bean.Result.
package cn.wh.auth.bean;

public class ResultData {
    private final String idCardAuthData;
    private final String certPwdData;
    private final String extrasData;

    public ResultData(String idCardAuthData, String certPwdData, String extrasData) {
        this.idCardAuthData = idCardAuthData;
        this.certPwdData = certPwdData;
        this.extrasData = extrasData;
    }

    public String getIdCardAuthData() {
        return idCardAuthData;
    }

    public String getCertPwdData() {
        return certPwdData;
    }

    public String getExtrasData() {
        return extrasData;
    }
}
