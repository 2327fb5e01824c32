package com.obnevio.privatelock.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.privatelock.util.getPrivateLockValidTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PLValidTimePickerActivityTest {

    @Test
    fun clickingARowStoresItsMinutesAsMillis() {
        val activity = Robolectric.buildActivity(PLValidTimePickerActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcv_valid_time)
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        list.measure(exactly(1080), exactly(4000))
        list.layout(0, 0, 1080, 4000)

        val minutes = activity.resources.getIntArray(R.array.private_lock_valid_time)[2]
        list.getChildAt(2).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(minutes * 60000L, getPrivateLockValidTime())
    }
}
