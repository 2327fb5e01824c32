/*
 * Shows the introduction screen of the collect gallery, filling the CollectFleFragment layout. It
 * logs a landing event on first creation and marks the introduction as shown each time its view is
 * built. Its yes button clears the first-launch flag, sets the settings state to 2 and asks the
 * host to show the gallery. The button is hidden when there are no images to view.
 */
package com.evernote.android.collect.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.CollectSettings;
import app.analytics.CollectAnalyticsEvent;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.android.plurals.PluralFormatter;
import app.component.ComponentResolver;
import com.obnevio.R;

public class CollectGalleryFleFragment extends CollectFleFragment {
    private CollectGalleryActivity activity;
    private PluralFormatter pluralFormatter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (CollectGalleryActivity) context;
        this.pluralFormatter = ComponentResolver.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // A null bundle means a first creation, so recreation after a configuration change does
        // not log the landing event again.
        if (bundle == null) {
            CollectManager.getInstance().trackEvent(new CollectAnalyticsEvent("collect", "landing_screen", CollectAnalyticsEvent.Companion.formatEntrySource(this.activity.getSource()), this.activity.getImageCount()));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.titleView.setText(R.string.collect_gallery_fle_title);
        this.descriptionView.setText(R.string.collect_gallery_fle_message);
        this.imageView.setImageResource(R.drawable.collect_vd_educate_found);
        this.container.setBackgroundColor(app.ext.ContextExtKt.getThemeColor(this.activity, R.attr.bgPrimary));
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollectSettings settings = CollectManager.getInstance().getSettings();
                settings.setFirstLaunch(false);
                settings.setState(2);
                CollectGalleryFleFragment.this.activity.showGallery(false, true);
            }
        });
        int imageCount = this.activity.getImageCount();
        // Visibility 4 is View.INVISIBLE, so the button keeps its space in the layout. For a
        // positive count outside the empty state, the label is pluralised with the count in N; for
        // example, 3 becomes the string 3.
        if (this.activity.isEmptyState() || imageCount <= 0) {
            this.yesButton.setVisibility(4);
        } else {
            this.yesButton.setText(this.pluralFormatter.format(R.string.collect_gallery_fle_view_photos, "N", String.valueOf(imageCount)));
        }
        // Set on every view creation, not only when the button is pressed.
        CollectManager.getInstance().getSettings().setFleShown(true);
    }
}
