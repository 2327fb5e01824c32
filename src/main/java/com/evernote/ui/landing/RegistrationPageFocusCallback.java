/*
 * Second stage of the registration handoff. It prefills the chosen registration form with the
 * identity typed on the landing fragment, then moves focus into the form. Finally it clears the
 * StateFragment's listener so it runs only once. WeChat mode works on inner slot 5; otherwise the
 * standard form at slot 0 is used.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class RegistrationPageFocusCallback implements EvernoteFragmentPagerAdapter.PageChangeListener {
    final RegistrationPageCallback callback;

    RegistrationPageFocusCallback(RegistrationPageCallback registrationPageCallback) {
        this.callback = registrationPageCallback;
    }

    @Override
    public void onItemInstantiated(int i, Fragment fragment) {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onPageReady() {
        if (this.callback.fromWechat) {
            RegistrationFragmentFromWechat regFrg = (RegistrationFragmentFromWechat) this.callback.landing.getStateFragment().getFragment(5);
            String str = this.callback.landing.getBobLandingFragment().getEnteredIdentity();
            // If the form's view is not built yet, emailEdit is null. The identity then goes into
            // the fragment's arguments under EXTRA_PREFILL_USERNAME instead of into the field.
            if (regFrg.emailEdit != null) {
                regFrg.emailEdit.setText(str);
            } else {
                Bundle bundle1 = new Bundle();
                bundle1.putString("EXTRA_PREFILL_USERNAME", str);
                regFrg.setArguments(bundle1);
            }
            // The WeChat form puts focus on its email field.
            TextView textView = regFrg.emailEdit;
            if (textView != null) {
                textView.requestFocus();
            }
        } else {
            RegistrationFragment regFrg = this.callback.landing.getRegistrationFragment();
            String str = this.callback.landing.getBobLandingFragment().getEnteredIdentity();
            // Same prefill rule as the WeChat branch: fill the field if it exists, otherwise pass
            // the identity through arguments.
            if (regFrg.emailEdit != null) {
                regFrg.emailEdit.setText(str);
            } else {
                Bundle bundle2 = new Bundle();
                bundle2.putString("EXTRA_PREFILL_USERNAME", str);
                regFrg.setArguments(bundle2);
            }
            // The standard form already has its email filled in, so focus goes to the password
            // field.
            EditText editText = regFrg.passwordEdit;
            if (editText != null) {
                editText.requestFocus();
            }
        }
        this.callback.landing.getStateFragment().setPageListener(null);
    }
}
