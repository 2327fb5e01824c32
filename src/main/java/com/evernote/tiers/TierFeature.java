package com.evernote.tiers;

import app.image.ServiceLevel;

/**
 * One feature row of the tier lists: its key, the string resources of its title, description,
 * icon (a puck glyph) and subtitle, the lowest service level that has it, and whether it is marked
 * new. A resource id of -1 means the row has none.
 */
public class TierFeature {

    public final String key;

    public final int titleResId;

    public final int verboseDescriptionResId;

    public final int iconResId;

    public final ServiceLevel requiredServiceLevel;

    public final boolean isNew;

    public final int subtitleResId;

    /** Rows set invisible stay in the lists (the level still has the feature) but are not shown. */
    public boolean visible = true;

    public TierFeature(String key, int titleResId, int verboseDescriptionResId, int iconResId) {
        this(key, titleResId, verboseDescriptionResId, iconResId, ServiceLevel.BASIC, false, -1);
    }

    public TierFeature(String key, int titleResId, int verboseDescriptionResId, int iconResId, boolean isNew) {
        this(key, titleResId, verboseDescriptionResId, iconResId, ServiceLevel.BASIC, isNew, -1);
    }

    public TierFeature(String key, int titleResId, int verboseDescriptionResId, int iconResId,
            ServiceLevel requiredServiceLevel) {
        this(key, titleResId, verboseDescriptionResId, iconResId, requiredServiceLevel, false, -1);
    }

    public TierFeature(String key, int titleResId, int verboseDescriptionResId, int iconResId,
            ServiceLevel requiredServiceLevel, boolean isNew, int subtitleResId) {
        this.key = key;
        this.titleResId = titleResId;
        this.verboseDescriptionResId = verboseDescriptionResId;
        this.iconResId = iconResId;
        this.requiredServiceLevel = requiredServiceLevel;
        this.isNew = isNew;
        this.subtitleResId = subtitleResId;
    }

    /** True when the feature is there and its key is the given one. */
    public static boolean hasKey(TierFeature feature, String key) {
        return feature != null && feature.key != null && feature.key.equals(key);
    }

    public String getFeatureClass() {
        return key;
    }

    public int getTitleRes() {
        return titleResId;
    }

    public int getDescriptionRes() {
        return verboseDescriptionResId;
    }

    public int getIconRes() {
        return iconResId;
    }
}
