/*
 * Fluent builder for an explicit Intent aimed at one Activity class. Each with, put or add call
 * edits the single held Intent and returns this, so calls can be chained. start or startForResult
 * then launches the Intent, or getIntent hands it out.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.util.AccountUtils;

import java.io.Serializable;

public class IntentBuilder {

    final Intent intent = new Intent();

    public IntentBuilder(Class<? extends Activity> someClass) {
        // Uses the application context, so the builder can be created without a caller's Context.
        intent.setClass(Evernote.getAppContext(), someClass);
    }

    public Intent getIntent() {
        return intent;
    }

    public void start(Context context) {
        context.startActivity(intent);
    }

    public void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public IntentBuilder withAccount(@Nullable Account2 account) {
        // A null account leaves the intent unchanged.
        if (account != null) {
            AccountUtils.accountManager().putAccountInIntent(intent, account);
        }
        return this;
    }

    public IntentBuilder withData(Uri data) {
        intent.setData(data);
        return this;
    }

    public IntentBuilder putSerializableExtra(String key, Serializable serializable) {
        // Null values are skipped, so no extra is added under the key.
        if (serializable != null) {
            intent.putExtra(key, serializable);
        }
        return this;
    }

    public IntentBuilder putStringExtra(String key, String string) {
        if (string != null) {
            intent.putExtra(key, string);
        }
        return this;
    }

    public IntentBuilder addFlags(int flags) {
        intent.addFlags(flags);
        return this;
    }

}
