/*
 * Builds and runs the settings screen for scanned business cards. It covers the default notebook
 * they go to, an automatic toggle, a LINKED_IN_AUTH sign-in entry and a premium upsell footer.
 * onCreate resolves the account from the launching intent and registers a receiver so the footer
 * follows service-level changes. onCreateView builds the preferences once and binds the footer
 * views. A notebook choice leaves through launchNotebookPicker with request code 1 and returns in
 * onActivityResult, which stores it on the account info and refreshes notebookGuid and the entry's
 * summary.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.cardscan.CardscanManager;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import logging2.Logger2;
import app.image.ServiceLevel;

public class BusinessCardsPreferenceFragment extends EvernotePreferenceFragment {
    protected static final Logger2 LOGGER = Logger2.forClass(BusinessCardsPreferenceFragment.class);
    /**
     * Notebook GUID shown as the current default; it is handed to the picker as the preselected
     * notebook and re-derived after each pick.
     */
    protected String notebookGuid;
    /**
     * This field and category act as build-once guards, so recreating the view does not add the
     * preferences a second time.
     */
    private PreferenceScreen preferenceScreen;
    private EvernotePreferenceCategory category;
    Account2 account;
    private Intent intent;
    /**
     * Created and registered in onCreate only when the account is active; it stays null otherwise,
     * which onDestroy relies on.
     */
    private BroadcastReceiver serviceLevelReceiver;
    protected View upsellContainerView;
    protected View goPremiumTextView;

    /**
     * Resolves the notebook in order: an explicitly chosen business-card notebook wins. Without
     * one, an expired account falls back to the business default notebook and any other account to
     * its ordinary default. For example, with nothing stored and isExpired() true, the result is
     * getDefaultBusinessNotebookGuid().
     */
    public static String getDefaultNotebookGuid(Account2 account) {
        AccountInfo2 accountInfo = account.getAccountInfo();
        String defaultNbGuid;
        String defaultNb = accountInfo.getDefaultBusinessCardNotebook();
        if (defaultNb == null) {
            defaultNbGuid = account.isExpired() ? accountInfo.getDefaultBusinessNotebookGuid() : accountInfo.getDefaultNotebookGuid();
        } else {
            defaultNbGuid = defaultNb;
        }
        return defaultNbGuid;
    }

    /**
     * Does nothing until onCreateView has found both footer views, so a service-level broadcast
     * that arrives earlier changes nothing. After that, premium-or-better accounts hide both
     * views, and every other account sees them and gets a handler on the go-premium text that
     * opens the tier carousel at the premium level.
     */
    private void updateUpsellVisibility() {
        if (upsellContainerView != null && goPremiumTextView != null) {
            View[] views = new View[]{upsellContainerView, goPremiumTextView};
            if (account.getAccountInfo().isPremiumOrBetter()) {
                for (View view : views) {
                    view.setVisibility(View.GONE);
                }
            } else {
                for (View view : views) {
                    view.setVisibility(View.VISIBLE);
                }
                goPremiumTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startTierCarousel(ServiceLevel.PREMIUM, "ctxt_businesscard_settings_footer", "SCAN_BIZ_CARDS");
                    }
                });
            }
        }
    }

    /**
     * Request code 1 ties the picker's answer to the first case in onActivityResult; account
     * switching inside the picker is offered only for business accounts.
     */
    protected void launchNotebookPicker() {
        Intent intent = new Intent();
        intent.setClass(activity, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", account.getAccountInfo().isBusinessAccount());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                // A cancelled picker or a missing result intent leaves the stored notebook
                // untouched.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String selectedGuid = data.getStringExtra("EXTRA_NB_GUID");
                    account.getAccountInfo().setDefaultBusinessCardNotebook(selectedGuid);
                    // Re-derived instead of copied from selectedGuid, so the field follows the
                    // same fallback rules as getDefaultNotebookGuid.
                    notebookGuid = getDefaultNotebookGuid(account);
                    String notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
                    // When the picker returns no title the summary keeps its previous text.
                    if (notebookTitle != null) {
                        findPreference("DEFAULT_BUSINESS_CARD_NB").setSummary(notebookTitle);
                    }
                }
                break;
            }
            case 9: {
                // Only a successful result switches the entry to its sign-out title; otherwise the
                // title chosen in loadPreferences stays.
                if (resultCode == Activity.RESULT_OK) {
                    findPreference("LINKED_IN_AUTH").setTitle(R.string.linked_in_pref_title_sign_out);
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.getApplicationContext();
        intent = activity.getIntent();
        account = AccountUtils.accountManager().getAccountFromIntent(intent);
        // With no active account the screen closes before the receiver is created or registered.
        if (!account.isActive()) {
            ToastUtils.show(R.string.active_account_not_found, 0, 0);
            activity.finish();
            return;
        }

        serviceLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED".equals(intent.getAction())) {
                    updateUpsellVisibility();
                }
            }
        };
        activity.registerReceiver(serviceLevelReceiver, new IntentFilter("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.business_cards_preference_fragment, container, false);

        // Building only while the screen is null keeps a recreated view from stacking a second set
        // of preferences. The footer views are looked up on every call because each inflation
        // makes new ones.
        if (preferenceScreen == null) {
            preferenceScreen = getPreferenceManager().createPreferenceScreen(activity);
            setPreferenceScreen(preferenceScreen);
            loadPreferences(preferenceScreen);
        }

        upsellContainerView = view.findViewById(R.id.business_cards_upsell_container_view);
        goPremiumTextView = view.findViewById(R.id.go_premium_text_view);
        updateUpsellVisibility();

        return view;
    }

    private void loadPreferences(PreferenceScreen preferenceScreen) {
        // The category and its three entries are created only while the fragment is attached, and
        // only once. The code after this block runs on every call and refreshes the sign-in title,
        // both click listeners, notebookGuid and the summary.
        if (isAdded() && !isRemoving()) {
            if (category == null) {
                category = new EvernotePreferenceCategory(activity);
                preferenceScreen.addPreference(category);
                Preference preference;
                preference = new EvernotePreference(activity);
                preference.setKey("DEFAULT_BUSINESS_CARD_NB");
                preference.setTitle(R.string.default_business_card_notebook_pref_title);
                category.addPreference(preference);

                CheckBoxPreference cbp;
                cbp = new EvernoteCheckBoxPreference(activity);
                cbp.setKey("AUTO_BUSINESS_CARD");
                // Shown as checked when no value has been stored under AUTO_BUSINESS_CARD yet.
                cbp.setDefaultValue(true);
                cbp.setTitle(R.string.default_auto_business_card);
                category.addPreference(cbp);

                preference = new EvernotePreference(activity);
                preference.setKey("LINKED_IN_AUTH");
                preference.setTitle(R.string.linked_in_pref_message);
                category.addPreference(preference);
            } else {
                LOGGER.debug("loadPreferences - duplicate call to loadPreferences; attempting elegant recovery", null);
            }
        } else {
            LOGGER.warn("loadPreferences - fragment is not attached; aborting!", null);
        }

        final CardscanManager cardscanManager = CardscanManagerHelper.createManager(activity, getAccount());
        final Preference linkedInAuth = category.findPreference("LINKED_IN_AUTH");
        if (cardscanManager.isLinkedInSignedIn()) {
            linkedInAuth.setTitle(R.string.linked_in_pref_title_sign_out);
        } else {
            linkedInAuth.setTitle(R.string.linked_in_pref_title_sign_in);
        }

        linkedInAuth.setOnPreferenceClickListener(new LinkedInPreferenceClickListener(this, cardscanManager, linkedInAuth));

        notebookGuid = getDefaultNotebookGuid(account);
        Preference defaultNbPref = category.findPreference("DEFAULT_BUSINESS_CARD_NB");
        defaultNbPref.setOnPreferenceClickListener(new BusinessCardsPreferenceClickListener(this));
        // The notebook summary is filled in on a separate thread, and only when a GUID resolved;
        // an empty or null GUID leaves the summary blank.
        if (!TextUtils.isEmpty(notebookGuid)) {
            Thread t = new Thread(new BusinessCardSummaryUpdater(this, defaultNbPref));
            t.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early for an inactive account, in which case nothing was
        // registered.
        if (serviceLevelReceiver != null) {
            activity.unregisterReceiver(serviceLevelReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/businessCardsSettings");
    }
}
