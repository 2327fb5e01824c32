/*
 * Builds the banner shown when a note count limit is reached. The title, body and illustration are
 * the same for every user. It has centered buttons and a learn-more action that opens a help page
 * in WebActivity.
 */
package com.evernote.ui.widget;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.WebActivity;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

public class NoteCountLimitBanner<T extends BetterFragmentActivity> extends BannerHelper<T> {

    public NoteCountLimitBanner(T baseFragmentActivity, EvernoteFragment evernoteFragment, ViewGroup container, boolean isTabletInNoteView) {
        super(baseFragmentActivity, evernoteFragment, container, isTabletInNoteView);
    }

    //Context tag for the banner
    @Override
    protected String getContextTag() {
        // Returns an empty tag rather than null.
        return "";
    }

    @Nullable
    @Override
    public EvernoteBanner createBanner() {
        final EvernoteBanner evernoteBanner = super.createBanner();
        final Resources resources = activity.getResources();

        //Set title
        evernoteBanner.setTitle(resources.getString(R.string.note_num_reached_title));
        // Unlike the other limit banners here, nothing depends on isPremium.
        evernoteBanner.setDescription(resources.getString(R.string.note_num_reached_desc));
        evernoteBanner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);

        //Add learn more button
        evernoteBanner.setLowerBannerAction(resources.getString(R.string.learn_more), new EvernoteBanner.ClickListener() {
            @Override
            public void onClick(View view) {
                // The click does nothing while the account has no account info.
                if (AccountUtils.accountManager().getAccount().getAccountInfo() == null) {
                    return;
                }
                // The help address is fixed; the part after # picks a section within the page.
                Uri uri = Uri.parse("https://help.example/docs/note-sync-failed.html#\u7b14\u8bb0\u6570\u91cf\u8d85\u8fc7\u4e0a\u9650");
                // WebActivity builds the intent that shows the page, and the hosting activity
                // starts it.
                Intent intent = WebActivity.createUriIntent(activity, uri);
                activity.startActivity(intent);
            }
        });

        evernoteBanner.setImage(R.drawable.vd_note_over_limit);

        return evernoteBanner;
    }
}
