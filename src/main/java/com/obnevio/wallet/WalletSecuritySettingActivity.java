/*
 * Shows the wallet's security settings: phone binding, trade passcode, WeChat binding and two-step
 * verification rows. onCreate fills the rows from WalletManager's cached account info when it
 * exists, and onResume then rewrites the phone row from the current account, so that row wins over
 * the cached values. The WeChat row is driven by the base class through the isWechatBound,
 * setWechatBindingText and getWechatBindingView hooks. Leaving the screen triggers a reload of
 * account info.
 */
package com.obnevio.wallet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.evernote.client.tracker.Tracker;
import com.obnevio.R;
import com.obnevio.login.LoginHelper;
import com.obnevio.wallet.request.reply.account.GetAccountInfoReply;

/**
 * @brief 钱包模块 - 安全设置
 **/
public class WalletSecuritySettingActivity extends WechatBindingBaseActivity implements View.OnClickListener {

    /**
     * Id shared by betterShowDialog and buildDialog for the two-step verification notice.
     */
    private static final int TWO_STEP_VERIFICATION_DIALOG = 6751;

    private TextView phoneBindingTitle;

    private TextView phoneBindingDesc;

    private TextView tradeCodeDesc;

    private TextView wechatBindingDesc;

    private TextView twoFactorDesc;

    @Override
    protected boolean isWechatBound() {
        // A missing cached reply counts as not bound.
        GetAccountInfoReply infoReply = WalletManager.getInstance().getAccountInfoReply();
        return infoReply != null && infoReply.account.bindWechat;
    }

    @Override
    protected void setWechatBindingText(String text) {
        wechatBindingDesc.setText(text);
    }

    @Override
    protected View getWechatBindingView() {
        return findViewById(R.id.wechat_binding);
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case TWO_STEP_VERIFICATION_DIALOG:
                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.two_step_verification_title)
                        .setMessage(R.string.two_step_verification_content)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        }
        return super.buildDialog(id);
    }

    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.phone_binding:
                startActivity(LoginHelper.buildPhoneNumberIntent(this, "wallet_security_setting_page"));
                Tracker.trackEvent("security_set", "phone_no", "click", null);
                break;
            case R.id.trade_code:
                // Setting a trade passcode requires a phone number on the account; without one a
                // toast is shown and the phone entry screen opened instead.
                if (TextUtils.isEmpty(getAccount().info().getPhoneNumber())) {
                    ToastUtils.makeText(R.string.plz_verify_phone_number, Toast.LENGTH_LONG).show();
                    startActivity(LoginHelper.buildPhoneNumberIntent(this, "wallet_security_setting_page"));
                } else {
                    WalletSecurityVerificationActivity.start(this);
                }
                Tracker.trackEvent("security_set", "payment_psw", "click", null);
                break;
            case R.id.two_factor:
                betterShowDialog(TWO_STEP_VERIFICATION_DIALOG);
                Tracker.trackEvent("security_set", "2_step_verify", "click", null);
                break;
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_security_setting_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneBindingTitle = findViewById(R.id.phone_binding_title);
        phoneBindingDesc = findViewById(R.id.phone_binding_desc);
        tradeCodeDesc = findViewById(R.id.trade_code_desc);
        wechatBindingDesc = findViewById(R.id.wechat_binding_desc);
        twoFactorDesc = findViewById(R.id.two_factor_desc);

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.phone_binding).setOnClickListener(this);
        findViewById(R.id.trade_code).setOnClickListener(this);
        findViewById(R.id.two_factor).setOnClickListener(this);

        // Without cached account info the rows keep the layout's default texts until onResume
        // updates the phone row.
        GetAccountInfoReply infoReply = WalletManager.getInstance().getAccountInfoReply();
        if (infoReply != null) {
            if (infoReply.account.bindCellPhone) {
                phoneBindingTitle.setText(String.valueOf(infoReply.account.cellPhone));
            }
            phoneBindingDesc.setText(getString(infoReply.account.bindCellPhone ? R.string.change : R.string.verify_now));
            tradeCodeDesc.setText(getString(infoReply.account.bindTradePasscode ? R.string.reset : R.string.safety_security_go_now));
            // A bound WeChat account shows its nickname instead of a prompt.
            wechatBindingDesc.setText(infoReply.account.bindWechat ? infoReply.account.wechatNickName : getString(R.string.verify_now));
            twoFactorDesc.setText(getString(infoReply.account.enable2Step ? R.string.state_on : R.string.turn_on));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Account info is reloaded each time this screen is destroyed.
        WalletManager.getInstance().loadAccountInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on each return, such as from the phone entry screen, so the
        // phone row follows the account's current number rather than the cached reply.
        if (TextUtils.isEmpty(getAccount().info().getPhoneNumber())) {
            phoneBindingTitle.setText(R.string.verify_phone_number);
        } else {
            phoneBindingTitle.setText(getAccount().info().getPhoneNumber());
        }
        phoneBindingDesc.setText(getString(!TextUtils.isEmpty(getAccount().info().getPhoneNumber()) ? R.string.change : R.string.verify_now));

    }
}
