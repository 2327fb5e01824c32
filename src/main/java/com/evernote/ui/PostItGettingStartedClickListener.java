/*
 * Opens the Post-it getting-started guide in WebActivity, or shows a toast when the network is
 * unreachable. Before opening, it logs and tracks the click. It then picks the URL: the guide path
 * under the account's custom service URL when the account has one, otherwise a fixed help page.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

class PostItGettingStartedClickListener implements View.OnClickListener
{
    final PostItSettingsActivity activity;

    PostItGettingStartedClickListener(PostItSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if (DisplayUtils.isNetworkUnreachable(activity))
        {
            // Offline clicks only show the toast; nothing is logged, tracked or opened.
            ToastUtils.show(activity.getResources().getString(R.string.network_is_unreachable), 1);
        }
        else
        {
            PostItSettingsActivity.LOG.info("postit: getting started", null);
            Tracker.trackEvent("account", "post_it_settings", "click_getting_started", 0L);
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);
            // A custom service URL takes priority, so accounts on another service get that
            // service's guide path.
            if (activity.getAccount().info().hasCustomServiceUrl())
            {
                intent.setData(Uri.parse(activity.getAccount().info().getServiceUrl() + "/partner/postitbrand/guide/"));
            }
            else
            {
                intent.setData(Uri.parse("https://help.evernote.com/hc/articles/209129077?layout=tight"));
            }
            // The explicit class means the page always opens in WebActivity, not an external
            // browser.
            activity.startActivity(intent);
        }
    }
}
