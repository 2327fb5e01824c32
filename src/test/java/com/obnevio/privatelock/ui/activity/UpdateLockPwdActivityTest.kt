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
class UpdateLockPwdActivityTest {

    @Test
    fun okWithAllFieldsFilledRejectsATooShortNewPassword() {
        val activity = Robolectric.buildActivity(UpdateLockPwdActivity::class.java).create().start().get()
        fun type(field: Int, text: String) =
            activity.findViewById<View>(field).findViewById<EditText>(R.id.et_lock_pwd_edittext).setText(text)

        type(R.id.lpet_old_pwd, "11111111")
        type(R.id.lpet_new_first_pwd, "1234")
        type(R.id.lpet_new_confirm_pwd, "1234")
        activity.findViewById<View>(R.id.lock_title_update_pwd).findViewById<View>(R.id.tv_lock_title_ok).performClick()

        val prompt = activity.findViewById<TextView>(R.id.tv_pwd_prompt)
        assertEquals(View.VISIBLE, prompt.visibility)
        assertEquals(activity.getString(R.string.private_lock_password_input_invalid), prompt.text.toString())
    }
}
