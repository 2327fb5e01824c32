/*
 * Shows an access-granted dialog whose OK button notifies an OkListener. Two flags shape the text.
 * When loggedIn is false the sign-in explanation is hidden, and trialMode swaps in trial wording
 * through updateTrialViews. Both flags survive recreation through the saved-instance bundle. The
 * trial length comes from the "pdf_free_trial_time" argument.
 */
package com.evernote.ui.markup.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.ui.markup.dialogs.ListenerDialogFragment;
import com.obnevio.R;

public class PDFAccessGrantedDialogFragment extends ListenerDialogFragment<PDFAccessGrantedDialogFragment.OkListener> implements View.OnClickListener {
    private TextView accessExplanationView;
    private boolean loggedIn;
    private TextView signInExplanationView;
    private TextView titleView;
    private boolean trialMode;
    /**
     * Days shown in the trial explanation, 3 unless the argument overrides it.
     */
    private int trialDays = 3;

    public interface OkListener {
        void onOkClicked();
    }

    /**
     * Needs the views from onCreateView. It makes the sign-in explanation visible even when
     * loggedIn is false, because it runs after the hide step in onCreateView.
     */
    private void updateTrialViews() {
        this.accessExplanationView.setText(getString(R.string.trial_length_explanation, Integer.valueOf(this.trialDays)));
        this.signInExplanationView.setText(getString(R.string.evernote_premium_users_get_full_access));
        this.signInExplanationView.setVisibility(0);
        this.titleView.setText(R.string.premium_feature_preview);
    }

    @Override
    public void onClick(View view) {
        // The listener comes from ListenerDialogFragment, and a tap with none set does nothing.
        if (this.listener != null) {
            this.listener.onOkClicked();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 1 is DialogFragment.STYLE_NO_TITLE, so the dialog has no title bar.
        setStyle(1, R.style.Theme_Sherlock_Light_Dialog_NoBackground);
        if (getArguments() != null && getArguments().containsKey("pdf_free_trial_time")) {
            this.trialDays = getArguments().getInt("pdf_free_trial_time");
        }
        // Flags are restored only on recreation, so a fresh instance starts with both false.
        if (bundle != null) {
            this.loggedIn = bundle.getBoolean("loggedInKey", false);
            this.trialMode = bundle.getBoolean("trialMode", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_dialog_pdf_access_granted, viewGroup, false);
        this.signInExplanationView = (TextView) inflate.findViewById(R.id.sign_in_explanation);
        this.accessExplanationView = (TextView) inflate.findViewById(R.id.access_explanation);
        this.titleView = (TextView) inflate.findViewById(R.id.title);
        if (!this.loggedIn) {
            this.signInExplanationView.setVisibility(8);
        }
        if (this.trialMode) {
            updateTrialViews();
        }
        inflate.findViewById(R.id.ok).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("loggedInKey", this.loggedIn);
        bundle.putBoolean("trialMode", this.trialMode);
    }

    /**
     * May be called before the view exists. titleView marks whether the views are ready; if they
     * are not, onCreateView applies the flag later.
     */
    public void enableTrialMode() {
        this.trialMode = true;
        if (this.titleView != null) {
            updateTrialViews();
        }
    }
}
