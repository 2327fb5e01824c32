/*
 * Shows an upsell dialog for one of two features, chosen by the int extra pay_wall_type_extra. A
 * value of 0, which is also used when there is no intent or extra, selects the auto-tags artwork
 * and text; any other value selects the summary ones. The activity sends a Tracker event when the
 * dialog is shown, on back, and on the not-now button. It hands the upgrade button to
 * UpgradeClickListener, which reads payWallType back from this activity.
 */
package com.evernote.ui.tags;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.R;

public class GeneralPaywallDialogActivity extends BetterFragmentActivity {

    private ImageView paywallImage;

    private TextView titleView;

    private TextView detailView;

    private TextView upgradeView;

    private TextView notNowView;

    /**
     * Package-private so UpgradeClickListener can read it; it holds the value set from the intent
     * in onCreate.
     */
    int payWallType = 0;

    @Override
    public void onBackPressed() {
        // Only types 0 and 1 are tracked here; any other value closes the dialog with no event,
        // while onCreate still treats it as summary.
        if (payWallType == 0) {
            Tracker.trackEvent("auto_tags", "auto_tags_upsell", "click_cancel", null);
        } else if (payWallType == 1) {
            Tracker.trackEvent("auto_summary", "dismissed_upsell", "click_cancel", null);
        }
        super.onBackPressed();
    }

    @Override
    public boolean isPinLockable() {
        // Returning false keeps this dialog out of PIN locking.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_paywall_dialog);
        if (getIntent() != null) {
            // Read after setContentView but before any view is bound, because both the show event
            // and the resource choice below depend on it.
            payWallType = getIntent().getIntExtra("pay_wall_type_extra", 0);
        }

        if (payWallType == 0) {
            Tracker.trackEvent("auto_tags", "auto_tags_upsell", "show_auto_tags_upsell", null);
        } else {
            Tracker.trackEvent("auto_summary", "saw_upsell", "show", null);
        }
        paywallImage = (ImageView) findViewById(R.id.iv_paywall);
        titleView = (TextView) findViewById(R.id.tv_title);
        detailView = (TextView) findViewById(R.id.tv_detail);
        upgradeView = (TextView) findViewById(R.id.tv_upgrade);
        notNowView = (TextView) findViewById(R.id.tv_not_now);
        upgradeView.setOnClickListener(new UpgradeClickListener(this));
        notNowView.setOnClickListener(view -> {
            if (payWallType == 0) {
                Tracker.trackEvent("auto_tags", "auto_tags_upsell", "click_not_now", null);
            } else if (payWallType == 1) {
                Tracker.trackEvent("auto_summary", "dismissed_upsell", "click_not_now", null);
            }
            finish();
        });

        int paywallRes = R.drawable.ic_smart_tag_paywall;
        int paywallText1 = R.string.upgrade_smart_tag_title;
        int paywallText2 = R.string.upgrade_smart_tag_detail;
        int paywallBtn = R.string.upgrade_smart_tag;
        // Auto-tags resources are the default and are swapped as a group, so a type of 2 or -1
        // shows the summary paywall just as 1 does.
        if (payWallType != 0) {
            paywallRes = R.drawable.ic_summray_paywall;
            paywallText1 = R.string.upgrade_summary_title;
            paywallText2 = R.string.upgrade_summary_detail;
            paywallBtn = R.string.upgrade_summary;
        }
        paywallImage.setBackgroundResource(paywallRes);
        titleView.setText(paywallText1);
        detailView.setText(paywallText2);
        upgradeView.setText(paywallBtn);

    }
}
