package com.evernote.help;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.obnevio.R;

/**
 * Help dialog that uses the text-only layout.
 */
public class TextOnlyHelpDialog extends HelpDialog {

    /**
     * Instantiates a new Text only help dialog.
     *
     * @param activity the activity
     * @param fragment the fragment
     */
    public TextOnlyHelpDialog(Activity activity, Fragment fragment) {
        super(activity, fragment);
    }

    /**
     * Instantiates a new Text only help dialog.
     *
     * @param activity         the activity
     * @param fragment         the fragment
     * @param conditionalCheck the conditional check
     */
    public TextOnlyHelpDialog(Activity activity, Fragment fragment, boolean conditionalCheck) {
        super(activity, fragment, conditionalCheck);
    }

    /**
     * Instantiates a new Text only help dialog.
     *
     * @param activity the activity
     * @param fragment the fragment
     * @param tutStep  the tut step
     */
    public TextOnlyHelpDialog(Activity activity, Fragment fragment, Tutorial.TutorialStep tutStep) {
        super(activity, fragment, tutStep);
    }

    /**
     * The constructors only pass through to HelpDialog; selecting the text-only layout is the one
     * behaviour this class adds.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.help_dialog_text_only;
    }
}
