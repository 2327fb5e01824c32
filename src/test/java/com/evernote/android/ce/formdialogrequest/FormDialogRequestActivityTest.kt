package com.evernote.android.ce.formdialogrequest

import android.content.Intent
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import com.evernote.android.ce.binding.FormDialogElement
import com.evernote.android.ce.binding.FormSubmitResult
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FormDialogRequestActivityTest {

    @Test
    fun theFormIsTitledWithTheRequestsTitle() {
        signIn()
        // FormDialogRequestHandler sends the editor's request to the form screen this way
        val request = FormDialogRequest(false, "Save as template", "", emptyArray<FormDialogElement>(),
            "Save", "Cancel", "c-1", "1")
        val intent = Intent(RuntimeEnvironment.getApplication(), FormDialogRequestActivity::class.java)
            .putExtra("EXTRA_FORM_DIALOG_REQUEST", request)
        val activity = Robolectric.buildActivity(FormDialogRequestActivity::class.java, intent).create().get()

        assertEquals("Save as template", activity.findViewById<Toolbar>(R.id.ce_save_toolbar).title.toString())
    }

    @Test
    fun aFormWithoutTextInputsIsSubmitted() {
        signIn()
        val request = FormDialogRequest(false, "Save as template", "", emptyArray<FormDialogElement>(),
            "Save", "Cancel", "c-1", "1")
        val intent = Intent(RuntimeEnvironment.getApplication(), FormDialogRequestActivity::class.java)
            .putExtra("EXTRA_FORM_DIALOG_REQUEST", request)
        val activity = Robolectric.buildActivity(FormDialogRequestActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        shadowOf(activity).clickMenuItem(R.id.ce_save_template_submit)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        val response = shadowOf(activity).resultIntent
            .getParcelableExtra<FormDialogResponse>("EXTRA_FORM_DIALOG_RESPONSE")
        assertEquals(FormSubmitResult.SUBMITTED, response!!.result)
    }
}
