/*
 * Asks the signed-in user to confirm a login authorization from a scanned QR code. onCreate shows
 * the current account's username partly masked and highlighted. onLoginClick, given the activity,
 * sends the intent's scanned result to LoginAuthorizeHelper and arms a 10-second timeout.
 * handleAuthorizeSuccess and handleAuthorizeFailed finish the screen, the success path also
 * cancelling the timeout, and onDestroy drops any timeout still pending.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.task.ui.fragment.CommonClickListener;
import com.evernote.task.ui.fragment.DelegatingViewClickListener;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.scan.LoginAuthorizeHelper;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.base.BaseActivity;

import logging2.Logger2;

public class LoginAuthorizeActivity extends BaseActivity {

    private TextView confirmText;

    private ProgressBar progressBar;

    /**
     * Created with the looper of the thread constructing the activity; it runs timeoutRunnable.
     */
    private final Handler handler = new Handler();

    /**
     * Captured at construction and used in the QR log lines of the static handlers.
     */
    private final String logTag = getClass().getSimpleName();

    public static final int defaultFlags = 0;

    @NonNull
    public String getLogTag() {
        return getClass().getSimpleName();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_login_authorize);
        findViewById(R.id.iv_close).setOnClickListener(new DelegatingViewClickListener(this, 1));
        findViewById(R.id.tv_cancel)
                .setOnClickListener(new CommonClickListener(this, 1));
        confirmText = findViewById(R.id.tv_confirm);
        progressBar = findViewById(R.id.pb_progress);
        confirmText.setOnClickListener(new LandingNavClickListener(this, 0));
        TextView loginInfoTextView = findViewById(R.id.tv_login_info);
        String loginName = AccountUtils.accountManager().getCurrentAccount().getAccountInfo().getUsername();
        // Mask the login name, keeping only its first and last characters
        StringBuilder sb = new StringBuilder();
        // Examples: an empty name becomes a single space, "a" becomes "***a", and "alice" becomes
        // "al***ce". A one-character name needs its own branch because substring(0, 2) would throw
        // on it.
        if (TextUtils.isEmpty(loginName)) {
            sb.append(" ");
        } else if (loginName.length() == 1) {
            sb.append("***").append(loginName);
        } else {
            sb.append(loginName.substring(0, 2))
                    .append("***")
                    .append(loginName.substring(loginName.length() - 2));
        }
        String tmpLoginName = sb.toString();
        String loginInfo = getResources().getString(R.string.format_login_info, tmpLoginName);
        SpannableStringBuilder ssb = new SpannableStringBuilder(loginInfo);
        // The masked name is located in the formatted text, so the colour span covers exactly its
        // characters.
        int start = loginInfo.indexOf(tmpLoginName);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_scan_login_name));
        ssb.setSpan(colorSpan, start,start + tmpLoginName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps any text the view already holds from the layout.
        loginInfoTextView.append(ssb);
    }

    public static void onLoginClick(LoginAuthorizeActivity loginAuthorizeActivity, View view) {
        AccountUtils.tracker().trackEvent("account_login", "qr_code_authorize", "click_login");
        // When offline it shows only a toast, so the confirm button stays visible for a retry.
        if (DisplayUtils.isNetworkUnreachable(loginAuthorizeActivity)) {
            ToastUtils.show(R.string.comment_offline_error);
            return;
        }
        loginAuthorizeActivity.progressBar.setVisibility(View.VISIBLE);
        loginAuthorizeActivity.confirmText.setVisibility(View.GONE);
        // The 10,000 ms timeout is armed before the request, so a quick reply can still cancel it.
        loginAuthorizeActivity.handler.postDelayed(loginAuthorizeActivity.timeoutRunnable, 10000L);
        String result_scan = loginAuthorizeActivity.getIntent().getStringExtra("result_scan");
        LoginAuthorizeHelper.Companion
                .getInstance()
                .requestLoginAuthorize(
                        loginAuthorizeActivity.getApplicationContext(),
                        result_scan,
                        new LoginAuthorizeInvoker(loginAuthorizeActivity),
                        new LoginAuthorizeInvoker2(loginAuthorizeActivity));

    }

    // Fails the login when no answer arrived in time
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing itself clears any other queued copy of this runnable before the activity
            // finishes.
            handler.removeCallbacks(this);
            ToastUtils.show(R.string.txt_login_confirm_failed);
            LoginAuthorizeActivity.this.finish();
        }
    };

    public static kotlin.Unit handleAuthorizeSuccess(LoginAuthorizeActivity tmp){
        Logger2.logInfo("QRCODE_LOG:" + tmp.logTag + ", handleAuthorizeSuccess");
        // Cancelled first, so the timeout cannot finish the screen with a failure toast after
        // success.
        tmp.handler.removeCallbacks(tmp.timeoutRunnable);
        LoginAuthorizeHelper.Companion
                .getInstance()
                .sendScanState(tmp, 4);
        AccountUtils.tracker().trackEvent("account_login", "qr_code_authorize", "login_success");
        tmp.finish();
        return null;
    }

    public static kotlin.Unit handleAuthorizeFailed(LoginAuthorizeActivity tmp) {
        Logger2.logInfo("QRCODE_LOG:" + tmp.logTag + ", handleAuthorizeFailed");
        AccountUtils.tracker().trackEvent("account_login", "qr_code_authorize", "login_fail");
        tmp.finish();
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a still-pending timeout, including after the failure handler, which finishes
        // without cancelling it.
        handler.removeCallbacks(timeoutRunnable);
    }
}
