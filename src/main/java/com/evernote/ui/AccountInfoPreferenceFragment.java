package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import com.evernote.ui.expungeuser.activity.ExpungeUserActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.wxapi.WechatLoginHelper;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import logging2.Logger2;

/**
 * The account page of the settings (header "Account info", also opened from the mine page and the
 * home header with ":android:show_fragment"): the account's WeChat and CTDID bindings (connect or
 * disconnect, through the dialogs of EvernotePreferenceActivity), renewal and account deletion.
 */
public class AccountInfoPreferenceFragment extends EvernotePreferenceFragment {

    public static final Logger2 LOGGER = Logger2.forClass(AccountInfoPreferenceFragment.class);

    /** Code of a binding refused because the WeChat or CTDID account is bound to another account. */
    private static final int BIND_BINDED_TO_ANOTHER_ACCOUNT = 423;

    /** Set while a WeChat login started here waits for its result (request 3001 of the activity). */
    protected boolean wechatRequestPending;

    private Preference wechatPreference;
    private Preference ctdidPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account_info_preferences);
        wechatPreference = findPreference("wechat_binding");
        ctdidPreference = findPreference("ctdid_binding");
        findPreference("renewal").setOnPreferenceClickListener(new RenewalPreferenceClickListener(this));
        findPreference("delete_account").setOnPreferenceClickListener(new AccountDeleteClickListener(this));
        refreshBindingStatus();
    }

    /**
     * Reads both bindings again and shows them; each preference then connects or disconnects. The
     * progress dialog (8) of a binding change is removed once the WeChat state is known.
     */
    public void refreshBindingStatus() {
        boolean ctdidBound = getAccount().getAccountInfo().isCtdidBound();
        ctdidPreference.setSummary(ctdidBound ? R.string.account_info_connected : R.string.account_info_not_connected);
        ctdidPreference.setOnPreferenceClickListener(new AccountInfoClickListener2(this, ctdidBound));

        String authToken = getAccount().getAccountInfo().getAuthToken();
        try {
            WechatLoginHelper.checkBindStatus(authToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showWechatStatus, error -> {
                        LOGGER.error("refreshBindingStatus - WeChat status check failed", error);
                        showWechatStatus(new JSONObject());
                    });
        } catch (Exception e) {
            LOGGER.error("refreshBindingStatus - WeChat status check failed", e);
            showWechatStatus(new JSONObject());
        }
    }

    /** Bound when the check answers 200 with the WeChat nickname, which is then shown. */
    private void showWechatStatus(JSONObject response) {
        if (activity == null) {
            return;
        }
        JSONObject content = response.optJSONObject("content");
        String nickName = content == null ? null : content.optString("nickName", null);
        boolean connected = response.optInt("code") == 200 && !TextUtils.isEmpty(nickName);
        if (connected) {
            wechatPreference.setSummary(nickName);
        } else {
            wechatPreference.setSummary(R.string.account_info_not_connected);
        }
        wechatPreference.setOnPreferenceClickListener(new WeChatConnectClickListener(this, connected));
        activity.removeDialog(8);
    }

    /**
     * Binds the WeChat login that just succeeded (request 3001) to this account: dialog 10 when that
     * WeChat account is bound to another account, 12 on any other failure.
     */
    public void startWechatBinding(WechatLoginHelper helper) {
        wechatRequestPending = false;
        helper.bindUser(getAccount().getAccountInfo().getAuthToken(), response -> {
            int code = response.optInt("code");
            if (code == 200) {
                refreshBindingStatus();
                return;
            }
            if (activity == null) {
                return;
            }
            activity.removeDialog(8);
            activity.showDialog(code == BIND_BINDED_TO_ANOTHER_ACCOUNT ? 10 : 12);
        });
    }

    /** True (with a toast) when there is no network, so a binding change cannot start. */
    protected boolean checkNetworkUnreachable() {
        if (DisplayUtils.isNetworkUnreachable(activity)) {
            ToastUtils.show(R.string.network_is_unreachable);
            return true;
        }
        return false;
    }

    /** Opens the account deletion screen. */
    static void startExpungeFlow(AccountInfoPreferenceFragment fragment) {
        fragment.startActivity(new Intent(fragment.activity, ExpungeUserActivity.class));
    }
}
