package com.evernote.ui

import android.content.Intent
import android.preference.PreferenceGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SplitTestPreferenceActivityTest {

    @Test
    fun theScreenListsTheProgramsExperimentsWithTheirGroups() {
        // As SupportPreferenceFragment and LandingActivityV7 open it: a plain explicit intent.
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(
            SplitTestPreferenceActivity::class.java,
            Intent(context, SplitTestPreferenceActivity::class.java)
        ).setup().get()

        // The experiments the component injected come first, one category each, before the GtmTests.
        val screen = activity.preferenceScreen
        val interstitial = screen.getPreference(0) as PreferenceGroup
        val blueSave = screen.getPreference(1) as PreferenceGroup
        assertEquals(
            setOf("DRDNOTE_30027_Two_Button_Interstitial", "DRDNOTE_30231_BlueSaveText"),
            setOf(interstitial.title.toString(), blueSave.title.toString())
        )
        val groupsRows = listOf(interstitial, blueSave).associate { it.title.toString() to it.getPreference(0).title.toString() }
        assertEquals("Groups = A_Control, B_Condensed_Billing_Picker", groupsRows["DRDNOTE_30027_Two_Button_Interstitial"])
        assertEquals("Groups = A_Control, B_Blue_Save_Text", groupsRows["DRDNOTE_30231_BlueSaveText"])
    }

    @Test
    fun searchingForPartOfATestIdListsTheTestsWhoseIdContainsIt() {
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(
            SplitTestPreferenceActivity::class.java,
            Intent(context, SplitTestPreferenceActivity::class.java)
        ).setup().get()
        ShadowLooper.idleMainLooper()
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search).actionView as SearchView

        search.setQuery("offline", false)

        val screen = activity.preferenceScreen
        val titles = (0 until screen.preferenceCount).map { screen.getPreference(it).title.toString() }
        assertTrue(titles.contains("offline_notebooks"))
    }

    @Test
    fun theSearchStillFiltersAfterTheScreenIsLeftAndOpenedAgain() {
        val context = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(
            SplitTestPreferenceActivity::class.java,
            Intent(context, SplitTestPreferenceActivity::class.java)
        ).setup()
        ShadowLooper.idleMainLooper()
        // the user switches to another app and back
        controller.pause().stop().restart().start().resume()
        val activity = controller.get()
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search).actionView as SearchView

        search.setQuery("offline_notebooks", false)

        val screen = activity.preferenceScreen
        val titles = (0 until screen.preferenceCount).map { screen.getPreference(it).title.toString() }
        assertTrue(titles.contains("offline_notebooks"))
        assertFalse(titles.contains("autofill"))
    }
}
