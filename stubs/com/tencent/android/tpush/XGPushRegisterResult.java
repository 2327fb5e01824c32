// Stand-in for the XG/TPNS push SDK's com.tencent.android.tpush.XGPushRegisterResult: the outcome of a registration.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
