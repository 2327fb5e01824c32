package com.evernote.ui

import android.content.Intent
import android.os.Bundle
import android.preference.Preference
import app.image.ServiceLevel
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account2
import com.evernote.ui.notebook.NotebookQueries
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.main.activity.MainActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging2.Logger2
import app.component.ComponentResolver

/**
 * Settings page "Notebooks" (EvernotePreferenceActivity): the account's notebooks with their count
 * and size, opening the notebook home of the personal or the business account, and for a basic
 * account the offline-notebooks upsell.
 */
class NotebooksPreferenceFragment : EvernotePreferenceFragment() {

    /** Shows the upgrade screen for a tier, from a source, with the feature highlighted. */
    inner class UpsellHelper {
        fun showUpsell(tier: ServiceLevel, source: String, feature: String) {
            activity.startTierCarousel(tier, source, feature)
        }
    }

    lateinit var plurals: PluralFormatter

    lateinit var notebookPreference: Preference

    @JvmField
    val upsellHelper = UpsellHelper()

    private var summaryDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.notebooks_preferences)
        plurals = ComponentResolver.getFromContext(activity, PluralFormatterProvider::class.java).getFormatter()
        val account = account
        notebookPreference = findPreference(KEY_NOTEBOOKS)
        notebookPreference.onPreferenceClickListener = PersonalNotebookClickListener(this, account)
        val business = findPreference(KEY_BUSINESS_NOTEBOOKS)
        if (account.info().isBusinessAccount) {
            business.onPreferenceClickListener = NotebookAccountClickListener(this, account)
        } else {
            preferenceScreen.removePreference(business)
        }
        val offline = findPreference(KEY_OFFLINE_NOTEBOOKS)
        if (account.info().serviceLevel == ServiceLevel.BASIC) {
            offline.onPreferenceClickListener = OfflineSettingsClickListener(this, ServiceLevel.PLUS)
        } else {
            preferenceScreen.removePreference(offline)
        }
    }

    override fun onResume() {
        super.onResume()
        val account = account
        summaryDisposable?.dispose()
        summaryDisposable = Observable.fromCallable { notebookSizes(account) }
            .map(NotebookCountFunction(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NotebooksSummaryConsumer(this), { LOG.error("onResume - notebook summary failed", it) })
    }

    override fun onPause() {
        summaryDisposable?.dispose()
        super.onPause()
    }

    /** The size of each of the account's own notebooks. */
    private fun notebookSizes(account: Account2): List<Long> {
        val sizes = ArrayList<Long>()
        val cursor = NotebookQueries(account).loadAllNotebooks(1, false, false, true, false).cursor ?: return sizes
        try {
            val sizeIndex = cursor.getColumnIndexOrThrow("size")
            if (cursor.moveToFirst()) {
                do {
                    sizes.add(maxOf(cursor.getLong(sizeIndex), 0L))
                } while (cursor.moveToNext())
            }
        } finally {
            cursor.close()
        }
        return sizes
    }

    companion object {
        private val LOG = Logger2.forClass(NotebooksPreferenceFragment::class.java)
        private const val KEY_NOTEBOOKS = "NOTEBOOKS"
        private const val KEY_BUSINESS_NOTEBOOKS = "BUSINESS_NOTEBOOKS"
        private const val KEY_OFFLINE_NOTEBOOKS = "OFFLINE_NOTEBOOKS"

        /** Opens the notebook home (the main screen's first tab) on [account]. */
        @JvmStatic
        fun openNotebooks(fragment: NotebooksPreferenceFragment, account: Account2) {
            val intent = Intent(fragment.activity, MainActivity::class.java)
            intent.putExtra("FRAGMENT_ID", 2100)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            AccountUtils.accountManager().putAccountExtra(intent, account)
            fragment.startActivity(intent)
        }

        @JvmStatic
        fun showNotebooks(fragment: NotebooksPreferenceFragment, account: Account2) {
            openNotebooks(fragment, account)
        }
    }
}
