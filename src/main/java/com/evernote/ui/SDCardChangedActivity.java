package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.client.Account2;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

/**
 * Tells the user that the notes can't be stored as before, for the storage broadcasts SyncNotification receives:
 * SDCARD_CHANGED (the card holding the notes was swapped), DB_READ_ONLY (the notes database can only be read),
 * DB_OPEN_CREATION_FAILED (with the failure text the database helper sent) and DB_CORRUPTED (the database was
 * damaged; it is rebuilt and the notes sync again). The screen is a dialog; closing it ends the screen.
 */
public class SDCardChangedActivity extends AppCompatActivity {

    /** Opens the screen for one of the storage actions, for the account the broadcast named. */
    public static void startForAction(Context context, Account2 account, String action, String detail) {
        Intent intent = new Intent(context, SDCardChangedActivity.class);
        intent.setAction(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (account != null) {
            AccountUtils.accountManager().withAccount(intent, account);
        }
        if (detail != null) {
            intent.putExtra(Intent.EXTRA_TEXT, detail);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        int title = R.string.sdcard_error_title;
        String message;
        if ("com.obnevio.action.DB_READ_ONLY".equals(action)) {
            title = R.string.db_error_title;
            message = getString(R.string.db_read_only);
        } else if ("com.obnevio.action.DB_OPEN_CREATION_FAILED".equals(action)) {
            title = R.string.db_error_title;
            String detail = intent.getStringExtra(Intent.EXTRA_TEXT);
            message = detail != null ? detail : getString(R.string.db_opening_failed);
        } else if ("com.obnevio.action.DB_CORRUPTED".equals(action)) {
            title = R.string.db_error_title;
            message = getString(R.string.db_corrupted);
        } else {
            message = getString(R.string.sdcard_mismatch);
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
