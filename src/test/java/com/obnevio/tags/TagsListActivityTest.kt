package com.obnevio.tags

import android.content.Intent
import com.evernote.signIn
import com.evernote.ui.tags.TagsListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TagsListActivityTest {

    @Test
    fun theTagListWorksOnTheSignedInAccountWithTheLaunchExtras() {
        signIn()
        // NoteReviewSettingActivity.onTagPickClick opens the tag picker this way
        val intent = Intent(RuntimeEnvironment.getApplication(), TagsListActivity::class.java)
            .putExtra("extra_from_nr_settings", true).putExtra("extra_all_select_items", false)
        val activity = Robolectric.buildActivity(TagsListActivity::class.java, intent).create().get()

        val fragment = activity.getMainFragment()
        assertTrue(fragment is TagsListFragment)
        assertTrue(fragment!!.arguments!!.getBoolean("extra_from_nr_settings"))
        assertEquals(42, fragment.arguments!!.getInt("EXTRA_ACCOUNT_ID"))
    }
}
