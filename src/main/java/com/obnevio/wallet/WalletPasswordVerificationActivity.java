/*
 * Collects a six-character trade passcode for one order and sends it, RSA-encrypted, to the
 * password verify endpoint. start launches the screen for a result, with the order number as an
 * extra. onCreate wires the input and asks WalletManager to load the RSA key, and onTextChanged
 * enables the confirm button only at six characters. onClick builds and sends the request and
 * hands the outcome to VerifyPasscodeCallback, while a tap on the error tips text opens
 * WalletSecurityVerificationActivity instead.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import httprequest.ApiRequest;
import com.evernote.share.ShareHelper;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.wallet.request.param.account.VerifyTradePasscodeRequest;
import device.DeviceInfo;

public class WalletPasswordVerificationActivity extends EvernoteFragmentActivity implements View.OnClickListener, TradeCodeInputView.TextChangeListener {
    /**
     * Order number taken from the ORDER_NUMBER extra and sent as orderNo in the verification
     * request.
     */
    String orderNumber;
    private TradeCodeInputView codeInput;
    TextView errorTips;
    private TextView btn;

    //region static methods

    public static void start(Activity context, int requestCode, String orderNumber) {
        Intent intent = new Intent(context, WalletPasswordVerificationActivity.class);
        intent.putExtra("ORDER_NUMBER", orderNumber);
        // Launched for a result. WalletPaymentActivity passes request code 1 and pays from the
        // balance when RESULT_OK comes back.
        context.startActivityForResult(intent, requestCode);
    }

    //endregion

    //region life cycle

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_password_verification_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codeInput = (TradeCodeInputView) findViewById(R.id.trade_code_input);
        codeInput.setPwdVisible(false);

        errorTips = findViewById(R.id.psw_error_tips);
        errorTips.setOnClickListener(this);

        codeInput.setTextChangeListener(this);
        btn = findViewById(R.id.opr_btn);
        btn.setOnClickListener(this);
        // Stays disabled until the input holds six characters.
        btn.setEnabled(false);

        Intent intent = getIntent();
        orderNumber = intent.getStringExtra("ORDER_NUMBER");
        // load rsa pub key
        WalletManager.getInstance().loadRsaKey();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.opr_btn) {

            // call api
            String pwd = codeInput.getText().toString();
            // Left empty if the account token can't be read; the request is still sent.
            String authToken = "";
            try {
                authToken = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
            } catch (Exception e) {
                LOGGER.error("Got Exception in doPost while building request", e);
            }

            VerifyTradePasscodeRequest payload = new VerifyTradePasscodeRequest();
            payload.orderNo = orderNumber;
            // The passcode is first passed through DisplayUtils.encode and then encrypted with
            // WalletManager's RSA key, which onCreate asked to load. Only the encrypted value goes
            // into the request body.
            payload.encryptedCurrentTradePasscode = WalletManager.getInstance().rsaEncrypt(DisplayUtils.encode(pwd));

            ApiRequest request = ShareHelper.createAuthRequest("auth", authToken);
            request.addHeader("User-Agent", DeviceInfo.getUserAgent());
            request.setJson(true);
            request.setBody(new Gson().toJson(payload, VerifyTradePasscodeRequest.class));

            String base = getAccount().getInfo().getServiceUrl();
            String url = base + "/third/wallet/accounts/v1/password/verify";
            request.setUrl(url);

            // VerifyPasscodeCallback receives this activity and handles the reply.
            request.execute(new VerifyPasscodeCallback(this));
        } else if (id == R.id.psw_error_tips) {
            WalletSecurityVerificationActivity.start(this);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Exactly six characters turns the button green and enables it. Any other length, shorter
        // or longer, greys it out and disables it again.
        if (s.length() == 6) {
            btn.setBackground(getDrawable(R.drawable.security_verify_green_bg));
            btn.setEnabled(true);
        } else {
            btn.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
            btn.setEnabled(false);
        }
    }

    //endregion
}
