/*
 * Builds the about screen from the about_preferences XML resource, sends every tap on its six
 * keyed entries through one shared click listener, and appends a footer layout below the
 * preference list. onCreate inflates the preferences and wires the listener to each entry, and
 * onCreateView then adds the footer. On a tap, the listener switches on the preference key to open
 * a web page, show the consent-withdrawal dialog or start another activity, and it logs tracker
 * events for three of them. The companion keys must match the android:key values in the XML.
 */
package com.evernote.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.Preference
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.client.tracker.Tracker
import com.evernote.constants.Constants
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.personalinfo.PersonalInfoCollectionActivity
import logging2.Logger2

/**
 * The [EvernotePreferenceFragment] for our preference activities for this app.
 *
 *
 * When referring to a [android.preference.Preference] using
 * `PreferenceManager.findPreference`, you should use the `String` in this class'
 * constant variables in order to reference the `Preference` promptly and
 * to avoid magic strings.
 *
 *
 * Also, when first adding a [android.preference.Preference] into our
 * `about_preferences.xml`, note that you should use [preferenceClickListener] in order
 * to handle its click event.
 */
class AboutPreferenceFragment : EvernotePreferenceFragment() {
    /**
     * Application context, captured in onCreate. Being lateinit, it throws if read before onCreate
     * assigns it; here it is only read when the notice intent is built.
     */
    protected lateinit var appContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The preferences must be inflated before the findPreference calls below, because those
        // lookups only search the inflated hierarchy.
        addPreferencesFromResource(R.xml.about_preferences)

        appContext = activity.applicationContext

        // Each key must exist in about_preferences.xml. A missing key makes findPreference return
        // null, and setting the listener on it then throws during onCreate.
        findPreference(PRIVACY_POLICY).onPreferenceClickListener = preferenceClickListener
        findPreference(WITHDRAW_PRIVACY_CONSENT).onPreferenceClickListener = preferenceClickListener
        findPreference(TERMS_OF_SERVICE).onPreferenceClickListener = preferenceClickListener
        findPreference(NOTICE).onPreferenceClickListener = preferenceClickListener
        findPreference(PERSONAL_INFO_COLLECTION).onPreferenceClickListener = preferenceClickListener
        findPreference(THIRD_PARTY_SHARING).onPreferenceClickListener = preferenceClickListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        try {
            // Inflated with attachToRoot false, so the footer takes layout params from the
            // container but is not attached yet.
            val filingNumberLayout = inflater.inflate(R.layout.filing_number_layout, container, false)
            val layoutParams = filingNumberLayout.layoutParams
            // The height is a third of the screen height by integer division; for example, a 1920
            // px screen gives a 640 px footer.
            layoutParams.height = (DisplayUtils.getScreenHeight() / 3)
            (view as ViewGroup).addView(filingNumberLayout, view.childCount, layoutParams)
        } catch (e: Exception) {
            // Any failure, such as a null container leaving the footer without layout params or a
            // root that is not a ViewGroup, is only printed, and the list is returned without the
            // footer.
            e.printStackTrace()
        }
        return view
    }

    /**
     * The [OnPreferenceClickListener] that
     * handles all of the click events on the [android.preference.Preference]s
     * in our "about_preferences.xml" file.
     */
    private val preferenceClickListener: Preference.OnPreferenceClickListener = object : Preference.OnPreferenceClickListener{
        // Returning true marks the click as handled. An unrecognised key returns false, so default
        // preference handling still runs.
        override fun onPreferenceClick(preference: Preference): Boolean {
            when (preference.key) {
                PRIVACY_POLICY -> {
                    // The policy URL is derived from the current account's service URL and opened
                    // in WebActivity, then a tracker event with value 0 is recorded.
                    val url = Constants.getPrivacyPolicyUrl(account.info().serviceUrl)
                    val privacyPolicyIntent = WebActivity.createUriIntent(activity, Uri.parse(url))
                    activity.startActivity(privacyPolicyIntent)

                    Tracker.trackEvent("settings", "legal", "view_privacy_policy", 0)
                    return true
                }
                TERMS_OF_SERVICE -> {
                    val termsOfServiceUrl = Constants.getServiceTermsUrl(account.info().serviceUrl)
                    val termsOfServiceIntent = WebActivity.createUriIntent(activity, Uri.parse(termsOfServiceUrl))
                    activity.startActivity(termsOfServiceIntent)

                    Tracker.trackEvent("settings", "support", "view_terms_service", 0)
                    return true
                }
                WITHDRAW_PRIVACY_CONSENT -> {
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(R.string.withdraw_privacy_consent_dialog_title)
                    builder.setMessage(R.string.withdraw_privacy_consent_dialog_message)
                    // Both buttons get listeners that hold this fragment; what happens after the
                    // user chooses is left to those listeners.
                    builder.setPositiveButton(R.string.withdraw_privacy_consent_dialog_withdraw, WithdrawPrivacyConsentListener(this@AboutPreferenceFragment))
                    builder.setNegativeButton(R.string.withdraw_privacy_consent_dialog_cancel, DismissClickListener(this@AboutPreferenceFragment))
                    builder.show()
                    return true
                }
                THIRD_PARTY_SHARING -> {
                    val url = "https://www.company.example/legal/3rd-party-sharing/"
                    // Unlike the policy and terms entries, this builds a header-cookie intent with
                    // the flags false and true and records no tracker event.
                    val privacyPolicyIntent = WebActivity.createHeaderCookieIntent(activity, Uri.parse(url), false, true)
                    activity.startActivity(privacyPolicyIntent)
                    return true
                }
                NOTICE -> {
                    val intent = Intent()
                    // The explicit intent is built with the application context but started from
                    // the hosting activity.
                    intent.setClass(appContext, InformationActivity::class.java)
                    activity.startActivity(intent)

                    Tracker.trackEvent("settings", "support", "view_attributions", 0)
                    return true
                }
                PERSONAL_INFO_COLLECTION -> {
                    activity.startActivity(Intent(activity, PersonalInfoCollectionActivity::class.java))
                    return true
                }
                else -> return false
            }

        }
    }

    companion object {
        /**
         * onPreferenceClick compares these against Preference.key, so renaming a value requires
         * the same change in the XML.
         */
        const val PRIVACY_POLICY = "PRIVACY_POLICY"
        const val WITHDRAW_PRIVACY_CONSENT = "WITHDRAW_PRIVACY_CONSENT"
        const val TERMS_OF_SERVICE = "TERMS_OF_SERVICE"
        const val NOTICE = "NOTICE"
        const val PERSONAL_INFO_COLLECTION = "PERSONAL_INFO_COLLECTION"
        const val THIRD_PARTY_SHARING = "THIRD_PARTY_SHARING"

        /** Logger for this class.  */
        val LOGGER = Logger2.forTag("AboutPreferenceFragment")
    }
}
