package com.evernote.ui.cooperation

import android.widget.EditText
import android.widget.TextView
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateCooperationSpaceActivityTest {

    @Test
    fun theCreateButtonTurnsGreenForANameAndIgnoresOneOfSpacesOnly() {
        signIn()
        // the space list's create button opens it with a plain intent
        val activity = Robolectric.buildActivity(CreateCooperationSpaceActivity::class.java).setup().get()
        val name = activity.findViewById<EditText>(R.id.input_cooperation_space_name)
        val create = activity.findViewById<TextView>(R.id.create_btn)

        name.setText("   ")
        create.performClick()
        // nothing was sent: a request disables the button until it fails
        assertTrue(create.isEnabled)
        assertEquals(activity.getColor(R.color.co_space_create_btn_unable), create.currentTextColor)

        name.setText("Team")
        assertEquals(activity.getColor(R.color.en_green), create.currentTextColor)
    }
}
