package com.evernote.context;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.util.AccountUtils;
import com.evernote.util.FeatureGate;

/**
 * Whether the note context (related notes and content shown by ContextActivity) can be used for an
 * account: the CONTEXT feature of the app's feature gate.
 */
public class ContextFeature {

    private static final ContextFeature INSTANCE = new ContextFeature();

    public static ContextFeature getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(Account2 account) {
        return AccountUtils.features().canUseFeature(Evernote.getAppContext(), FeatureGate.FeatureType.CONTEXT, account);
    }
}
