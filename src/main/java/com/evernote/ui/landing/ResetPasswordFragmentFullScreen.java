/*
 * Full-screen variant of the reset fragment that supplies its own layout with one toolbar per
 * stage. Each toolbar's navigation steps back: from the input stage it dismisses, and from the
 * verify or final stage it returns to the input stage.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.evernote.util.StatusBarUtils;
import com.obnevio.R;

public class ResetPasswordFragmentFullScreen extends ResetPasswordFragment {
    Toolbar inputToolbar;
    Toolbar verifyToolbar;
    Toolbar finalToolbar;
    @Override
    protected boolean isFullScreen() {
        return true;
    }
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Setting rootView first makes the base method skip its inflation and find the stage views
        // inside this layout.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_forgot_password, container, false);
        rootView = (ViewGroup) super.createContentView(inflater, container, savedState);
        inputToolbar = rootView.findViewById(R.id.input_toolbar);
        verifyToolbar = rootView.findViewById(R.id.verify_toolbar);
        finalToolbar = rootView.findViewById(R.id.final_toolbar);
        setupToolbar(inputToolbar);
        setupToolbar(verifyToolbar);
        setupToolbar(finalToolbar);
        return rootView;
    }

    private void setupToolbar(Toolbar toolbar) {
        // The handler reads currentTag at click time, so the same toolbar behaves according to the
        // stage then showing.
        StatusBarUtils.setupToolbar(activity, toolbar, "", view -> {
            switch (currentTag) {
                case "RESET_FRAGMENT_TAG":
                    dismissAllowingStateLoss();
                    break;
                case "MOBILE_RESET_VERIFY_TAG":
                    showStage("RESET_FRAGMENT_TAG");
                    currentTag = "RESET_FRAGMENT_TAG";
                    break;
                case "MOBILE_RESET_FINAL_TAG":
                    showStage("RESET_FRAGMENT_TAG");
                    break;
            }
        });
    }
}
