/*
 * Builds the screen where the user picks which items appear in a signature, using the data-bound
 * layout with the shared signature view model. onCreateView must assign the binding before
 * onViewCreated wires four switches to the view model's boolean LiveData. When a switch is turned
 * on by the user, an analytics event is sent carrying the current theme, watermark, note and user
 * ids plus a label for that switch.
 */
package com.evernote.ui.long_image.signature

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.long_image.theme.ThemeViewModel
import com.evernote.ui.long_image.watermark.WatermarkViewModel
import app.sync.SyncUtils
import com.obnevio.databinding.FragmentSelectSignatureBinding
import common.ThemeIdHelper

class SignatureSelectorFragment : EvernoteFragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws.
     */
    private lateinit var mBinding: FragmentSelectSignatureBinding

    /**
     * Scoped to the host activity, so other fragments in it share this instance, and the switch
     * states outlive recreation of this fragment.
     */
    private val signatureViewModel by activityViewModels<SignatureSelectorViewModel>()

    private val themeViewModel by activityViewModels<ThemeViewModel>()

    private val watermarkViewModel by activityViewModels<WatermarkViewModel>()

    /**
     * Computed on first use, which is only when a switch is turned on; requireArguments throws
     * without a bundle, and a missing key yields an empty string.
     */
    private val noteGuid: String by lazy {
        requireArguments().getString("extra_guid") ?: ""
    }

    override fun getDialogId(): Int = 0

    override fun getFragmentName(): String = "SignatureSelectorFragment"

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mBinding = FragmentSelectSignatureBinding.inflate(inflater, container, false)
        mBinding.setViewModel(signatureViewModel)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The last argument is the label sent as "sign" in the analytics event for that switch.
        bindSwitch(mBinding.switchNickname, signatureViewModel.nicknameEnabled, "name")
        bindSwitch(mBinding.switchCreateTime, signatureViewModel.createTimeEnabled, "note_creation_time")
        bindSwitch(mBinding.switchRegisterDuration, signatureViewModel.registerDurationEnabled, "account_registration_time")
        bindSwitch(mBinding.switchNoteCount, signatureViewModel.noteCountEnabled, "total_notes")
    }

    private fun bindSwitch(
            switch: SwitchCompat,
            liveData: MutableLiveData<Boolean>,
            sign: String
    ) {
        // The listener also fires when data binding sets the checked state from the LiveData;
        // comparing with the current value skips that echo, so there is no redundant write and no
        // false event.
        switch.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked != liveData.value) {
                liveData.value = isChecked
                // Turning a switch off only updates the value and is not tracked.
                if (isChecked) {
                    val themeId = ThemeIdHelper.getThemeId(themeViewModel.selectedTheme.value).toString()
                    val watermarkId = ThemeIdHelper.getWatermarkId(watermarkViewModel.getSelectedWatermark().value).toString()
                    val noteId = noteGuid
                    val eventParams = HashMap<String, String>()
                    eventParams["theme_id"] = themeId
                    eventParams["watermark_id"] = watermarkId
                    eventParams["note_id"] = noteId
                    SyncUtils.putUserId(eventParams, "user_id")
                    eventParams["sign"] = sign
                    Tracker.trackEvent("sharing_convert_picture", "preview_picture", "click_sign", null, eventParams)
                }
            }
        }
    }
}
