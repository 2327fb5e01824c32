/*
 * Alert dialog builder that keeps the base styling, then turns the negative button's text grey.
 */
package com.evernote.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.R;

public class ExitConfirmDialogBuilder extends ENAlertDialogBuilder {
  public ExitConfirmDialogBuilder(Context context) {
    super(context);
  }

  @Override
  protected void applyDialogStyle(AlertDialog alertDialog) {
    super.applyDialogStyle(alertDialog);
    try {
      // Any failure while styling is logged and swallowed, so the dialog still shows with the base
      // style.
      int color = ContextCompat.getColor(getContext(), R.color.en_text_grey);

      // button2 is the platform id of an AlertDialog's negative button; the instanceof check also
      // skips a null lookup.
      View negativeButton = alertDialog.findViewById(android.R.id.button2);
      if (negativeButton instanceof Button) {
        ((Button) negativeButton).setTextColor(color);
      }
    } catch (Exception e) {
      Log.e("ExitConfirm", "styleLollipopDialog",e);
    }
  }
}
