package com.obnevio.library

import android.content.Intent
import android.widget.TextView
import com.obnevio.R
import com.obnevio.library.bean.Material
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MaterialDetailActivityTest {

    @Test
    fun anAudioMaterialShowsItsFullNameAndDuration() {
        // LibraryListFragment.openMaterialDetail passes the material under EXTRA_MATERIAL_INFO
        val material = Material().apply { name = "Lecture"; extension = "mp3"; audioLength = 125 }
        val intent = Intent(RuntimeEnvironment.getApplication(), MaterialDetailActivity::class.java)
            .putExtra("EXTRA_MATERIAL_INFO", material)
        val activity = Robolectric.buildActivity(MaterialDetailActivity::class.java, intent).create().start().get()

        assertEquals("Lecture.mp3", activity.findViewById<TextView>(R.id.detail_file_name).text.toString())
        assertEquals("02:05", activity.findViewById<TextView>(R.id.detail_duration).text.toString())
    }
}
