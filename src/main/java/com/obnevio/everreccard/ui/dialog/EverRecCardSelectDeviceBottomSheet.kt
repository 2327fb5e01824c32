package com.obnevio.everreccard.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.databinding.DialogEverreccardSelectDeviceBinding
import com.obnevio.everreccard.helper.EverRecCardTracker

/**
 * The new-note choice of how to record a meeting: with the phone (the meeting recorder) or with the
 * recorder card (SelectDeviceClickHandler routes to its home, device or live screen).
 */
class EverRecCardSelectDeviceBottomSheet : BottomSheetDialogFragment() {

    private var binding: DialogEverreccardSelectDeviceBinding? = null

    fun getHostActivity(): FragmentActivity? = activity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return DialogEverreccardSelectDeviceBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            optionPhone.setOnClickListener { onOptionClicked(this@EverRecCardSelectDeviceBottomSheet, it) }
            optionCard.setOnClickListener { onOptionClicked(this@EverRecCardSelectDeviceBottomSheet, it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        @JvmStatic
        fun onOptionClicked(sheet: EverRecCardSelectDeviceBottomSheet, view: View) {
            when (view.id) {
                R.id.option_card -> SelectDeviceClickHandler(sheet)(view)
                R.id.option_phone -> {
                    val activity = sheet.getHostActivity() ?: return
                    RecordMeetingAction(activity, view)()
                    EverRecCardTracker.track(PhoneTrackAction)
                    sheet.dismissAllowingStateLoss()
                }
            }
        }
    }
}
