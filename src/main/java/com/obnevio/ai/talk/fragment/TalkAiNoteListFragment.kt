/*
 * A full-height dialog that shows a list of ObjectEvent entries passed in through setNotes.
 * onSaveInstanceState stores the list as a Gson JSON string under "dataList", and onCreate reads
 * it back so the list survives recreation. onViewCreated attaches the adapter only when a list is
 * present. setNotes must therefore be called before the view is created, because later calls do
 * not refresh the list. onStart and onConfigurationChanged both size the dialog to the screen
 * height.
 */
package com.obnevio.ai.talk.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.evernote.android.multishotcamera.magic.fragment.FragmentActionClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.ai.chat.databinding.TalkaiNoteListDialogBinding
import com.obnevio.ai.talk.session.ObjectEvent
import fragmentdialog.setDialogHeight
import logging3.Timber as AppLogger

class TalkAiNoteListFragment : DialogFragment() {

    private var binding: TalkaiNoteListDialogBinding? = null
    private var notes: List<ObjectEvent>? = null

    /**
     * After a rotation or resize, this reapplies a match-parent width and the new screen height,
     * which come from the updated resources.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val attributes = window.attributes
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                attributes.height = resources.displayMetrics.heightPixels
                window.attributes = attributes
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A TypeToken keeps the generic List<ObjectEvent> type at runtime, which Gson needs
        // because of type erasure.
        savedInstanceState?.getString("dataList")?.let { value ->
            val type = object : TypeToken<List<ObjectEvent>>() {}.type
            try {
                // On a parse failure the error is logged and notes stays null, so no adapter is
                // attached later.
                notes = gson.fromJson(value, type)
            } catch (e: Throwable) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "TalkAiNoteListFragment onCreate: $e")
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        binding = TalkaiNoteListDialogBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Property initializers run during construction, so gson exists before onCreate even though it
     * is declared below it.
     */
    private val gson = Gson()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        notes?.let {
            try {
                // The key must match the one read in onCreate.
                outState.putString("dataList", gson.toJson(it))
            } catch (e: Throwable) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "TalkAiNoteListFragment onSaveInstanceState: $e")
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This sets the height each time the dialog starts, because the window may not exist
        // before this point.
        setDialogHeight(resources.displayMetrics.heightPixels)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.ivClose?.setOnClickListener(FragmentActionClickListener(this, 5))

        dialog?.window?.let {
            it.decorView?.let { decorView ->
                ViewCompat.setOnApplyWindowInsetsListener(decorView, TalkAiNoteListInsetsListener.INSTANCE)
            }
        }

        binding?.rvResList?.layoutManager = LinearLayoutManager(requireContext())
        // Local copies of the mutable properties allow a smart cast to non-null within the block.
        val binding = binding
        val notes = notes
        if (binding != null && notes != null) {
            val adapter = NoteListAdapter(requireActivity())
            adapter.setOnItemClickListener(ObjectEventHandler(this))
            adapter.setItems(notes)
            binding.rvResList.adapter = adapter
        }
    }

    /**
     * This only stores the list. It needs to be called before onViewCreated to be displayed.
     */
    fun setNotes(notes: List<ObjectEvent>?) {
        this.notes = notes
    }

}
