/*
 * Entry activity that the WeChat SDK opens to deliver requests and responses. onReq routes a
 * message from WeChat by its messageExt text to the URI broker, the scheme handler or
 * MainActivity. onResp turns share, mini program share and auth results into toasts, tracker
 * events or an app broadcast carrying the auth code. Every response also posts a ShareBusBean on
 * RxBus and then closes the activity without animation. mWXAPI, set from WechatApiHolder in
 * onCreate, is reused by onNewIntent.
 */
package com.obnevio.wxapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import app.auth.ClickThrottle;
import app.ext.BroadcastKt;
import deeplink.DeepLinkHelper;
import logging2.Logger2;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.payment.PaymentManager;
import com.evernote.publicinterface.EvernoteLinks;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.obnevio.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.scheme.SchemeHandler;
import com.obnevio.share.bean.ShareBusBean;

import com.obnevio.rxbus.RxBus;

@Keep
public class WXEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {

    /**
     * The login branch of onResp casts to SendAuth.Resp only when the response type equals this
     * value.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享
    protected static final Logger2 LOGGER = Logger2.forClass(WXEntryActivity.class);
    private IWXAPI mWXAPI;

    /**
     * The context should be an Activity, since no FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWXAPI = WechatApiHolder.getApi();
        // The SDK parses the intent and calls back onReq or onResp on this handler.
        mWXAPI.handleIntent(getIntent(), this);

        // When the payment manager reports auto-renew, the activity closes right after
        // dispatching, with no transition animation.
        if (PaymentManager.getInstance(getAccount().getInfo()).isAutoRenew()) {
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        }
    }

    @Override
    @Keep
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent; mWXAPI is already set because
        // onCreate always precedes onNewIntent.
        setIntent(intent);
        mWXAPI.handleIntent(intent, this);
    }

    @Override
    @Keep
    public void onReq(BaseReq req) {
        // Only show-message requests carrying a ShowMessageFromWX.Req are handled; other request
        // types are ignored.
        if (req != null) {
            int type = req.getType();
            // A null message skips both branches below, leaving the activity open.
            if (type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && req instanceof ShowMessageFromWX.Req) {
                ShowMessageFromWX.Req wechatReq = (ShowMessageFromWX.Req) req;
                WXMediaMessage wxMsg = wechatReq.message;
                // The checks on messageExt run in order: deep link, papay marker, velvitra join
                // URL, then note link. If none matches, the activity stays open.
                if (wxMsg != null && !TextUtils.isEmpty(wxMsg.messageExt)) {
                    String extraData = wechatReq.message.messageExt;
                    // Deep links are checked first, so a string that is both a deep link and a
                    // join URL goes to the broker.
                    if (DeepLinkHelper.isDeepLinkSupported(extraData)) {
                        Logger2.logDebug("WXEntryActivity isSupportedDeepLink ");
                        launchURIBroker(extraData);
                    } else if (TextUtils.equals(extraData, "from=weixin_papay")) {
                        finish();
                    } else {
                        // create the shared scheme handler on first use
                        if (SchemeHandler.obtainInstance() == null) {
                            synchronized (SchemeHandler.class) {
                                SchemeHandler.obtainInstance();
                            }
                        }
                        if (SchemeHandler.obtainInstance().isVelvitraJoinUrl(extraData)) {
                            Logger2.logDebug("WXEntryActivity SchemeProxy isSupport ");
                            if (SchemeHandler.obtainInstance() == null) {
                                synchronized (SchemeHandler.class) {
                                    SchemeHandler.obtainInstance();
                                }
                            }
                            SchemeHandler.obtainInstance().openSchemeUrl(extraData);
                            finish();
                            // 笔记分享链接 开启应用内笔记逻辑
                        } else if (EvernoteLinks.isEvernoteNoteLinkingString(extraData)) {
                            Logger2.logDebug("WXEntryActivity isNoteLinkingUri");
                            launchURIBroker(extraData);
                        }
                    }
                } else if (wechatReq.message != null) {
                    Intent intent = new Intent();
                    intent.setClass(WXEntryActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    WXEntryActivity.this.startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    @Keep
    public void onResp(BaseResp resp) {
        // Responses are told apart by the transaction tag the sender set: the mini program tag,
        // the note share tag, or, when neither matches, the auth branch. A null or empty
        // transaction also falls to the auth branch.
        if (!StringUtils2.isEmpty(resp.transaction) && resp.transaction.equals("yxbj_wechat_mini_program_share_transaction")) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_cancel, Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_success, Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                // ERR_SENT_FAILED and any unknown code both show the failure toast.
                default:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_failed, Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (!StringUtils2.isEmpty(resp.transaction) && resp.transaction.equals("yxbj_wechat_share_transaction")) {
            int messageId;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    messageId = R.string.share_failed;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    messageId = R.string.share_cancel;
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    messageId = R.string.share_success;
                    // Only a successful note share is tracked, with two events.
                    Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Wechat_Share_Success", null);
                    Tracker.trackEvent("SPACE", "Member_from_Wechat", "", null);
                    break;
                default:
                    messageId = R.string.share_failed;
                    break;
            }
            ToastUtils.show(messageId);
        } else {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // An empty code tells subscribers that no auth code was obtained, covering
                    // denial, cancel and, below, any other error.
                    sendBroadcastAfterWechatVerify(""); // 用户拒绝授权 or 取消
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    switch (resp.getType()) {
                        case RETURN_MSG_TYPE_LOGIN:
                            // 用户同意
                            // 获取用户换取 access_token 的 code
                            sendBroadcastAfterWechatVerify(((SendAuth.Resp) resp).code); // 用户同意
                            break;
                        case RETURN_MSG_TYPE_SHARE:
                            // 分享逻辑
                            finish();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    sendBroadcastAfterWechatVerify("");
                    break;
            }
        }
        // Posted for every response, whatever branch ran; isShareSuccess is true only when the
        // code is ERR_OK and the type is the share type, so a successful login posts false.
        ShareBusBean shareBusBean = new ShareBusBean();
        shareBusBean.isShareSuccess = resp.errCode == BaseResp.ErrCode.ERR_OK && resp.getType() == RETURN_MSG_TYPE_SHARE;
        RxBus.getDefault().post(shareBusBean);

        // Every response closes the activity here, including branches that already called
        // finish().
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    /**
     * Opens url through URIBrokerActivity as a VIEW intent; parse or start failures are logged,
     * and the finally block closes this activity either way.
     */
    private void launchURIBroker(String url) {
        LOGGER.info("WXEntryActivity extraData=" + url, null);
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(this, URIBrokerActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            LOGGER.error("wx launch app error::" + e.getMessage(), null);
        } finally {
            finish();
        }
    }

    /**
     * 微信验证之后发送广播 ACTION_AFTER_GET_WECHAT_CODE 给订阅者
     *
     * @param wechatCode 微信code
     */
    private void sendBroadcastAfterWechatVerify(String wechatCode) {
        // Logs the time since ClickThrottle's primary timestamp, then resets that timestamp to now
        // before broadcasting.
        LOGGER.info("WXEntryActivity: sendBroadcast spentTime = " + (System.currentTimeMillis() - ClickThrottle.getPrimaryTimestamp()), null);
        ClickThrottle.setPrimaryTimestamp(System.currentTimeMillis());
        Intent intent = new Intent("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE");
        intent.putExtra("WECHAT_CODE", wechatCode);//将要发送的消息内容一并发送
        BroadcastKt.sendAppBroadcast(this, intent);
    }
}
