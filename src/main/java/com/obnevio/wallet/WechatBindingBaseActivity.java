package com.obnevio.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.wxapi.ApiProvider;
import com.obnevio.wxapi.WeChatSession;
import com.obnevio.wxapi.WechatAuthCallback;
import com.obnevio.wxapi.WechatLoginHelper;

import org.json.JSONObject;

import logging2.Logger2;

/**
 * A screen with a WeChat binding row (the wallet's security settings): a tap on the row, while no WeChat account is
 * bound, asks WeChat for an auth code (WXEntryActivity broadcasts it), verifies it and binds that WeChat account to
 * the signed-in account (WechatBindCallback). Dialog 8 shows the progress, dialog 11 that the WeChat account is
 * bound to another account; once done the binding is read again and shown in the row.
 */
public abstract class WechatBindingBaseActivity extends EvernoteFragmentActivity implements WeChatSession {

    protected static final Logger2 LOGGER = Logger2.forClass(WechatBindingBaseActivity.class);

    private static final String ACTION_AFTER_GET_WECHAT_CODE = "com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE";
    private static final int DIALOG_BIND_PROGRESS = 8;
    private static final int DIALOG_BOUND_TO_ANOTHER_ACCOUNT = 11;

    private WechatLoginHelper wechatLoginHelper;
    private boolean codeReceiverRegistered;

    private final BroadcastReceiver codeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onWechatCodeReturned(intent.getStringExtra("WECHAT_CODE"));
        }
    };

    /** Whether a WeChat account is bound to this account already. */
    protected abstract boolean isWechatBound();

    /** Shows the binding state (the WeChat nickname, or the offer to bind) in the row. */
    protected abstract void setWechatBindingText(String text);

    /** The row that starts the binding. */
    protected abstract View getWechatBindingView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View bindingView = getWechatBindingView();
        if (bindingView != null) {
            bindingView.setOnClickListener(v -> startWechatBinding());
        }
    }

    /** Asks WeChat for an auth code, unless a WeChat account is bound already or there is no network. */
    protected void startWechatBinding() {
        if (isWechatBound()) {
            return;
        }
        if (DisplayUtils.isNetworkUnreachable(this)) {
            ToastUtils.show(R.string.network_is_unreachable);
            return;
        }
        if (!codeReceiverRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(codeReceiver, new IntentFilter(ACTION_AFTER_GET_WECHAT_CODE),
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(codeReceiver, new IntentFilter(ACTION_AFTER_GET_WECHAT_CODE),
                        "com.obnevio.android.permission.APP_EVENT", null);
            }
            codeReceiverRegistered = true;
        }
        showDialog(DIALOG_BIND_PROGRESS);
        wechatLoginHelper = new WechatLoginHelper(null);
        // The activity itself reaches WeChat (a subclass's getContext() may answer for another host).
        final Context context = this;
        final WeChatSession session = new WeChatSession() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void hideProgress() {
                WechatBindingBaseActivity.this.hideProgress();
            }
        };
        wechatLoginHelper.handleLoginNormal(new ApiProvider() {
            @Override
            public WeChatSession getProvider() {
                return session;
            }
        });
    }

    /** WeChat answered: an empty code means the user refused or cancelled. */
    protected void onWechatCodeReturned(String code) {
        if (TextUtils.isEmpty(code) || wechatLoginHelper == null) {
            removeDialog(DIALOG_BIND_PROGRESS);
            return;
        }
        showDialog(DIALOG_BIND_PROGRESS);
        final WechatLoginHelper helper = wechatLoginHelper;
        final Context context = this;
        helper.verifyAuthCode(new WechatAuthCallback() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onSuccess(JSONObject result) {
                bind(helper);
            }

            @Override
            public void onUnbound() {
                bind(helper);
            }

            @Override
            public void onError(String error) {
                removeDialog(DIALOG_BIND_PROGRESS);
                if (TextUtils.isEmpty(error)) {
                    ToastUtils.show(R.string.wechat_bind_error);
                } else {
                    ToastUtils.show(error);
                }
            }
        }, code);
    }

    private void bind(WechatLoginHelper helper) {
        helper.bindUser(getAccount().getAccountInfo().getAuthToken(), new WechatBindCallback(this));
    }

    /** After a binding attempt (whatever its outcome): reads the binding again and shows it. */
    protected void onBindComplete() {
        WalletManager.getInstance().loadAccountInfo();
        try {
            WechatLoginHelper.checkBindStatus(getAccount().getAccountInfo().getAuthToken())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::showBindStatus, error -> {
                        LOGGER.error("onBindComplete - WeChat status check failed", error);
                        showBindStatus(new JSONObject());
                    });
        } catch (Exception e) {
            LOGGER.error("onBindComplete - WeChat status check failed", e);
            showBindStatus(new JSONObject());
        }
    }

    /** Bound when the check answers 200 with the WeChat nickname, which is then shown. */
    private void showBindStatus(JSONObject response) {
        if (isFinishing()) {
            return;
        }
        JSONObject content = response.optJSONObject("content");
        String nickName = content == null ? null : content.optString("nickName", null);
        boolean bound = response.optInt("code") == 200 && !TextUtils.isEmpty(nickName);
        setWechatBindingText(bound ? nickName : getString(R.string.verify_now));
        removeDialog(DIALOG_BIND_PROGRESS);
    }

    @Override
    public void hideProgress() {
        removeDialog(DIALOG_BIND_PROGRESS);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_BIND_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.wechat_bind_progress_message));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                return progressDialog;
            case DIALOG_BOUND_TO_ANOTHER_ACCOUNT:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_user_aready_binded_preference)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_BOUND_TO_ANOTHER_ACCOUNT);
                            }
                        })
                        .create();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        if (codeReceiverRegistered) {
            unregisterReceiver(codeReceiver);
            codeReceiverRegistered = false;
        }
        super.onDestroy();
    }
}
