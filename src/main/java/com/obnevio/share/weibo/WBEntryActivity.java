/*
 * Shares a ShareInfo to Weibo as a text message. invoke passes the ShareInfo in an extra, and
 * onCreate reads it, registers the Weibo API and sends the message at once. The SDK's reply comes
 * back through onActivityResult or onNewIntent, which pass the intent to doResultIntent; the SDK
 * then calls onComplete, onCancel or onError on this activity. Success is posted on RxBus, and
 * every return path finishes with no transition animation.
 */
package com.obnevio.share.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ToastUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.obnevio.R;
import com.obnevio.share.bean.ShareBusBean;

import com.obnevio.rxbus.RxBus;
import app.component.ComponentResolver;
import logging2.Logger2;

@Keep
public class WBEntryActivity extends EvernoteFragmentActivity implements WbShareCallback {

    private static final String APP_KEY = "";
    private static final String BUNDLE_KEY_MSG_TYPE = "bundle_key_msg_type";
    private static final String REDIRECT_URL = "https://weibo.notes.example/wb/authCallback.action";
    protected static final Logger2 LOGGER = Logger2.forClass(WBEntryActivity.class);
    /**
     * Created in onCreate only after the ShareInfo check passes; onActivityResult and onNewIntent
     * call it and so depend on onCreate having got that far.
     */
    public IWBAPI shareHandler;
    private ShareInfo mShareInfo;

    public static void invoke(final Context context, ShareInfo shareInfo) {
        // A null ShareInfo is ignored and no activity is started.
        if (shareInfo == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, WBEntryActivity.class);
        intent.putExtra("shareInfo", shareInfo);
        context.startActivity(intent);
    }

    /**
     * Chooses the text in this order: a non-empty weiboDescription plus targetUrl; otherwise the
     * template string for template shares, or the regular string plus a download notice. In each
     * of the last two, the formatted title comes first and targetUrl follows.
     */
    private void share() {
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        PluralFormatter pluralFormatter = ComponentResolver.INSTANCE.getFromContext(Evernote.getAppContext(), PluralFormatterProvider.class)
                .getFormatter();
        if (TextUtils.isEmpty(mShareInfo.weiboDescription)) {
            if (mShareInfo.isTemplateShare) {
                textObject.text = pluralFormatter.format(R.string.share_template_weibo_content,"", mShareInfo.title)
                        + mShareInfo.targetUrl;
            } else {
                textObject.text = pluralFormatter.format(R.string.share_weibo_content, "", mShareInfo.title)
                        + mShareInfo.targetUrl
                        + " (立刻下载APP：https://a.app.qq.com/o/simple.jsp?pkgname=com.obnevio)";
            }
        } else {
            textObject.text = mShareInfo.weiboDescription + mShareInfo.targetUrl;
        }

        // actionUrl is always targetUrl, whichever text was chosen.
        textObject.actionUrl = mShareInfo.targetUrl;
        weiboMultiMessage.textObject = textObject;

        shareHandler.shareMessage(this, weiboMultiMessage, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // doResultIntent lets the SDK call onComplete, onCancel or onError before the activity
        // closes.
        shareHandler.doResultIntent(data, this);
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    public void onCancel() {
        // Only shows a toast; closing is left to onActivityResult or onNewIntent, which delivered
        // this result.
        ToastUtils.show(R.string.share_cancel);
    }

    @Override
    public void onComplete() {
        ShareBusBean shareBusBean = new ShareBusBean();
        // The success flag is posted as a ShareBusBean so RxBus subscribers learn the share
        // completed.
        shareBusBean.isShareSuccess = true;
        RxBus.getDefault().post(shareBusBean);
        ToastUtils.show(R.string.share_success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareInfo = (ShareInfo) getIntent().getSerializableExtra("shareInfo");
        // Without a ShareInfo the activity closes before the Weibo API is created.
        if (mShareInfo == null) {
            finish();
            return;
        }
        shareHandler = WBAPIFactory.createWBAPI(this);
        // Registration happens before share() so the message is sent through a registered API
        // instance.
        shareHandler.registerApp(this, new AuthInfo(Evernote.getAppContext(), APP_KEY, REDIRECT_URL, ""));
        share();
    }

    @Override
    public void onError(UiError uiError) {
        ToastUtils.show(R.string.share_failed);
        // Unlike onCancel, an error closes the activity here as well.
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    @Keep
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the one that first
        // started the activity.
        setIntent(intent);
        shareHandler.doResultIntent(intent, this);
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
