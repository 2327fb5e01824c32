/*
 * Shows a bottom sheet with a note's word, character, line and paragraph counts, all taken from
 * the fragment's arguments. It also shows a switch whose first state comes from a stored
 * preference, and each toggle is passed to the listener given in the arguments.
 */
package com.evernote.ui.note

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.evernote.Evernote
import com.evernote.ui.widget.SwitchCompatFix
import com.obnevio.R
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog
import com.obnevio.utils.WithoutAccountPrefs

class NoteWordsCounterDialog: DialogFragment() {
    companion object{
         const val DEFAULT_STYLE = 0
    }
    private var callback: CheckedChangeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.recommend_feature_dialog_style)
    }

    /**
     * The sheet starts out not closable by touches outside it; onViewCreated runs later and turns
     * that back on.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = FixHeightBottomSheetDialog(requireContext())
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener(BottomSheetShowListener(dialog))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.note_counter_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The cast is not nullable, so the arguments must hold a serializable CheckedChangeListener
     * under "callback". Counts missing from the bundle show as 0. The text has five lines, from
     * words through paragraphs, each written as "label:value".
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        dialog?.setCanceledOnTouchOutside(true)
        arguments?.let {
            callback =it.getSerializable("callback") as CheckedChangeListener
            view.findViewById<TextView>(R.id.words_tv).text = getString(R.string.words)+":"+it.getInt("words")+"\n"+
                    getString(R.string.char_w_spaces)+":"+it.getInt("chars")+"\n"+
                    getString(R.string.char_wo_spaces)+":"+it.getInt("chars_without_space")+"\n"+
                    getString(R.string.lines)+":"+it.getInt("lines")+"\n"+
                    getString(R.string.paragraphs)+":"+it.getInt("paragraphs")

            // The saved state is set before the listener is attached, so setting it does not fire
            // the callback; the dialog itself never writes the preference.
            view.findViewById<SwitchCompatFix>(R.id.words_show_switcher).isChecked = WithoutAccountPrefs.getBoolean(
                Evernote.getAppContext(),
                "key_show_note_counter_components",
                false
            )
            view.findViewById<SwitchCompatFix>(R.id.words_show_switcher).setOnCheckedChangeListener{
                    _, isChecked ->
                if (isAdded) {
                    callback?.checkedChanged(isChecked)
                }
            }
        }
    }
}
