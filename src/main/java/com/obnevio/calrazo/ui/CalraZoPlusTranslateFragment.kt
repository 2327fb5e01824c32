/*
 * Specializes the shared translation screen for recorded materials. Before translating, it looks
 * up stored speaker and translate settings for the material. The speaker settings dialog leads
 * either to offline translation or to a translation with a saved language. The material received
 * in onMaterialLoaded is passed to an activity-scoped tidy-up view model, which the
 * document-filing click checks before it shows the tidy-up type picker. newInstance packs the
 * material, type and language into the fragment arguments under fixed keys.
 */
package com.obnevio.calrazo.ui

import tracking.AiTracker as AppLogger
import android.util.Log
import android.view.View
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import com.evernote.Evernote
import com.evernote.util.DialogFactory
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.rec.data.RecAiTidyupViewModel
import com.obnevio.ai.rec.ui.RecAiTidyupTypePicker
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everheadset.translate.RecDeviceTranslateSettingPage
import com.obnevio.everheadset.translate.TranslateType
import com.obnevio.everscan.ui.translate.TranslateFragment
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.utils.AccountPrefs

class CalraZoPlusTranslateFragment : TranslateFragment() {
    /**
     * The view model is scoped to the activity, so every activityViewModels caller in that
     * activity gets this same instance, and it outlives this fragment's view.
     */
    private val tidyupViewModel: RecAiTidyupViewModel by activityViewModels()

    /**
     * If no distinguish info is stored, the request sends -1 speakers and the UNDEFINED type;
     * otherwise it sends the stored speaker count and type. materialId must be non-null, or the !!
     * throws.
     */
    override fun translateCurrentLanguage() {
        val lang = language
        val distinguishInfo = SoldeLioUtils.getDistinguishInfo(mActivity, material.materialId!!)
        if (distinguishInfo == null) {
            stateModel.translate(material, lang, -1, TranslateType.UNDEFINED.type)
        } else {
            stateModel.translate(material, lang, distinguishInfo.speakerCount, distinguishInfo.translateType)
        }
    }

    /**
     * The chosen language only opens offline translation here, and nothing is persisted, unlike in
     * showSpeakerDialogAndTranslate.
     */
    override fun showSpeakerDialog() {
        val material = this.material
        RecDeviceTranslateSettingPage.InnerDialog(material) { info ->
            openOfflineTranslate(info.language)
        }.show(childFragmentManager, RecDeviceTranslateSettingPage::class.java.simpleName)
    }

    override fun initSubviews() {
        requireView().findViewById<FrameLayout>(R.id.ai_document).setOnClickListener { onDocumentFilingClick(this, it) }
    }

    override fun onMaterialLoaded(material: Material) {
        super.onMaterialLoaded(material)
        // This runs after super, so the shared view model gets the material once the base class
        // has handled it; the filing checks rely on this material.
        tidyupViewModel.material = material
    }

    override fun onSaveAsNoteClick() {
        // Any failure while parsing the content or building the dialog is logged and shown as a
        // generic error toast, and then no dialog is shown.
        runCatching {
            val content = Gson().fromJson(material.content, TranslateContent::class.java).content
            // hasText is false when content is null or empty, and true only if at least one entry
            // has non-empty translateText.
            val hasText = content?.any { !it.translateText.isNullOrEmpty() } == true
            DialogFactory.createTranslateNoteStyleDialog(requireContext(), hasText, object : DialogFactory.TranslateNoteStyleListener {
                override fun onTimeStyleSelected() {
                    // The save type depends on both the style and hasText: the time style gives 3
                    // with text and 1 without.
                    setSaveType(if (hasText) 3 else 1)
                    saveAsNote()
                }

                override fun onTextStyleSelected() {
                    // The text style gives 4 with translated text and 2 without.
                    setSaveType(if (hasText) 4 else 2)
                    saveAsNote()
                }
            }).show()
        }.onFailure {
            Log.e("CalraZoPlusTranslate", "save as note dialog failed", it)
            ToastUtils.show(R.string.txt_tip_error_universal)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showSpeakerDialogAndTranslate() {
        val material = this.material
        RecDeviceTranslateSettingPage.InnerDialog(material) { info ->
            AccountPrefs.putString(Evernote.getAppContext(), this.material.materialId, info.language)
            translateWithLanguage(info.language, info.label, info.speakerCount, info.translateType)
        }.show(childFragmentManager, RecDeviceTranslateSettingPage::class.java.simpleName)
    }

    companion object {
        @JvmStatic
        fun onDocumentFilingClick(fragment: CalraZoPlusTranslateFragment, view: View) = with(fragment) {
            // The event is tracked before the gate dialog opens. In the callback, the checks
            // short-circuit: the first one that returns true stops the picker from showing, and
            // the later checks are not run.
            AppLogger.track("calrazo", "document_filing_entrance")
            AiFeatureGate.showAiApplyDialog(requireActivity(), launchCallback = {
                if (tidyupViewModel.checkNetwork(context) || tidyupViewModel.checkTranslateComplete(context) || tidyupViewModel.validateLength(context)) {
                    return@showAiApplyDialog
                }
                RecAiTidyupTypePicker().show(childFragmentManager, "RecAiTidyupTypePicker")
            })
        }

        /**
         * The argument keys must match the ones the base fragment reads. lang may be null.
         */
        fun newInstance(data: Material, type: TranslateFragment.Type, lang: String?): CalraZoPlusTranslateFragment {
            val fragment = CalraZoPlusTranslateFragment()
            val bundle = Bundle()
            bundle.putSerializable("key_data", data)
            bundle.putSerializable("key_type", type)
            bundle.putString("key_lang", lang)
            fragment.arguments = bundle
            return fragment
        }
    }
}
