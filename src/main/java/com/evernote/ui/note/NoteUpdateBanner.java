/*
 * Builds a note-updated banner inside the given container, with refresh-now and refresh-later
 * buttons. The constructor creates a banner widget showing only its editor section, wires both
 * buttons, and adds the widget to the container. show sets the message and slides the container
 * in. Either button runs its Runnable, onRefresh or onRefreshLater, if set, and then slides the
 * banner out. The slide-out ends in hideImmediately, which hides the container and every child
 * view.
 */
package com.evernote.ui.note;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import anim.AnimationListenerAdapter;

import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

public class NoteUpdateBanner
{

    protected Runnable onRefresh;
    protected Runnable onRefreshLater;
    private final ViewGroup container;
    private final TextView editingUserView;
    private final TextView noteUpdatedView;
    private final View refreshNowButton;
    private final View refreshLaterButton;

    public NoteUpdateBanner(ViewGroup viewgroup)
    {
        container = viewgroup;
        EvernoteBanner evernotebanner = new EvernoteBanner(viewgroup.getContext());
        evernotebanner.setUpperBannerVisibility(View.GONE);
        evernotebanner.setLowerBannerVisibility(View.GONE);
        evernotebanner.setEditorBannerVisibility(View.VISIBLE);
        editingUserView = (TextView)evernotebanner.findViewById(R.id.editing_user);
        noteUpdatedView = (TextView)evernotebanner.findViewById(R.id.note_updated);
        refreshNowButton = evernotebanner.findViewById(R.id.refresh_now);
        refreshNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                // A null callback is skipped, so the button still hides the banner when no action
                // was set.
                if(onRefresh != null)
                {
                    onRefresh.run();
                }
                hideAnimated();
            }
        });
        refreshLaterButton = evernotebanner.findViewById(R.id.refresh_later);
        refreshLaterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                if(onRefreshLater != null)
                {
                    onRefreshLater.run();
                }
                hideAnimated();
            }
        });

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        viewgroup.addView(evernotebanner, new FrameLayout.LayoutParams(-1, -2));
    }

    public void show(CharSequence charsequence)
    {
        Animation animation;
        animation = AnimationUtils.loadAnimation(container.getContext(), R.anim.slide_in_bottom);
        ViewUtil2.animateIn(container, null);
        // While the message is already visible, animateIn still runs, but the new text and the
        // slide-in animation are skipped.
        if(noteUpdatedView.getVisibility() == View.VISIBLE)
        {
            return;
        }
        editingUserView.setVisibility(8);
        noteUpdatedView.setText(charsequence);
        noteUpdatedView.setVisibility(View.VISIBLE);
        refreshNowButton.setVisibility(View.VISIBLE);
        refreshLaterButton.setVisibility(View.VISIBLE);
        container.startAnimation(animation);
    }

    public void hideAnimated()
    {
        // A container that is already gone is not animated out again. Otherwise the views are
        // hidden only when the slide-out animation ends.
        if(container.getVisibility() == View.GONE)
        {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(container.getContext(), R.anim.slide_out_bottom);
        animation.setAnimationListener(new AnimationListenerAdapter()
        {

            @Override
            public void onAnimationEnd(Animation animation)
            {
                hideImmediately();
            }

        });
        container.startAnimation(animation);
    }

    public void hideImmediately()
    {
        // Hiding all four child views here means the next show starts from a hidden message and
        // sets every view visible again.
        container.setVisibility(View.GONE);
        editingUserView.setVisibility(View.GONE);
        noteUpdatedView.setVisibility(View.GONE);
        refreshNowButton.setVisibility(View.GONE);
        refreshLaterButton.setVisibility(View.GONE);
    }
}
