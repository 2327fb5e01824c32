package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The LinkedIn sign-in page the business card settings open (request code 9). LinkedIn's OAuth
 * client is not part of this build: the stand-in answers "not signed in" (RESULT_CANCELED, no
 * token), so the business card scanner keeps working without LinkedIn look-ups.
 */
public class LinkedInAuthActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LinkedInAuthActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
