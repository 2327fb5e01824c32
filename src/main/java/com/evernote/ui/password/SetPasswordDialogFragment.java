/*
 * Builds and shows a set-password prompt. A static builder inflates set_password_dialog, loads an
 * SVG illustration, and picks the title, body and button labels from an integer mode.
 * onCreateDialog reads that mode from the fragment arguments and creates the dialog from the
 * builder. Both buttons share one listener that either hands the click to handleClick or falls
 * back to this class's onClick, which launches UserSetupActivity for a result with request code
 * 100 on the positive button.
 */
package com.evernote.ui.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.UserSetupActivity;
import com.evernote.util.SvgImageCache;
import com.obnevio.R;

public class SetPasswordDialogFragment extends EvernoteDialogFragment {

    public static final int MODE_NONE = 0;

    /**
     * Callable without the fragment; the caller's clickHandler serves both buttons. It starts from
     * the set-password strings with a Cancel button, then the mode overrides them: 3 swaps only
     * the title and body, 2 shows the profile-completion text with Complete and Cancel, and any
     * other mode, 1 and 0 included, keeps the set-password text but relabels the negative button
     * to not-now.
     */
    public static AlertDialog.Builder createPasswordDialogBuilder(Activity activity, int mode, DialogInterface.OnClickListener clickHandler) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.set_password_dialog, null);
        final TextView message = (TextView) view.findViewById(R.id.message);
        final TextView title = (TextView) view.findViewById(R.id.title);
        final ImageView iv = (ImageView) view.findViewById(R.id.image);
        SvgImageCache.loadSvgIntoViewLayout(iv, R.raw.il_create_password, activity);

        int titleRes = R.string.card_set_password_title;
        int messageRes = R.string.card_set_password_body;
        int positiveButtonLabelRes = R.string.set_password;
        int negativeButtonLabelRes = R.string.cancel;

        switch (mode) {
            // Writing default first does not affect matching; modes 2 and 3 still reach their own
            // cases.
            default:
                negativeButtonLabelRes = R.string.card_not_now;
                break;
            case 3:
                titleRes = R.string.set_a_password_title;
                messageRes = R.string.set_a_password_body;
                break;
            case 2:
                titleRes = R.string.complete_your_profile_title;
                messageRes = R.string.complete_your_profile_body;
                positiveButtonLabelRes = R.string.complete;
                negativeButtonLabelRes = R.string.cancel;
                break;
        }

        title.setText(titleRes);
        message.setText(messageRes);
        // The dialog is themed through a ContextThemeWrapper with Theme_WithTitle_Main instead of
        // the activity's own theme.
        return new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_WithTitle_Main))
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(positiveButtonLabelRes, clickHandler)
                .setNegativeButton(negativeButtonLabelRes, clickHandler);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button and any other which value do nothing here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.startActivityForResult(new Intent(activity, UserSetupActivity.class), 100);
        }
    }

    @Override
    public String getGAName() {
        return "SetPasswordDialogFragment";
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);

        // A missing arguments bundle and a missing mode key both fall back to 1, which gives the
        // set-password text with a not-now button.
        int mode = 1;
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("mode", 1);
        }
        DialogInterface.OnClickListener clicks = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (shouldHandleClick()) {
                    handleClick(dialog, which);
                } else {
                    SetPasswordDialogFragment.this.onClick(dialog, which);
                }
            }
        };
        // The builder's own setCancelable(true) is overridden with the fragment's flag, which was
        // set to true above.
        return createPasswordDialogBuilder(activity, mode, clicks)
                .setCancelable(isCancelable())
                .create();
    }
}
