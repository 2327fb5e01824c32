package com.obnevio.library

import android.content.Intent
import android.view.View
import app.library.ui.LibraryUtils
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.library.bean.Material
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MaterialPreviewActivityTest {

    @Test
    fun aPdfMaterialIsTitledByItsNameAndShownAsItsFileIcon() {
        signIn()
        LibraryUtils.setSelectionMode(false)
        LibraryUtils.setCurrentMaterial(null)
        // LibraryListFragment opens the preview with the material under EXTRA_MATERIAL_INFO
        val material = Material().apply { name = "Syllabus"; extension = "pdf" }
        val intent = Intent(RuntimeEnvironment.getApplication(), MaterialPreviewActivity::class.java)
            .putExtra("EXTRA_MATERIAL_INFO", material)
        val activity = Robolectric.buildActivity(MaterialPreviewActivity::class.java, intent).create().start().get()

        assertEquals("Syllabus", activity.title.toString())
        // a document gets the placeholder view, not the picture view
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.preview_common_img).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.preview_img).visibility)
    }
}
