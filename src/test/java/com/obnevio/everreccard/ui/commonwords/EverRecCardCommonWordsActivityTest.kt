package com.obnevio.everreccard.ui.commonwords

import android.widget.EditText
import android.widget.TextView
import com.obnevio.R
import loadingdialog.LoadingDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EverRecCardCommonWordsActivityTest {

    @Test
    fun theAddButtonIsEnabledOnlyForNonBlankInput() {
        val activity = Robolectric.buildActivity(EverRecCardCommonWordsActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.et_input)
        val add = activity.findViewById<TextView>(R.id.btn_add_word)
        assertFalse(add.isEnabled)

        input.setText("   ")
        assertFalse(add.isEnabled)

        input.setText("meeting")
        assertTrue(add.isEnabled)
    }

    @Test
    fun theLoadingIndicatorShowsWhileTheCommonWordsLoad() {
        // create() alone leaves the words' fetch unanswered on the main looper, so the screen stays loading.
        Robolectric.buildActivity(EverRecCardCommonWordsActivity::class.java).create()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
    }
}
