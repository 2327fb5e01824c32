package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.client.analytics.AnalyticsTracker;
import com.evernote.common.util.MarketUtils;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.obnevio.R;

/**
 * This dialog version of the app-update prompt. No card timing of MessageCard stands for it, so
 * its dismissal records no message state.
 */
public class AppUpdateDialogActivity extends MaterialLargeDialogActivity {

    @Override
    public MessageCard.CardShowContext getDismissEvent() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCoverBackground(getResources().getColor(R.color.app_update_bg));
        setCoverImageResource(R.raw.new_update_illo);
        setDialogTitle(R.string.card_update_title);
        setMessage(R.string.app_update_message);
        // Logs "shown" only on first creation, not when the activity is recreated.
        if (savedInstanceState == null) {
            AnalyticsTracker.logUpsell("app_update", "existing_users_update_dialog", "shown", null);
        }
        setNegativeButton(R.string.update_later, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.logUpsell("app_update", "existing_users_update_dialog", "dismiss", null);
                dismissDialog();
            }
        });
        setPositiveButton(R.string.update_now, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.logUpsell("app_update", "existing_users_update_dialog", "update", null);
                // The store page is opened before the dialog is dismissed.
                MarketUtils.openMarketPage(AppUpdateDialogActivity.this);
                dismissDialog();
            }
        });
    }
}
