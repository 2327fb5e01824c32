// Stand-in for the CTDID identity SDK's cn.wh.auth.OnCallBack: receives the result of an identity request.
package cn.wh.auth;

import cn.wh.auth.bean.Result;

public interface OnCallBack {
    void onResult(Result result);
}
