/*
 * Shows a debug settings screen that lists every known experiment and split test, reports its
 * groups, natural group, inclusion and override state, and lets the user set or clear an override.
 * buildPreferenceScreen builds a whole new preference tree on each call and swaps it in, so each
 * override click, each change and each search edit ends by calling it again to redraw. The search
 * box in the options menu feeds filterText, which narrows only the second, split-test section.
 * Subscriptions made for the search view are collected in disposables and released in onDestroy.
 */
package com.evernote.ui

import android.content.Context
import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import com.evernote.android.experiment.BaseExperiment
import com.evernote.android.experiment.Experiment
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.client.gtm.GtmTests
import com.evernote.client.gtm.ExperimentKey as GtmTest
import com.evernote.client.gtm.tests.BaseTest
import com.evernote.database.dao.findExperimentByGroup
import com.evernote.ui.pinlock.LockablePreferenceActivity
import com.evernote.util.ColorUtil
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView
import com.jakewharton.rxbinding2.view.clicks
import com.obnevio.R
import app.component.ComponentResolver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

class SplitTestPreferenceActivity : LockablePreferenceActivity() {

    private var filterText: String? = null

    /**
     * Must be set before onCreate reaches buildPreferenceScreen, since reading an unset lateinit
     * property throws.
     */
    lateinit var experiments: Set<Experiment<out ExperimentGroup>>

    private val disposables = CompositeDisposable()

    /**
     * Builds two sections in order, experiments from the experiments set and then split tests from
     * GtmTest.values(), each as one category per entry, then replaces the current screen with the
     * result.
     */
    private fun buildPreferenceScreen() {
        GtmTests.refresh()

        val root = preferenceManager.createPreferenceScreen(this)

        for (experiment in experiments) {
            val category = PreferenceCategory(this)
            category.title = experiment.name
            root.addPreference(category)

            // A safe cast, so entries that are not a BaseExperiment get only the inclusion row
            // below, and none of the group or override rows.
            val baseTest = experiment as? BaseExperiment<ExperimentGroup>

            if (baseTest != null) {
                val floatgroups = Preference(this).apply {
                    title = "Groups = ${baseTest.groups.joinToString(transform = ExperimentGroup::groupName)}"
                }
                category.addPreference(floatgroups)

                val naturalGroup = Preference(this).apply {
                    // Temporarily drop the override to read the group the device would naturally get
                    val enabledTestGroup = baseTest.run {
                        if (hasOverriddenGroup()) {
                            val overriddenGroup = group
                            overrideGroup(null)
                            group.also {
                                overrideGroup(overriddenGroup)
                            }
                        } else group
                    }
                    title = "Natural group = $enabledTestGroup"
                }
                category.addPreference(naturalGroup)
            }

            val includeTest = Preference(this).apply {
                // With no BaseExperiment to ask, the row reports true.
                val logAllocations = baseTest?.let { !it.isAllocationLoggingDisabled() } ?: true
                title = "Device is included in test = $logAllocations"
            }
            category.addPreference(includeTest)

            if (baseTest != null) {
                val isOverridenPreference = Preference(this).apply {
                    val hasOverrideGroup = baseTest.hasOverriddenGroup()
                    title = "Test is currently overridden = $hasOverrideGroup"
                }
                category.addPreference(isOverridenPreference)

                // The override value and the unset action appear only while an override is active.
                if (baseTest.hasOverriddenGroup()) {
                    val overriddenGroupPreference = Preference(this).apply {
                        val overridenGroup = baseTest.group
                        title = overridenGroup?.let { "Overriden group = $it" } ?: "Overriden group = null"
                    }

                    category.addPreference(overriddenGroupPreference)

                    val clearOverridePreference = Preference(this).apply {
                        title = "ACTION - Click here to unset overridden group"

                        onPreferenceClickListener = Preference.OnPreferenceClickListener {
                            baseTest.overrideGroup(null)
                            buildPreferenceScreen()
                            // The rebuild above redraws the screen, so the rows show the state
                            // after the override is removed.
                            false
                        }
                    }

                    category.addPreference(clearOverridePreference)
                }

                val buttonPreference: Preference = ListPreference(this).apply {
                    key = baseTest.name
                    isPersistent = true
                    title = "ACTION - Click here to override your group"
                    dialogTitle = "Pick your override group"
                    entries = baseTest.groups.map { it.groupName }.toTypedArray()
                    // Group names serve both as labels and as values, so newValue in the change
                    // listener is always a group name that can be matched back to a group.
                    entryValues = entries

                    if (baseTest.hasOverriddenGroup()) {
                        value = baseTest.group.groupName
                    }

                    // The chosen name is looked up among the groups, with the experiment's default
                    // group passed along as well. Returning false tells the ListPreference to drop
                    // the new value instead of storing it, and the rebuild shows the applied
                    // override.
                    onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                        baseTest.overrideGroup(baseTest.groups.findExperimentByGroup(newValue as String, experiment.defaultGroup))
                        buildPreferenceScreen()
                        false
                    }
                }

                category.addPreference(buttonPreference)
            }
        }

