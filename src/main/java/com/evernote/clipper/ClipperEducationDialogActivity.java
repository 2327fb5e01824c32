/*
 * Shows the clipper education layout as a dialog-style activity, and offers static helpers that
 * open the clipper web page in a browser. The page URL is the account's service URL plus
 * "/webclipper/android/?hide=true", and no intent is built for an account that is not logged in. A
 * launch that succeeds also sets Evernote.featureEnabled and adds a PIN-lock grace period. The
 * dialog closes through its click listeners or the menu key.
 */
package com.evernote.clipper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

import logging2.Logger2;

public class ClipperEducationDialogActivity extends EvernoteActivity {

    protected static final Logger2 logger  = Logger2.forClass(ClipperEducationDialogActivity.class);

    public static Intent getClipperWebPageIntent(@NonNull Account2 accountInfo) {
        logger.debug("getLaunchWebBrowserIntent - using getClipperWebPageIntent", null);

        Intent intent = null;
        if (accountInfo.isLoggedIn()) {
            String url = accountInfo.getInfo().getServiceUrl() + "/webclipper/android/?hide=true";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            logger.warn("Clipper upsell, Learn more action - accountInfo is null!", null);
        }

        return intent;
    }

    /**
     * A null intent launches nothing. The flag and the grace period are applied only after
     * startActivity returns. A device with no browser raises ActivityNotFoundException, which is
     * logged and swallowed.
     */
    public static void launchClipperWebPage(Context context, @NonNull Account2 accountInfo) {
        try {
            Intent webIntent = getClipperWebPageIntent(accountInfo);
            if (webIntent != null) {
                context.startActivity(webIntent);

                Evernote.featureEnabled = true;
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CLIPPER_EDUCATION);
            }
        } catch (ActivityNotFoundException e) {
            logger.error("Failed to launch default browser", e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks to finish when other activities of the app are still started; onCreate still goes
        // on to set up the layout.
        if (AccountUtils.visibility().hasStartedActivities()) {
            logger.debug("Evernote is still visible, maybe the user backed out really quickly, let's finish this dialog", null);
            finish();
        }

        setContentView(R.layout.clipper_education_dialog);

        // The OK button and the root view share one kind of listener, and each is attached only if
        // the layout has that view.
        View okButton = findViewById(R.id.ok_button);
        if (okButton != null) {
            okButton.setOnClickListener(new EducationDialogClickListener(this));
        }

        View root = findViewById(R.id.root);
        if (root != null) {
            root.setOnClickListener(new EducationDialogClickListener(this));
        }

        // An empty listener makes the inner view consume its own clicks, so taps inside it do not
        // reach the root's listener.
        findViewById(R.id.date_picker_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NOOP
            }
        });
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key closes the dialog and is consumed; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
