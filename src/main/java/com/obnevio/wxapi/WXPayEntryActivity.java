/*
 * Entry activity that the WeChat SDK opens with a payment result. It builds its own IWXAPI with
 * the app id from PaymentManager, lets the SDK dispatch the intent, and forwards a pay response's
 * code and message to PayResultDispatcher, which routes them by mode. The activity closes after
 * every response, pay or not.
 */
package com.obnevio.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.payment.PaymentManager;
import com.evernote.ui.EvernoteFragmentActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付
 */
public class WXPayEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {
    private IWXAPI iWxapi;

    Map<String, String> templateIdMap;

    public WXPayEntryActivity() {
        templateIdMap = new HashMap<>();
        templateIdMap.put("", "");
    }


    public static void invoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WXPayEntryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iWxapi = WXAPIFactory.createWXAPI(this,
                PaymentManager.getInstance(getAccount().getInfo()).getAppId());
        // Dispatch calls onReq or onResp on this handler; iWxapi is kept for onNewIntent.
        iWxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        iWxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        String openId = baseReq.openId;
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only COMMAND_PAY_BY_WX responses are forwarded; others just close the activity.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int code = baseResp.errCode;
            String msg = baseResp.errStr;
            PayResultDispatcher.getInstance().onPayResult(code, msg);
        }
        finish();
        // Zero resource ids disable both the enter and exit transition.
        overridePendingTransition(0, 0);
    }
}
