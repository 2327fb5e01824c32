package com.evernote.premium;

/**
 * One page of the premium education carousel: its title, description and picture. The key names
 * the page; the QUOTA_LEVEL page fills its description with the premium upload limit.
 */
public class PremiumCard {

    public final String key;
    public final int titleRes;
    public final int descRes;
    public final int iconRes;

    public PremiumCard(String key, int titleRes, int descRes, int iconRes) {
        this.key = key;
        this.titleRes = titleRes;
        this.descRes = descRes;
        this.iconRes = iconRes;
    }
}
