package com.obnevio.everreccard.ui.commonwords

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.evernote.waitFor
import com.obnevio.R
import loadingdialog.LoadingDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
        val activity = Robolectric.buildActivity(EverRecCardCommonWordsActivity::class.java).setup().get()
        // the first load ends (with no account it finds no words); a load then starts as InitializeCoroutine starts it
        waitFor { !activity.viewModel.state.value.isLoading }
        activity.viewModel.mutableState.value = activity.viewModel.state.value.copy(isLoading = true)
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
    }
}
