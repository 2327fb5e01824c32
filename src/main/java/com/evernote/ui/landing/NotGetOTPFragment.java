/*
 * Builds a cancelable dialog offering choices when a phone one-time code did not arrive: request
 * the code by voice, switch to email registration, or close. Each button gets a listener object
 * that is handed this fragment. The WeChat flag comes from setFromWechat before the dialog is
 * built, or from saved state after recreation. When it is set, the email registration button and
 * its description are hidden.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteDialogFragment;
import com.obnevio.R;

import logintip.LoginTipResult;

public class NotGetOTPFragment<T extends LoginTipResult> extends EvernoteDialogFragment {

    T callback;

    private boolean fromWechat;

    /**
     * Puts the mobile number in the fragment arguments under "MOBILE_KEY" so it survives
     * recreation along with the fragment.
     */
    public static NotGetOTPFragment newInstance(String mobile) {
        NotGetOTPFragment fragment = new NotGetOTPFragment();
        Bundle args = new Bundle();
        args.putString("MOBILE_KEY", mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        Bundle args = getArguments();
        args.getString("MOBILE_KEY");
        // The saved value replaces the field only when the key is present, so on first creation
        // the value given to setFromWechat stands.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_IS_FROM_WECHAT")) {
            fromWechat = savedInstanceState.getBoolean("EXTRA_IS_FROM_WECHAT");
        }

        BetterFragmentActivity c = activity;
        View view = LayoutInflater.from(c).inflate(R.layout.not_get_otp_dialog, null);
        view.findViewById(R.id.btn_get_voice_otp).setOnClickListener(new NotGetOtpVoiceListener(this));
        view.findViewById(R.id.btn_goto_email_reg).setOnClickListener(new NotGetOtpEmailListener(this));
        view.findViewById(R.id.btn_finish).setOnClickListener(new NotGetOtpDismissListener(this));
        if (fromWechat) {
            view.findViewById(R.id.not_get_otp_desc3).setVisibility(View.GONE);
            view.findViewById(R.id.btn_goto_email_reg).setVisibility(View.GONE);
        }

        // The themed wrapper styles the dialog; its cancelable state ends as isCancelable(), which
        // is true after the setCancelable(true) call at the top of this method.
        return new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.Theme_WithTitle_Main))
                .setView(view)
                .setCancelable(true)
                .setCancelable(isCancelable())
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saving the flag lets onCreateDialog restore it after recreation, so the email option
        // stays hidden.
        outState.putBoolean("EXTRA_IS_FROM_WECHAT", fromWechat);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    public void setCallback(T callback) {
        this.callback = callback;
    }

    /**
     * Must be called before onCreateDialog runs, since the flag is only read while the view is
     * built.
     */
    public void setFromWechat(boolean fromWechat) {
        this.fromWechat = fromWechat;
    }
}
