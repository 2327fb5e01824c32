/*
 * Shows speaker and language options as a bottom sheet and returns the edited values to a
 * ResultListener. showDialog puts the starting DistinguishInfo in the arguments. onCreateView
 * copies it into the views and into the language and languageLabel fields, then wires the
 * controls. Picking a language opens a CheckDialog as a child fragment, and setLanguage and
 * setLanguageLabel change the two fields that confirm sends back. Confirm builds a new
 * DistinguishInfo from the current view contents and those fields, cancel calls onCancel, and both
 * then close the sheet.
 */
package com.obnevio.everheadset.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.ui.listener.BottomSheetShowListener
import app.ui.listener.ShadeVisibilityListener
import com.evernote.client.tracker.Tracker
import com.evernote.payment.unpaid.SpeakerOptionClickListener
import com.obnevio.R
import com.obnevio.everheadset.bean.CheckItem
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog

class DistinguishSpeakerDialog : DialogFragment() {
    companion object {
        const val defaultStyle = DialogFragment.STYLE_NORMAL

        /** The language row's click: opens the language choice for that row. */
        @JvmStatic
        fun onItemClick(dialog: DistinguishSpeakerDialog, tv: TextView?, v: View) {
            // A null text view makes the click do nothing.
            if (tv != null) dialog.onLanguageClick(tv, v)
        }

        /**
         * The confirm click, as the confirm button's own listener handles it: sends the options
         * as shown back to the listener, then closes.
         */
        @JvmStatic
        fun onConfirmClick(dialog: DistinguishSpeakerDialog, v: View?) {
            // The views are looked up by id on the root, so the view must exist; requireView
            // throws otherwise.
            val root = dialog.requireView()
            dialog.listener?.onResult(
                DistinguishInfo(
                    root.findViewById<TextView>(R.id.language).text.toString(),
                    dialog.language, root.findViewById<SwitchCompat>(R.id.switcher).isChecked,
                    root.findViewById<TextView>(R.id.speaker_count).text.toString().toInt(),
                    dialog.languageLabel
                )
            )
            dialog.dismissAllowingStateLoss()
        }

        fun showDialog(fm: FragmentManager, newInfo: DistinguishInfo?, resultListener: ResultListener?) {
            val dialog = DistinguishSpeakerDialog()
            val bundle = Bundle()
            bundle.putParcelable("key_distinguish", newInfo)
            dialog.arguments = bundle
            dialog.withListener(resultListener)
            dialog.show(
                fm,
                DistinguishSpeakerDialog::class.java.simpleName
            )
        }
    }

    var views: MutableMap<Int, View> = mutableMapOf()
    private var listener: ResultListener? = null
    /**
     * These defaults apply when no starting options are given. They match the first row of the
     * language list, and confirm sends them as the info's language and label.
     */
    internal var language = "cn"
    internal var languageLabel: String = "chinese"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(defaultStyle, R.style.recommend_feature_dialog_style)
    }

    /**
     * Replaces the standard dialog with a bottom sheet that gets its show listener before it is
     * displayed.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheet = FixHeightBottomSheetDialog(requireContext())
        bottomSheet.setOnShowListener(BottomSheetShowListener(bottomSheet))
        return bottomSheet
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflate = inflater.inflate(R.layout.dialog_distinguish_speaker, container)
        val language = inflate.findViewById<TextView>(R.id.language)
        val switcher = inflate.findViewById<SwitchCompat>(R.id.switcher)
        val speakerCount = inflate.findViewById<TextView>(R.id.speaker_count)
        val shade = inflate.findViewById<View>(R.id.shade)
        // Without arguments or options, the views keep their layout contents and the fields keep
        // their defaults. The speaker count text must still parse as an integer on confirm.
        arguments?.let {
            it.getParcelable<DistinguishInfo>("key_distinguish")?.let { options ->
                language.text = options.name
                switcher.isChecked = options.isDistinguishSpeaker
                // Initial shade state: hidden while speaker distinguishing is on, visible while it
                // is off.
                shade.visibility = if (options.isDistinguishSpeaker) View.GONE else View.VISIBLE
                speakerCount.text = options.speakerCount.toString()
                this.language = options.language
                this.languageLabel = options.label
            }
        }
        // Reads the view contents at click time and leaves translateType and translateLabel null.
        // toInt throws if the count text is not an integer.
        inflate.findViewById<View>(R.id.confirm).setOnClickListener {
            listener?.onResult(
                DistinguishInfo(
                    language.text.toString(),
                    this.language, switcher.isChecked,
                    speakerCount.text.toString().toInt(),
                    languageLabel
                )
            )
            dismissAllowingStateLoss()
        }
        switcher.setOnCheckedChangeListener(ShadeVisibilityListener(shade))
        inflate.findViewById<View>(R.id.cancel)
            .setOnClickListener { onCancelClick(it) }
        language.setOnClickListener { onLanguageClick(language, it) }
        speakerCount?.setOnClickListener(
            SpeakerOptionClickListener(
                this,
                speakerCount,
                1
            )
        )
        // Logged on every view creation, including recreations.
        Tracker.trackEvent("soldelio", "distinguish_speakers", "pop", null)
        return inflate
    }

    override fun onDestroyView() {
        super.onDestroyView()
        views.clear()
    }

    /**
     * Closes without calling onResult, so the listener sees only onCancel.
     */
    private fun onCancelClick(v: View) {
        listener?.onCancel()
        dismissAllowingStateLoss()
    }

    /**
     * Offers five languages, and the row whose code equals the current language starts selected;
     * for example, "en" preselects the second row. If the current value matches no code, nothing
     * is preselected, and confirming the list without a tap reports nothing. The list runs under
     * childFragmentManager, so it belongs to this sheet.
     */
    private fun onLanguageClick(it: TextView, v: View) {
        val list = arrayListOf(
            CheckItem(getString(R.string.language_zh_text), this.language == "cn", "cn", "chinese"),
            CheckItem(getString(R.string.language_en_text), this.language == "en", "en", "english"),
            CheckItem(
                getString(R.string.language_ce_text),
                this.language == "ce",
                "ce",
                "mix_chinese_english"
            ),
            CheckItem(
                getString(R.string.language_yy_text),
                this.language == "cantonese-mix",
                "cantonese-mix",
                "cantonese"
            ),
            CheckItem(
                getString(R.string.language_sc_text),
                this.language == "sichuantone-mix",
                "sichuantone-mix",
                "sichuan"
            )
        )
        CheckDialog.showDialog(
            childFragmentManager,
            getString(R.string.language_text),
            list,
            SpeakerLanguageListener(
                this,
                it
            )
        )
    }

    /**
     * Sets the label that confirm sends. setLanguage likewise sets the code used on confirm and
     * for preselecting the next language list.
     */
    fun setLanguageLabel(resultListener: String) {
        languageLabel = resultListener
    }

    fun setLanguage(resultListener: String) {
        language = resultListener
    }

    fun withListener(resultListener: ResultListener?): DistinguishSpeakerDialog {
        listener = resultListener
        return this
    }

    interface ResultListener {
        fun onResult(info: DistinguishInfo)
        fun onCancel()
    }
}
