package com.evernote.android.multishotcamera.magic.image;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.pagecam.PageCamSmartTag;

/**
 * A smart tag carried by a {@link MagicImage}: one per sticker PageCam recognises on a page
 * ({@link PageCamSmartTag}), by the same names. The gallery shows one row per tag with its icon on
 * a background of its color, titled with the name the app sends for the sticker or else the tag's
 * own title.
 */
public enum MagicTag {
    HOME(PageCamSmartTag.HOME, R.drawable.amsc_ic_tag_home, 0xFF4A90E2, R.string.amsc_tag_home),
    ACTION(PageCamSmartTag.ACTION, R.drawable.amsc_ic_tag_action, 0xFFF5A623, R.string.amsc_tag_action),
    REJECTED(PageCamSmartTag.REJECTED, R.drawable.amsc_ic_tag_rejected, 0xFFE0403C, R.string.amsc_tag_rejected),
    APPROVED(PageCamSmartTag.APPROVED, R.drawable.amsc_ic_tag_approved, 0xFF2DBE60, R.string.amsc_tag_approved),
    TRAVEL(PageCamSmartTag.TRAVEL, R.drawable.amsc_ic_tag_travel, 0xFF9B59B6, R.string.amsc_tag_travel),
    WORK(PageCamSmartTag.WORK, R.drawable.amsc_ic_tag_work, 0xFF607D8B, R.string.amsc_tag_work);

    private final PageCamSmartTag mSmartTag;
    @DrawableRes
    private final int mDrawableId;
    @ColorInt
    private final int mColor;
    @StringRes
    private final int mTitleId;

    MagicTag(PageCamSmartTag smartTag, @DrawableRes int drawableId, @ColorInt int color, @StringRes int titleId) {
        mSmartTag = smartTag;
        mDrawableId = drawableId;
        mColor = color;
        mTitleId = titleId;
    }

    @DrawableRes
    public int getDrawableId() {
        return mDrawableId;
    }

    @ColorInt
    public int getColor() {
        return mColor;
    }

    @StringRes
    public int getTitleId() {
        return mTitleId;
    }

    @NonNull
    public PageCamSmartTag toBctSmartTag() {
        return mSmartTag;
    }

    /**
     * @return the tag of the sticker PageCam recognised, null for null
     */
    @Nullable
    public static MagicTag fromBctSmartTag(@Nullable PageCamSmartTag smartTag) {
        if (smartTag == null) {
            return null;
        }
        for (MagicTag tag : values()) {
            if (tag.mSmartTag == smartTag) {
                return tag;
            }
        }
        throw new IllegalArgumentException("No tag for " + smartTag);
    }
}
