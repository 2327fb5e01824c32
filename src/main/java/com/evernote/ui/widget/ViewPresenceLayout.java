package com.evernote.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.avatar.AvatarImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A facepile: one avatar per person (a note's viewers, a notebook's recent editors, a space's
 * members), from the avatar template; past the most it may show, the last place holds the
 * collapsed template with the count of the people left out. Each avatar view carries its
 * AvatarEntry as tag. Tapping the collapsed count asks the owner for the dialog of all viewers.
 */
public class ViewPresenceLayout extends LinearLayout {

    /** Who shows the dialog of all viewers when the collapsed count is tapped. */
    public interface Owner {
        default Dialog buildAllViewersDialog() {
            return null;
        }
    }

    private int avatarLayout;
    private int collapsedLayout;
    /** Put before the number of the people left out, in the collapsed view. */
    private String collapsedText = "+";
    private int maxElementsToShow = Integer.MAX_VALUE;
    /** Show as many avatars as the layout's width holds. */
    private boolean fitToWidth;
    private Owner owner;
    private OnClickListener avatarClickListener;
    protected final List<AvatarEntry> viewers = new ArrayList<>();

    public ViewPresenceLayout(Context context) {
        this(context, null);
    }

    public ViewPresenceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAvatarTemplates(int avatarLayout, int collapsedLayout) {
        setAvatarTemplates(avatarLayout, collapsedLayout, "+");
    }

    public void setAvatarTemplates(int avatarLayout, int collapsedLayout, String collapsedText) {
        this.avatarLayout = avatarLayout;
        this.collapsedLayout = collapsedLayout;
        this.collapsedText = collapsedText == null ? "" : collapsedText;
        rebuild();
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public void setMaxElementsToShow(int maxElementsToShow) {
        this.maxElementsToShow = Math.max(1, maxElementsToShow);
        rebuild();
    }

    /** The viewers by user id; null shows none. */
    public void setViewers(Map<Integer, AvatarEntry> viewers) {
        setViewers(viewers == null ? null : viewers.values());
    }

    public void setViewers(Collection<AvatarEntry> viewers) {
        setViewers(viewers, false);
    }

    public void setViewers(Collection<AvatarEntry> viewers, boolean fitToWidth) {
        this.fitToWidth = fitToWidth;
        this.viewers.clear();
        if (viewers != null) {
            this.viewers.addAll(viewers);
        }
        rebuild();
    }

    /** Avatars tapped call the listener, with the avatar view (its tag the AvatarEntry). */
    protected void setAvatarClickListener(OnClickListener listener) {
        this.avatarClickListener = listener;
    }

    public List<AvatarEntry> getViewers() {
        return viewers;
    }

    /**
     * A dialog listing every viewer by name under the title; picking one hands it to the
     * consumer.
     */
    public Dialog createPresenceDialog(Activity activity, int titleRes, final Consumer<AvatarEntry> consumer) {
        final List<AvatarEntry> entries = new ArrayList<>(viewers);
        CharSequence[] names = new CharSequence[entries.size()];
        for (int i = 0; i < names.length; i++) {
            AvatarEntry entry = entries.get(i);
            names[i] = TextUtils.isEmpty(entry.name) ? entry.email : entry.name;
        }
        return new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setItems(names, (dialog, which) -> {
                    if (consumer != null) {
                        consumer.accept(entries.get(which));
                    }
                })
                .create();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fitToWidth && w != oldw) {
            post(this::rebuild);
        }
    }

    /** How many places the layout has: the set most, or with fitToWidth what its width holds. */
    private int places(View sample) {
        int max = maxElementsToShow;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (fitToWidth && width > 0 && sample != null) {
            sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int elementWidth = sample.getMeasuredWidth();
            ViewGroup.LayoutParams lp = sample.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                elementWidth += ((MarginLayoutParams) lp).leftMargin + ((MarginLayoutParams) lp).rightMargin;
            }
            if (elementWidth > 0) {
                max = Math.min(max, Math.max(1, width / elementWidth));
            }
        }
        return max;
    }

    protected void rebuild() {
        removeAllViews();
        if (avatarLayout == 0 || viewers.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View first = inflater.inflate(avatarLayout, this, false);
        int places = places(first);
        // When not everyone fits, the last place shows how many are left out.
        int shown = viewers.size() <= places ? viewers.size() : Math.max(0, places - 1);
        for (int i = 0; i < shown; i++) {
            View view = i == 0 ? first : inflater.inflate(avatarLayout, this, false);
            bindAvatar(view, viewers.get(i));
            addView(view);
        }
        int hidden = viewers.size() - shown;
        if (hidden > 0 && collapsedLayout != 0) {
            View collapsed = inflater.inflate(collapsedLayout, this, false);
            TextView count = collapsed instanceof TextView ? (TextView) collapsed : findTextView(collapsed);
            if (count != null) {
                count.setText(collapsedText + hidden);
            }
            collapsed.setOnClickListener(v -> {
                Dialog dialog = owner == null ? null : owner.buildAllViewersDialog();
                if (dialog != null) {
                    dialog.show();
                }
            });
            addView(collapsed);
        }
    }

    private void bindAvatar(View view, AvatarEntry entry) {
        view.setTag(entry);
        view.setContentDescription(entry.name);
        AvatarImageView image = view instanceof AvatarImageView ? (AvatarImageView) view : findAvatarView(view);
        if (image != null) {
            if (!TextUtils.isEmpty(entry.avatarPath)) {
                image.loadAvatar(Uri.fromFile(new File(entry.avatarPath)), 0);
            } else {
                image.loadAvatar(entry.photoUrl);
            }
        }
        if (avatarClickListener != null) {
            view.setOnClickListener(avatarClickListener);
        }
    }

    private static AvatarImageView findAvatarView(View view) {
        if (view instanceof AvatarImageView) {
            return (AvatarImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AvatarImageView found = findAvatarView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
