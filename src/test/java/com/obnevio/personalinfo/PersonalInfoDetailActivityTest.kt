package com.obnevio.personalinfo

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PersonalInfoDetailActivityTest {

    @Test
    fun theAndroidIdDetailShowsItsValueAndNoStatistics() {
        // PersonalInfoCollectionActivity passes the tapped item's name under EXTRA_ITEM
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonalInfoDetailActivity::class.java)
            .putExtra(PersonalInfoDetailActivity.EXTRA_ITEM, PersonalInfoItem.ANDROID_ID.name)
        val activity = Robolectric.buildActivity(PersonalInfoDetailActivity::class.java, intent).setup().get()

        assertEquals(activity.getString(R.string.personal_info_android_id_value), activity.contentView.text.toString())
        assertEquals(activity.getString(R.string.personal_info_scene_label),
            activity.findViewById<TextView>(R.id.usage_section).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.count).visibility)
    }
}
