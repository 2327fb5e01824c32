/*
 * Shows a large dialog that offers to teach the web clipper, and records in app preferences that
 * this upsell has been shown. onCreate sets the cover colour, illustration and width, the title,
 * the body and two buttons. "No thanks" only closes the dialog. "Learn how" opens the clipper web
 * page for the current account and then closes. getDismissEvent returns null, so this dialog
 * reports no dismiss event.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.AppPreferences;
import com.evernote.clipper.ClipperEducationDialogActivity;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.obnevio.R;
import logging2.Logger2;

public class ClipperUpsellDialogActivity extends MaterialLargeDialogActivity {

    static {
        Logger2.forClass(ClipperUpsellDialogActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCoverBackground(getResources().getColor(R.color.clipper_upsell_dialog));
        setCoverImageResource(R.raw.web_clipper_illo);
        setCoverWidth(getResources().getDimensionPixelOffset(R.dimen.clipper_upsell_image_width));
        setDialogTitle(R.string.clipper_upsell_dialog_title);
        setMessage(R.string.clipper_upsell_dialog_body);
        setNegativeButton(R.string.no_thanks, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setPositiveButton(R.string.learn_how, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is launched before finish() so the activity is still a valid context
                // for starting it.
                ClipperEducationDialogActivity.launchClipperWebPage(ClipperUpsellDialogActivity.this, getAccount());
                ClipperUpsellDialogActivity.this.finish();
            }
        });

        // Written in onCreate itself, before any button is pressed, so the upsell counts as shown
        // even if the user leaves without choosing; it is rewritten whenever the activity is
        // recreated.
        AppPreferences.writeBoolean("CLIPPER_UPSELL_SHOWN", true);
    }

    @Override
    public MessageCard.CardShowContext getDismissEvent() {
        return null;
    }

}
