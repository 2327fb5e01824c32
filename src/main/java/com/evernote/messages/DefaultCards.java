package com.evernote.messages;

import com.evernote.premium.PremiumCard;
import com.obnevio.R;

import java.util.ArrayList;

/**
 * The carousel pages after the intro, in the order of PremiumEducationActivity's page names:
 * devices, space, offline, pdf.
 */
class DefaultCards extends ArrayList<PremiumCard> {

    DefaultCards() {
        add(new PremiumCard("DEVICES", R.string.premium_education_devices_title,
                R.string.premium_education_devices_desc, R.drawable.ic_premium_education_devices));
        add(new PremiumCard("QUOTA_LEVEL", R.string.premium_education_space_title,
                R.string.premium_education_space_desc, R.drawable.ic_premium_education_space));
        add(new PremiumCard("OFFLINE", R.string.premium_education_offline_title,
                R.string.premium_education_offline_desc, R.drawable.ic_premium_education_offline));
        add(new PremiumCard("PDF", R.string.premium_education_pdf_title,
                R.string.premium_education_pdf_desc, R.drawable.ic_premium_education_pdf));
    }
}
