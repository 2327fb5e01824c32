/*
 * Final screen of the collect gallery; the mode chosen by the caller selects the title, message,
 * button label and illustration. The mode and saved-photo count come only from the arguments and
 * default to 1 and 0. Modes 2 and 3 log a shown event, and their button opens a target activity
 * for the default account before finishing the host. In mode 1 the button only finishes the host
 * activity.
 */
package com.evernote.android.collect.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.collect.CollectManager;
import app.analytics.CollectAnalyticsEvent;
import com.evernote.android.collect.integration.ActivityIntentLauncher;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.android.plurals.PluralFormatter;
import app.component.ComponentResolver;
import com.evernote.ui.phone.ActivityNavigator;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

public class CollectEmptyStateFragment extends CollectFleFragment {
    /**
     * Host activity from the cast in onAttach; a host that is not a CollectGalleryActivity fails
     * there.
     */
    private CollectGalleryActivity activity;
    private int mode;
    /**
     * Resolved from the context's component in onAttach, so it is ready before onViewCreated needs
     * it.
     */
    private PluralFormatter pluralFormatter;
    private int savedPhotoCount;

    public static CollectEmptyStateFragment newInstance(int mode, int savedPhotoCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_MODE", mode);
        bundle.putInt("EXTRA_SAVED_PHOTOS", savedPhotoCount);
        CollectEmptyStateFragment collectEmptyStateFragment = new CollectEmptyStateFragment();
        collectEmptyStateFragment.setArguments(bundle);
        return collectEmptyStateFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (CollectGalleryActivity) context;
        this.pluralFormatter = ComponentResolver.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Read from the arguments only, not from saved state; a missing mode defaults to 1 and
            // a missing count to 0.
            this.mode = arguments.getInt("EXTRA_MODE", 1);
            this.savedPhotoCount = arguments.getInt("EXTRA_SAVED_PHOTOS", 0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        int i = this.mode;
        // Any mode other than 1, 2 or 3 throws, so newInstance must be given one of these values.
        if (i == 1) {
            this.titleView.setText(R.string.collect_empty_state_title_no_action);
            this.descriptionView.setText(R.string.collect_empty_state_message_no_action);
            this.yesButton.setText(R.string.collect_got_it);
            this.imageView.setImageResource(R.drawable.collect_vd_educate_no_photos);
        } else if (i == 2) {
            // The formatter chooses the plural form and fills the N placeholder with the count;
            // for example, a count of 5 is passed as the string 5.
            this.titleView.setText(this.pluralFormatter.format(R.string.collect_empty_state_title, "N", String.valueOf(this.savedPhotoCount)));
            this.descriptionView.setText(R.string.collect_empty_state_message);
            this.yesButton.setText(R.string.collect_empty_state_view_in_evernote);
            this.imageView.setImageResource(R.drawable.collect_vd_educate_all_done);
        } else if (i == 3) {
            this.titleView.setText(R.string.collect_empty_state_title_nothing_saved);
            this.descriptionView.setText(R.string.collect_empty_state_message_nothing_saved);
            this.yesButton.setText(R.string.collect_empty_state_view_in_evernote);
            this.imageView.setImageResource(R.drawable.collect_vd_educate_found);
        } else {
            throw new IllegalStateException("not implemented");
        }
        int i2 = this.mode;
        // The shown event is logged for modes 2 and 3 on every view creation, including after
        // recreation.
        if (i2 == 2 || i2 == 3) {
            CollectManager.getInstance().trackEvent(new CollectAnalyticsEvent("done_screen", "shown"));
        }
        this.container.setBackgroundColor(app.ext.ContextExtKt.getThemeColor(this.activity, R.attr.bgPrimary));
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Modes 2 and 3 launch the activity with the default account attached, pass the
                // host's intent to the launcher, then log a done event. Every mode ends by
                // finishing the host.
                if (CollectEmptyStateFragment.this.mode == 2 || CollectEmptyStateFragment.this.mode == 3) {
                    CollectManager.getInstance().getSessionInfo();
                    Intent intent = ActivityNavigator.createFragment2100Intent(CollectEmptyStateFragment.this.activity);
                    AccountUtils.accountManager().putAccount(intent, AccountUtils.defaultAccount());
                    new ActivityIntentLauncher(intent, ActivityIntentLauncher.LaunchType.ACTIVITY).launch(CollectEmptyStateFragment.this.activity, CollectEmptyStateFragment.this.activity.getIntent());
                    CollectManager.getInstance().trackEvent(new CollectAnalyticsEvent("done_screen", "done"));
                }
                CollectEmptyStateFragment.this.activity.finish();
            }
        });
    }
}
