package com.obnevio.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.wallet.request.param.account.SetTradePasscodeRequest;

import app.net.callback.ResponseHandler;
import device.DeviceInfo;
import httprequest.ApiRequest;
import interceptor.AppEventBusHolder;

/**
 * Sets or resets the six-digit trade passcode after the SMS check. The passcode is entered twice;
 * when both entries match it is sent RSA-encrypted together with the sign that
 * WalletSecurityVerificationActivity received.
 */
public class WalletTradeCodeActivity extends EvernoteFragmentActivity implements View.OnClickListener, TradeCodeInputView.TextChangeListener {

    private static final int CODE_LENGTH = 6;

    private String sign;
    private TradeCodeInputView codeInput;
    private TextView titleTips;
    private TextView errorTips;
    private TextView btn;
    /** The first entry, kept while the user repeats it; null during the first entry. */
    private String firstEntry;

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_trade_code_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sign = getIntent().getStringExtra("sign");

        titleTips = findViewById(R.id.trade_code_tips);
        errorTips = findViewById(R.id.trade_code_error_tips);
        codeInput = (TradeCodeInputView) findViewById(R.id.trade_code_input);
        codeInput.setPwdVisible(false);
        codeInput.setTextChangeListener(this);
        btn = findViewById(R.id.opr_btn);
        btn.setOnClickListener(this);
        btn.setEnabled(false);
        findViewById(R.id.back_button).setOnClickListener(this);

        titleTips.setText(R.string.wallet_trade_code_enter_new);
        errorTips.setVisibility(View.GONE);
        WalletManager.getInstance().loadRsaKey();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            onBackPressed();
        } else if (id == R.id.opr_btn) {
            String code = codeInput.getText().toString();
            if (firstEntry == null) {
                // First entry done: ask for it again.
                firstEntry = code;
                codeInput.setText("");
                titleTips.setText(R.string.wallet_trade_code_enter_again);
            } else if (!firstEntry.equals(code)) {
                // The entries differ: start over from the first entry.
                firstEntry = null;
                codeInput.setText("");
                titleTips.setText(R.string.wallet_trade_code_enter_new);
                errorTips.setText(R.string.wallet_trade_code_mismatch);
                errorTips.setVisibility(View.VISIBLE);
            } else {
                submit(code);
            }
        }
    }

    private void submit(String code) {
        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception while reading the auth token", e);
        }
        SetTradePasscodeRequest payload = new SetTradePasscodeRequest();
        payload.sign = sign;
        payload.encryptedNewTradePasscode = WalletManager.getInstance().rsaEncrypt(DisplayUtils.encode(code));

        ApiRequest request = AppEventBusHolder.getInstance().post();
        request.addHeader("auth-token", authToken);
        request.addHeader("User-Agent", DeviceInfo.getUserAgent());
        request.json(true);
        request.body(new Gson().toJson(payload, SetTradePasscodeRequest.class));
        request.url(getAccount().info().getServiceUrl() + "/third/wallet/accounts/v1/password/set");
        btn.setEnabled(false);
        request.execute(new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String body) {
                // The sign is spent: the next change needs a new SMS check.
                WalletSecurityVerificationActivity.lastSign = null;
                WalletManager.getInstance().loadAccountInfo();
                WalletManager.getInstance().loadPasscodeSetting();
                ToastUtils.show(R.string.wallet_trade_code_set_success);
                finish();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                btn.setEnabled(true);
                errorTips.setText(R.string.wallet_trade_code_set_failed);
                errorTips.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // As on the passcode check, the button looks clickable only at exactly six characters.
        if (s.length() == CODE_LENGTH) {
            btn.setBackground(getDrawable(R.drawable.security_verify_green_bg));
            btn.setEnabled(true);
            errorTips.setVisibility(View.GONE);
        } else {
            btn.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
            btn.setEnabled(false);
        }
    }
}
