package com.obnevio.everreccard.ui.commonwords

import android.widget.EditText
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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
}
