/*
 * Shows a simple dialog telling the user that the widget needs them to be signed in. The dialog
 * has a white container and one button, which only finishes the activity. It reports that no login
 * is required and returns no dismiss event.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;
import logging2.Logger2;

public class WidgetNeedToLoginDialogActivity extends MaterialLargeDialogActivity {
    
    static {
        Logger2.forClass(WidgetNeedToLoginDialogActivity.class);
    }

    public WidgetNeedToLoginDialogActivity() {

    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public MessageCard.CardShowContext getDismissEvent() {
        return null;
    }

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setDialogTitle(R.string.evernote_widget_must_be_signed_in_title);
        setMessage(R.string.evernote_widget_must_be_signed_in_body);
        setContentPadding(12);
        ViewUtil2.setBackgroundColor(dialogContainer, getResources().getColor(R.color.white));
        setPositiveButton(R.string.got_it, new View.OnClickListener() {
            @Override
            public void onClick(View v0) {
                // Finishing is all the button does; no result or card state is recorded.
                finish();
            }
        });
    }

}
