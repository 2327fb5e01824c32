/*
 * Builds AlertDialogs that restyle themselves each time they are shown: create() lets the platform
 * builder make the dialog, then attaches a show listener that calls applyDialogStyle. Styling puts
 * the regular Roboto typeface on a title TextView, the green color on each standard button present
 * and a grey color on the message text; subclasses can override applyDialogStyle to change this.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.android.font.EvernoteFont;
import com.obnevio.R;

public class ENAlertDialogBuilder extends AlertDialog.Builder {
    /**
     * The platform ids of the positive, negative and neutral buttons, in that order.
     */
    @IdRes
    static int[] BUTTON_IDS = new int[] {
            android.R.id.button1,
            android.R.id.button2,
            android.R.id.button3,
    };

    public ENAlertDialogBuilder(Context context) {
        super(context);
    }

    public ENAlertDialogBuilder(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public @NonNull AlertDialog create() {
        final AlertDialog dialog = super.create();
        // Styling waits for onShow because the dialog's views are only created when it is shown. A
        // caller that sets its own OnShowListener on the returned dialog replaces this one, and
        // the styling then no longer runs.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                applyDialogStyle(dialog);
            }
        });
        return dialog;
    }

    /**
     * Go the extra mile to style the dialog
     */
    protected void applyDialogStyle(AlertDialog dialog) {
        final Resources res = dialog.getContext().getResources();
        // getIdentifier returns 0 when no alertTitle id is defined, in which case the title keeps
        // its default font.
        int alertTitleId = res.getIdentifier("android:id/alertTitle", null, null);
        if (alertTitleId != 0) {
            final View alertTitleView = dialog.findViewById(alertTitleId);

            if (alertTitleView instanceof TextView) {
                final Typeface typeface = EvernoteFont.ROBOTO_REGULAR.getTypeface(Evernote.getAppContext());
                ((TextView) alertTitleView).setTypeface(typeface);
            }
        }

        // Buttons text color
        final int textColorGreen = res.getColor(R.color.new_evernote_green);
        for (int resId : BUTTON_IDS) {
            final View buttonView = dialog.findViewById(resId);
            if (buttonView instanceof Button) {
                ((Button) buttonView).setTextColor(textColorGreen);
            }
        }

        // Message text color
        final int messageColor = res.getColor(R.color.en_text_grey);
        final View messageView = dialog.findViewById(android.R.id.message);
        if (messageView instanceof TextView) {
            ((TextView) messageView).setTextColor(messageColor);
        }
    }
}
