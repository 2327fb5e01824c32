/*
 * Shows one chip per MagicTag for the activity's current image, revealing only the chips whose tag
 * the image carries, and lets the user delete a tag or slide the chips between the left and right
 * edges. Each chip view stores its MagicTag via setTag, so updateTags and updateTagTitles find
 * chips by walking the container's children. Deletions are written to the image at once and also
 * kept per image in mPendingDeletedTags until undoDelete writes them back or
 * clearPendingDeletedTags drops them. Titles come from smart tag names loaded in onCreate, falling
 * back to string resources.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicTag;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.pagecam.PageCamSmartTag;

import logging2.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryTagFragment extends Fragment {

    public static final String TAG = "GalleryTagFragment";

    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Tags removed per image since the last undo or clear; read by deleteTag for the undo count
     * and by undoDelete to restore them.
     */
    private final Map<MagicImage, List<MagicTag>> mPendingDeletedTags = new HashMap<>();

    private MagicGalleryActivity mActivity;
    private ViewGroup mTagContainer;
    /**
     * Display names keyed by MagicTag, rebuilt by updateTagNames; a missing key falls back to the
     * tag's title resource.
     */
    private Map<MagicTag, String> mTagNames;

    /**
     * Builds one chip for tag; position is the child index later passed to moveViews, so it must
     * match the order in which chips are added to the container.
     */
    private void addTagView(final MagicTag tag, final int position) {
        final View tagItem = LayoutInflater.from(getContext()).inflate(R.layout.amsc_fragment_gallery_tag_item, mTagContainer, false);
        // Chips start hidden and only become visible when updateTags finds their tag on the
        // current image.
        tagItem.setVisibility(View.GONE);
        // Storing the MagicTag on the view is what lets updateTags and updateTagTitles match
        // children to tags.
        tagItem.setTag(tag);

        ImageView icon = (ImageView) tagItem.findViewById(R.id.amsc_imageView_icon);
        TextView title = (TextView) tagItem.findViewById(R.id.amsc_textView_title);
        View delete = tagItem.findViewById(R.id.amsc_textView_close);

        Drawable wrapped = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), tag.getDrawableId()));
        DrawableCompat.setTint(wrapped, Color.WHITE);

        Drawable background = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.amsc_bg_tag_item_icon));
        DrawableCompat.setTint(background, tag.getColor());
        icon.setBackground(background);

        icon.setImageDrawable(wrapped);

        String titleText = getTitle(tag);
        title.setText(titleText);
        icon.setContentDescription(titleText);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the chip right away rather than waiting for updateTags to rerun after the
                // tag is removed.
                tagItem.setVisibility(View.GONE);
                deleteTag(tag);
            }
        });

        tagItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveViews(position);
            }
        });

        // Chips differ in width, so a chip already shifted right is realigned once its own width
        // is known, keeping its right edge on the container's right edge.
        ViewUtil.waitForFirstMeasureMent(tagItem, new ViewUtil.MeasureMeantCallback() {
            @Override
            public void onMeasured(View view, int width, int height) {
                if (view.getTranslationX() > 0) {
                    // right align
                    view.setTranslationX(mTagContainer.getWidth() - width);
                }
            }
        });

        mTagContainer.addView(tagItem);
    }

    /**
     * Removes magicTag from a copy of the image's tag list, saves it through edit().apply(), then
     * records it under this image so the undo prompt can show how many tags are pending.
     */
    private void deleteTag(MagicTag magicTag) {
        MagicImage image = mActivity.getImage();

        List<MagicTag> tags = new ArrayList<>(image.getTagsAsList());
        tags.remove(magicTag);
        image.edit().setTags(tags.toArray(new MagicTag[tags.size()])).apply();

        // One list per image, created on first delete, so deletions across several images can all
        // be undone together.
        List<MagicTag> pendingDeletedTags = mPendingDeletedTags.get(image);
        if (pendingDeletedTags == null) {
            pendingDeletedTags = new ArrayList<>();
            mPendingDeletedTags.put(image, pendingDeletedTags);
        }
        pendingDeletedTags.add(magicTag);

        mActivity.showUndoOptionTag(pendingDeletedTags.size());
    }

    private String getTitle(MagicTag tag) {
        return mTagNames != null && mTagNames.containsKey(tag) ? mTagNames.get(tag) : getString(tag.getTitleId());
    }

    /**
     * Toggles the view between the left edge (translation 0) and the right edge; for a 1000px
     * parent and a 300px view, translation 0 animates to 700 and 700 animates back to 0.
     */
    private void moveView(ViewGroup parent, View view, long startDelay) {
        final float toValue = view.getTranslationX() == 0.0f ? parent.getWidth() - view.getWidth() : 0.0f;

        AnimatorCompat.from(view)
                .withLayer()
                .setInterpolator(INTERPOLATOR)
                .setDuration(150L)
                .setStartDelay(startDelay)
                .translationX(toValue);
    }

    /**
     * Slides every chip to the other side, starting with the tapped one and spreading outward both
     * ways; visible neighbours get staggered delays of 30ms, 60ms and so on, while hidden ones
     * move at once. For position 2 with visible chips at 3 and 5, those start after 30ms and 60ms.
     */
    private void moveViews(int position) {
        moveView(mTagContainer, mTagContainer.getChildAt(position), 0);

        int counter = 0;
        for (int i = position + 1; i < mTagContainer.getChildCount(); i++) {
            View view = mTagContainer.getChildAt(i);
            if (view.getVisibility() != View.VISIBLE) {
                moveView(mTagContainer, view, 0);
            } else {
                moveView(mTagContainer, view, 30L * ++counter);
            }
        }

        // The counter restarts so the stagger below the tapped chip also begins at 30ms.
        counter = 0;
        for (int i = position - 1; i >= 0; i--) {
            View view = mTagContainer.getChildAt(i);
            if (view.getVisibility() != View.VISIBLE) {
                moveView(mTagContainer, view, 0);
            } else {
                moveView(mTagContainer, view, 30L * ++counter);
            }
        }
    }

    public void clearPendingDeletedTags() {
        mPendingDeletedTags.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MagicGalleryActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateTagNames();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_gallery_tag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mTagContainer = (ViewGroup) view.findViewById(R.id.amsc_tag_container);

        int counter = 0;
        // Adds one chip per enum value, with the loop counter as the child index each chip uses
        // for moveViews.
        for (MagicTag tag : MagicTag.values()) {
            addTagView(tag, counter++);
        }

        updateCurrentPosition();
    }

    /**
     * Puts each image's pending tags back ahead of its current tags and saves them, then clears
     * the pending map and refreshes chip visibility.
     */
    public void undoDelete() {
        for (Map.Entry<MagicImage, List<MagicTag>> entry: mPendingDeletedTags.entrySet()) {
            MagicImage image = entry.getKey();
            List<MagicTag> tags = entry.getValue();

            if (image != null && tags != null && !tags.isEmpty()) {
                // Appends to the pending list itself; this is harmless because the map is cleared
                // just below.
                tags.addAll(image.getTagsAsList());
                image.edit().setTags(tags.toArray(new MagicTag[tags.size()])).apply();
            }
        }

        mPendingDeletedTags.clear();

        updateCurrentPosition();
    }

    public void updateCurrentPosition() {
        // In the empty state there is no current image whose tags could be shown.
        if (!mActivity.isEmptyState()) {
            updateTags(mActivity.getImage().getTagsAsList());
        }
    }

    /**
     * Needs mActivity, so it is only valid after onAttach; onCreate calls it for that reason.
     */
    public void updateTagNames() {
        mTagNames = new EnumMap<>(MagicTag.class);

        Bundle tagNames = mActivity.getAppHelper().getSmartTagNames();
        if (tagNames != null) {
            for (PageCamSmartTag tag : PageCamSmartTag.values()) {
                // The bundle is keyed by PageCamSmartTag.toString(); each tag found there is
                // mapped to its MagicTag counterpart.
                if (tagNames.containsKey(tag.toString())) {
                    mTagNames.put(MagicTag.fromBctSmartTag(tag), tagNames.getString(tag.toString()));
                }
            }
        }
    }

    public void updateTagTitles() {
        // Before onViewCreated there are no chips to update.
        if (mTagContainer == null) {
            return;
        }

        for (int i = mTagContainer.getChildCount() - 1; i >= 0; i--) {
            View child = mTagContainer.getChildAt(i);
            Object tag = child.getTag();

            if (tag instanceof MagicTag) {
                TextView title = (TextView) child.findViewById(R.id.amsc_textView_title);
                String titleText = getTitle((MagicTag) tag);
                title.setText(titleText);
                Logger2.logInfo("Updated tag title, tag %s, title %s", tag, titleText);
            }
        }
    }

    /**
     * Shows each chip whose tag is in tags and hides the rest; calls that arrive before the view
     * exists are ignored.
     */
    public void updateTags(List<MagicTag> tags) {
        if (mTagContainer == null) {
            return;
        }

        Logger2.logDebug("Update tags %s", Arrays.toString(tags.toArray()));

        for (int i = mTagContainer.getChildCount() - 1; i >= 0; i--) {
            View child = mTagContainer.getChildAt(i);
            Object tag = child.getTag();

            if (tag instanceof MagicTag) {
                child.setVisibility(tags.contains((MagicTag) tag) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
