package com.obnevio.personalinfo

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersonalInfoCollectionActivityTest {

    @Test
    fun tappingTheAvatarRowOpensItsDetail() {
        // AboutPreferenceFragment opens the collection list with a plain intent
        val activity = Robolectric.buildActivity(PersonalInfoCollectionActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        shadowOf(activity).clearNextStartedActivities()

        // rows 0 and 1 are the intro and the basic section's header; row 2 is the avatar
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PersonalInfoDetailActivity::class.java.name, started.component!!.className)
        assertEquals("AVATAR", started.getStringExtra("personal_info_item"))
    }
}
