package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.wallet.request.param.account.VerifySmsConfirmationCodeRequest;
import com.obnevio.wallet.request.reply.account.GetAccountInfoReply;

import app.net.callback.ResponseHandler;
import device.DeviceInfo;
import httprequest.ApiRequest;
import interceptor.AppEventBusHolder;

/**
 * Verifies the bound phone with an SMS code before the trade passcode is set or reset. The code is
 * sent on request (SmsCountdownTimer blocks a new request for a minute) and checked by the server;
 * SmsVerifyCallback keeps the returned sign and opens WalletTradeCodeActivity with it.
 */
public class WalletSecurityVerificationActivity extends EvernoteFragmentActivity implements View.OnClickListener {

    /** How long a sign from the last SMS check is accepted without a new check. */
    static final long SIGN_VALID_MILLIS = 5 * 60 * 1000L;

    private static final long RESEND_WAIT_MILLIS = 60 * 1000L;

    static String lastSign;
    static long lastSignTime;

    TextView retrieveButton;
    View errorView;
    private EditText codeInput;
    private TextView nextButton;
    private SmsCountdownTimer countdownTimer;

    /**
     * Opens the SMS check, or the trade code screen directly while the last sign is still valid.
     */
    public static void start(Context context) {
        if (!TextUtils.isEmpty(lastSign) && System.currentTimeMillis() - lastSignTime < SIGN_VALID_MILLIS) {
            Intent intent = new Intent(context, WalletTradeCodeActivity.class);
            intent.putExtra("sign", lastSign);
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(context, WalletSecurityVerificationActivity.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_security_verification_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView phoneTips = findViewById(R.id.sms_phone_tips);
        codeInput = findViewById(R.id.sms_code_input);
        retrieveButton = findViewById(R.id.sms_retrieve_btn);
        errorView = findViewById(R.id.sms_error_tips);
        nextButton = findViewById(R.id.sms_next_btn);

        findViewById(R.id.back_button).setOnClickListener(this);
        retrieveButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        errorView.setVisibility(View.GONE);

        String phone = getAccount().info().getPhoneNumber();
        GetAccountInfoReply infoReply = WalletManager.getInstance().getAccountInfoReply();
        if (TextUtils.isEmpty(phone) && infoReply != null && infoReply.account != null) {
            phone = infoReply.account.cellPhone;
        }
        phoneTips.setText(getString(R.string.wallet_sms_code_sent_to, phone == null ? "" : phone));

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nextButton.setEnabled(s.toString().trim().length() > 0);
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The trade code screen encrypts with the wallet's RSA key; it is fetched ahead.
        WalletManager.getInstance().loadRsaKey();
    }

    @Override
    protected void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            onBackPressed();
        } else if (id == R.id.sms_retrieve_btn) {
            requestCode();
        } else if (id == R.id.sms_next_btn) {
            verifyCode(codeInput.getText().toString().trim());
        }
    }

    private ApiRequest newRequest(boolean post) {
        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception while reading the auth token", e);
        }
        ApiRequest request = post ? AppEventBusHolder.getInstance().post() : AppEventBusHolder.getInstance().get();
        request.addHeader("auth-token", authToken);
        request.addHeader("User-Agent", DeviceInfo.getUserAgent());
        return request;
    }

    /** Asks the server to send a code to the bound phone and blocks the button until it may resend. */
    private void requestCode() {
        retrieveButton.setEnabled(false);
        retrieveButton.setTextColor(Color.parseColor("#999999"));
        countdownTimer = new SmsCountdownTimer(this, RESEND_WAIT_MILLIS, 1000);
        countdownTimer.start();

        ApiRequest request = newRequest(true);
        request.url(getAccount().info().getServiceUrl() + "/third/wallet/accounts/v1/sms/send");
        request.execute(new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String body) {
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // Reported on the main thread: the button is freed at once for another try.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer.onFinish();
                }
                ToastUtils.show(R.string.wallet_sms_send_failed);
            }
        });
    }

    private void verifyCode(String code) {
        VerifySmsConfirmationCodeRequest payload = new VerifySmsConfirmationCodeRequest();
        payload.confirmationCode = code;
        ApiRequest request = newRequest(true);
        request.json(true);
        request.body(new Gson().toJson(payload, VerifySmsConfirmationCodeRequest.class));
        request.url(getAccount().info().getServiceUrl() + "/third/wallet/accounts/v1/sms/verify");
        request.execute(new SmsVerifyCallback(this));
    }
}
