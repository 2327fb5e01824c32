// Stand-in for the CTDID identity SDK's cn.wh.auth.WAuthService. A plain sign-in stand-in: there is no identity app
// behind it, so it answers "not signed in" on the main thread, unless a test has set the answer.
package cn.wh.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import cn.wh.auth.bean.Result;
import cn.wh.auth.bean.WParams;

public class WAuthService {

    /** The answer that a test sets for the next requests; null answers "not signed in". */
    public static volatile Result resultForTest;

    private final WParams params;

    public WAuthService(Context context, WParams params) {
        this.params = params;
    }

    public void getAuthResult(final OnCallBack callBack) {
        final Result set = resultForTest;
        final Result result = set != null ? set
                : new Result("NOT_SIGNED_IN", "No identity service is available for request " + params.bizSeq, null);
        new Handler(Looper.getMainLooper()).post(() -> callBack.onResult(result));
    }
}
