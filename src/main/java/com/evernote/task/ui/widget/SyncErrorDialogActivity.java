/*
 * Activity shown as a sync-failure dialog. It reuses the subscription reminder layout with its
 * cover hidden, labels both buttons in onCreate and routes their clicks to onClick, and it sets
 * the title and message in onStart each time the activity starts. The negative button opens a help
 * article in WebActivity; every click finishes the activity.
 */
package com.evernote.task.ui.widget;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.obnevio.R;

public class SyncErrorDialogActivity extends BetterFragmentActivity implements View.OnClickListener {
    public static final int defaultFlag = 0;

    /**
     * 0 is View.VISIBLE; the view with this id must be a TextView, or the cast throws.
     */
    protected void setTextAndShow(int i, CharSequence charSequence) {
        View findViewById = findViewById(i);
        ((TextView) findViewById).setText(charSequence);
        findViewById.setVisibility(0);
    }

    public boolean isPinLockable() {
        return false;
    }

    public void onClick(View view) {
        // Any view other than the positive button opens the help page; only the two buttons get
        // this listener, so that view is the negative button.
        if (view.getId() != R.id.positive_button) {
            startActivity(WebActivity
                    .createUriIntent(this,
                            Uri.parse("https://help.example/hc/articles/63126?from=AndroidSyncError")));
            finish();
        } else {
            finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.subscription_reminder_dialog);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.dialog_cover);
        ImageView imageView = (ImageView) findViewById(R.id.dialog_cover_image);
        // 8 is View.GONE, which removes the cover frame and image from the layout.
        frameLayout.setVisibility(8);
        imageView.setVisibility(8);
        setTextAndShow(R.id.negative_button, getString(R.string.task_sync_method));
        findViewById(R.id.negative_button).setOnClickListener(this);
        setTextAndShow(R.id.positive_button, getString(R.string.task_sync_close));
        findViewById(R.id.positive_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.positive_button)).setTextColor(getResources().getColor(R.color.task_black));
    }

    protected void onStart() {
        super.onStart();
        setTextAndShow(R.id.title, getString(R.string.task_sync_failed_title));
        setTextAndShow(R.id.message, getString(R.string.task_sync_failed_message));
    }
}
