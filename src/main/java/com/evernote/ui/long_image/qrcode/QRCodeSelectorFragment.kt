/*
 * Shows a QR code preview and lets the user choose whether to add it, keeping that choice in an
 * activity-scoped view model. onViewCreated subscribes to the view model's hint, selected and
 * enabled values: hint becomes a bitmap, selected switches which indicator frame shows, and
 * enabled locks or unlocks the buttons. Add and cancel clicks first log a tracking event with the
 * theme, watermark and note ids. They then push the choice into the view model, whose observer
 * redraws the indicators.
 */
package com.evernote.ui.long_image.qrcode

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.long_image.theme.ThemeViewModel
import com.evernote.ui.long_image.watermark.WatermarkViewModel
import app.sync.SyncUtils
import common.ThemeIdHelper
import com.obnevio.databinding.FragmentSelectQrcodeBinding

class QRCodeSelectorFragment : EvernoteFragment() {
    /**
     * Assigned in onCreateView, so every view update must come after inflation.
     */
    private lateinit var mBinding: FragmentSelectQrcodeBinding

    /**
     * Scoped to the host activity, so this state outlives this fragment's view and is shared with
     * other fragments of the activity.
     */
    private val viewModel by activityViewModels<QRCodeSelectorViewModel>()
    private val themeViewModel by activityViewModels<ThemeViewModel>()
    private val watermarkViewModel by activityViewModels<WatermarkViewModel>()

    /**
     * requireArguments throws if the fragment has no arguments, and a missing key yields a
     * non-null default.
     */
    private val noteGuid by lazy {
        requireArguments().getString("extra_guid") ?: ""
    }

    override fun getFragmentName() = "QRCodeSelectorFragment"
    override fun getDialogId() = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentSelectQrcodeBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so observers stop with the view and are not stacked when
        // the view is recreated.
        viewModel.selected.observe(viewLifecycleOwner) {
            updateSelectionViews(it)
        }

        viewModel.hint.observe(viewLifecycleOwner) {
            showQrCode(it)
        }

        // While enabled is false, which is its initial value, the indicators show unselected even
        // though selected keeps its value.
        viewModel.enabled.observe(viewLifecycleOwner) {
            updateButtonsEnabled(it)
        }

        mBinding.flAddQrcode.setOnClickListener {
            onAddClick()
        }
        mBinding.flCancelQrcode.setOnClickListener {
            onCancelClick()
        }
    }

    private fun showQrCode(text: String?) {
        // The same 60 dp, converted to pixels, is used for width and height, so the code is
        // square. A null bitmap leaves the previous image in place.
        val size = 60
        val qrCode = DisplayUtils.createQrCode(
            text,
            DisplayUtils.dpToPx(size),
            DisplayUtils.dpToPx(size),
            null, null,
            "",
            Color.parseColor("#000000"),
            Color.parseColor("#ffffff")
        ) ?: return

        mBinding.ivQrcode.setImageBitmap(qrCode)
    }

    // When re-enabled, the stored selection is shown again (selected by default).
    private fun updateButtonsEnabled(enabled: Boolean) {
        // Only the view changes here, not viewModel.selected, and only the add button is dimmed.
        if (!enabled) {
            updateSelectionViews(false)

            mBinding.flAddQrcode.isEnabled = false
            mBinding.flCancelQrcode.isEnabled = false
            mBinding.flAddQrcode.alpha = 0.3f
        } else {
            // A null selection counts as selected, matching the view model's initial true.
            updateSelectionViews(selected = viewModel.selected.value ?: true)

            mBinding.flAddQrcode.isEnabled = true
            mBinding.flCancelQrcode.isEnabled = true
            mBinding.flAddQrcode.alpha = 1f
        }
    }

    /**
     * One frame is always VISIBLE and the other INVISIBLE, which keeps its layout space so the
     * layout does not shift.
     */
    private fun updateSelectionViews(selected: Boolean) {
        if (selected) {
            mBinding.flSelectedQrcodeSelected.visibility = View.VISIBLE
            mBinding.flUnselectQrcodeSelected.visibility = View.INVISIBLE
        } else {
            mBinding.flSelectedQrcodeSelected.visibility = View.INVISIBLE
            mBinding.flUnselectQrcodeSelected.visibility = View.VISIBLE
        }
    }

    private fun onCancelClick() {
        trackClick("cancel")

        // Repeated cancel taps each log a click, but setSelected notifies observers only on a
        // change.
        viewModel.setSelected(false)
    }

    private fun onAddClick() {
        trackClick("add")

        viewModel.setSelected(true)
    }

    private fun trackClick(code: String) {
        // Read at click time, so the event carries the theme and watermark selected at that
        // moment.
        val themeId = ThemeIdHelper.getThemeId(themeViewModel.selectedTheme.value).toString()
        val watermarkId = ThemeIdHelper.getWatermarkId(watermarkViewModel.getSelectedWatermark().value).toString()
        val noteId = noteGuid

        val params = HashMap<String, String>().apply {
            themeId?.let { this["theme_id"] = it }
            watermarkId?.let { this["watermark_id"] = it }
            noteId?.let { this["note_id"] = it }
            SyncUtils.putUserId(this, "user_id")
            this["code"] = code
        }
        Tracker.trackEvent("sharing_convert_picture", "preview_picture",
            "click_qr_code", null, params
        )
    }

    companion object {
        /** The add and cancel clicks, for the click dispatchers that name them (ServiceClickListener, ViewClickHandler). */
        @JvmStatic
        fun onAddClick(fragment: QRCodeSelectorFragment, view: View) = fragment.onAddClick()

        @JvmStatic
        fun onCancelClick(fragment: QRCodeSelectorFragment, view: View) = fragment.onCancelClick()

        /** LiveDataObserverDispatcher's kind 1: the view model's selection result. */
        @JvmStatic
        fun onResultChanged(fragment: QRCodeSelectorFragment, selected: Boolean?) =
            fragment.updateSelectionViews(selected == true)
    }
}
