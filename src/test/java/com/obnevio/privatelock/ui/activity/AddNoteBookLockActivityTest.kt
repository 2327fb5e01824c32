package com.obnevio.privatelock.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddNoteBookLockActivityTest {

    @Test
    fun eighthCharacterSubmitsAndAnUnmatchedConfirmationIsReported() {
        val activity = Robolectric.buildActivity(AddNoteBookLockActivity::class.java).create().start().get()

        activity.findViewById<View>(R.id.lpet_first_pwd)
            .findViewById<EditText>(R.id.et_lock_pwd_edittext).setText("12345678")

        val prompt = activity.findViewById<TextView>(R.id.tv_pwd_prompt)
        assertEquals(View.VISIBLE, prompt.visibility)
        assertEquals(activity.getString(R.string.private_lock_password_does_not_match), prompt.text.toString())
    }
}