        for (test in GtmTest.values()) {
            // Keys with no BaseTest behind them are skipped and get no category.
            val baseTest = BaseTest.of(test) ?: continue

            val testIdAsString = baseTest.testIdAsString

            val keywordFilterValue = filterText
            // A null or blank filter keeps every test. Otherwise the test id must contain the
            // filter text, ignoring case: a filter of "abc" keeps an id of "XABCY" and drops
            // "XYZ".
            if (!(keywordFilterValue.isNullOrBlank()) && !testIdAsString.contains(keywordFilterValue, ignoreCase = true)) {
                continue // filter out mismatched elements
            }

            val category = PreferenceCategory(this)
            category.title = testIdAsString
            root.addPreference(category)

            val testSectionPref = Preference(this).apply {
                title = "Groups = ${baseTest.groupNames}"
            }
            category.addPreference(testSectionPref)

            // Bucket, hash and version-code rows appear only for tests that BaseTest.isV2Test
            // accepts.
            if (BaseTest.isV2Test(test)) {
                val bucketPref = Preference(this).apply {
                    title = "Bucket = ${baseTest.getTestBucket(this@SplitTestPreferenceActivity)}; Hash = ${baseTest.getTestHash(this@SplitTestPreferenceActivity)}"
                }
                category.addPreference(bucketPref)

                val willUseVersionCodeInHashPref = Preference(this).apply {
                    title = "Uses VERSION_CODE in hash = ${baseTest.useVersionCodeInBucketCalculation()}"
                }
                category.addPreference(willUseVersionCodeInHashPref)
            }

            val naturalGroupPref = Preference(this).apply {
                title = "Natural group = ${baseTest.getEnabledTestGroup(false)}"
            }
            category.addPreference(naturalGroupPref)

            val testHasOverrideGroupPreference = Preference(this).apply {
                title = "Test is currently overridden = ${baseTest.isGroupOverridden}"
            }

            category.addPreference(testHasOverrideGroupPreference)

            val deviceIncludedIntTest = Preference(this).apply {
                title = "Device is included in test = ${baseTest.shouldIncludeDeviceInTest()}"
            }

            category.addPreference(deviceIncludedIntTest)

            if (baseTest.isGroupOverridden) {
                val overriddenGroupPreference = Preference(this).apply {
                    title = "Override group = ${baseTest.overrideGroup}"
                }
                category.addPreference(overriddenGroupPreference)

                val clearOverridePreference = Preference(this).apply {
                    title = "ACTION - Click here to unset overridden group"
                    setOnPreferenceClickListener {
                        baseTest.clearGroupOverride()
                        buildPreferenceScreen()
                        false
                    }
                }
                category.addPreference(clearOverridePreference)
            }

            val buttonPreference: Preference

            // A test that declares groups gets a pick list of its group names. A test with none
            // gets a free-text field, so any value can be typed as the override.
            if (baseTest.testGroups.isNotEmpty()) {
                buttonPreference = ListPreference(this).apply {
                    key = testIdAsString
                    isPersistent = true
                    title = "ACTION - Click here to override your group"
                    dialogTitle = "Pick your override group"
                    entries = baseTest.groupNamesArray
                    entryValues = baseTest.groupNamesArray

                    if (baseTest.isGroupOverridden) {
                        // Preselects the current override so the dialog opens on it.
                        value = baseTest.overrideGroup
                    }

                    onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                        baseTest.setOverrideGroup(newValue as String)
                        buildPreferenceScreen()
                        false
                    }
                }
            } else {
                buttonPreference = EditTextPreference(this).apply {
                    dialogTitle = "Set your override value"
                    title = "ACTION - Click here to override your group"
                    key = testIdAsString
                    isPersistent = true
                    if (baseTest.isGroupOverridden) {
                        // Only the default value is set here, not the current value, so a value
                        // already stored under this key takes precedence in the dialog.
                        setDefaultValue(baseTest.overrideGroup)
                    }
                    onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                        baseTest.setOverrideGroup((newValue as String).trim())
                        buildPreferenceScreen()
                        false
                    }
                }
            }

            category.addPreference(buttonPreference)

            val clearTestPreference = Preference(this).apply {
                title = "ACTION - Clear test state data"
            }
            category.addPreference(clearTestPreference)

            // The screen is not rebuilt after clearing, so the rows keep showing the earlier state
            // until the next rebuild.
            clearTestPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                baseTest.clearSavedTest()
                false
            }
        }
        preferenceScreen = root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before buildPreferenceScreen at the end of this method,
        // which reads experiments.
        ComponentResolver.resolve(this, SplitTestPreferenceActivityVisitor::class.java).visit(this)
        super.onCreate(savedInstanceState)

        setSupportActionBar(mToolBar)
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP)
        // The back arrow is tinted white before it is set on the toolbar.
        val mNavigationIcon = resources.getDrawable(R.drawable.ic_back_green)
        ColorUtil.tint(mNavigationIcon, resources.getColor(R.color.white))
        mToolBar.navigationIcon = mNavigationIcon

        buildPreferenceScreen()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.test_pref_menu, menu)
        (menu.findItem(R.id.search).actionView as SearchView).apply {
            isIconified = false
            //silently clear the search filter
            setQuery("", false)
            //don't focus the cursor yet
            clearFocus()

            // Each change to the query text becomes the new filter and triggers a full rebuild of
            // the screen.
            disposables += RxSearchView.queryTextChangeEvents(this)
                .map { it.queryText().toString() }
                .subscribe {
                    filterText = it
                    buildPreferenceScreen()
                }

            disposables += findViewById<View>(R.id.search_close_btn).clicks()
                .subscribe {
                    // Submitting an empty query also fires a query change, which clears filterText
                    // through the subscription above and redraws the full list.
                    this.setQuery("", true)
                    runOnUiThread {
                        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(windowToken, 0)
                    }
                }
        }

        return true
    }

    override fun onStop() {
        super.onStop()
        // Done on every stop as well as at the start of each build.
        GtmTests.refresh()
    }

    override fun onDestroy() {
        // Ends the search subscriptions. They stay through a stop, because the menu that made
        // them is not made again when the screen comes back.
        disposables.dispose()
        super.onDestroy()
    }

    override fun isValidFragment(fragmentName: String): Boolean {
        // Rejects every fragment name, so no PreferenceFragment can be loaded into this activity
        // by name.
        return false
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
