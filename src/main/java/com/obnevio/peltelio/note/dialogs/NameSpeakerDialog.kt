package com.obnevio.peltelio.note.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.evernote.task.ui.fragment.TaskViewClickListener
import com.obnevio.ai.talk.ui.TalkAIMenuClickListener
import com.obnevio.databinding.DialogNameSpeakerBinding

/**
 * Dialog that names a speaker of a media note. Arguments: "initial_name" (the current name, put in
 * the field) and "existing_names" (the other speakers' names). Confirm is enabled only for a
 * non-blank name that differs from the current one and is not used by another speaker; a confirmed
 * name goes to the listener given with setOnNameSelected.
 */
class NameSpeakerDialog : DialogFragment() {

    private var binding: DialogNameSpeakerBinding? = null

    private var onNameSelected: ((String) -> Unit)? = null

    fun setOnNameSelected(listener: (String) -> Unit) {
        onNameSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = DialogNameSpeakerBinding.inflate(inflater, container, false)
        binding = b
        val initialName = arguments?.getString("initial_name").orEmpty()
        b.editText.setText(initialName)
        b.editText.setSelection(initialName.length)
        b.editText.addTextChangedListener(NameSpeakerTextWatcher(this))
        b.button.setOnClickListener(TalkAIMenuClickListener(b, this, 2))
        b.imageButton.setOnClickListener(TaskViewClickListener(this, 14))
        updateConfirmButton()
        b.editText.post(ShowKeyboardTask(b, this))
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** Refreshes the confirm button once the edit in progress has reached the field. */
    fun updateConfirmButtonLater() {
        binding?.button?.post { updateConfirmButton() }
    }

    private fun updateConfirmButton() {
        val b = binding ?: return
        b.button.isEnabled = isAcceptable(b.editText.text?.toString()?.trim().orEmpty())
    }

    private fun isAcceptable(name: String): Boolean {
        val args = arguments
        return name.isNotEmpty() &&
            name != args?.getString("initial_name")?.trim() &&
            args?.getStringArrayList("existing_names")?.contains(name) != true
    }

    companion object {
        /** Confirm click: hands an acceptable name to the listener and closes the dialog. */
        @JvmStatic
        fun onConfirmClicked(binding: DialogNameSpeakerBinding, dialog: NameSpeakerDialog, view: View) {
            val name = binding.editText.text?.toString()?.trim().orEmpty()
            if (!dialog.isAcceptable(name)) {
                return
            }
            dialog.onNameSelected?.invoke(name)
            dialog.dismiss()
        }
    }
}
