/*
 * Shows a note editor's menu as a bottom sheet, where tapping any direct child of the menu
 * container that has an id passes that id to the registered listener and then closes the sheet.
 * The note guid and linked flag come from the fragment arguments. If the guid is missing, the
 * sheet logs an error and dismisses before any clicks are wired. Otherwise
 * MNEditorMenuInitDataCoroutine gets this dialog and both values once the sheet frame has been
 * posted, and onStart expands the sheet to the content's height.
 */
package com.obnevio.peltelio.note

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.ai.talk.widget.StableHeightBottomSheetDialog
import com.obnevio.databinding.LayoutMnEditorMenuDialogBinding
import diagnostics.safeThrowWithoutAffectingUser
import kotlinx.coroutines.launch
import java.util.LinkedHashMap

class MNEditorMenuDialog : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Held as a Lazy so the binding is inflated on first use, normally from onCreateView.
     */
    private val lazyBinding = lazy {
        LayoutMnEditorMenuDialogBinding.inflate(layoutInflater)
    }

    private val binding by lazyBinding

    /**
     * Cleared in onDestroyView; nothing shown here adds to it.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onClick(v: View?) {
        val view = v ?: return
        // With no listener set, a click only closes the sheet.
        listener?.onMenuItemClick(view.id)
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context the default dialog is used instead of StableHeightBottomSheetDialog.
        val dialog = if (context == null) {
            super.onCreateDialog(savedInstanceState)
        } else {
            StableHeightBottomSheetDialog(requireContext())
        }
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setDimAmount(0.3f)
        dialog.setOnShowListener(BottomSheetTransparentListener(dialog))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onStart() {
        super.onStart()
        (binding.root.parent as? ViewGroup)?.let { parent ->
            // Once laid out, show the whole menu
            parent.post {
                BottomSheetBehavior.from(parent).apply {
                    peekHeight = binding.root.height
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val noteGuid: String? = arguments?.getString("extra_note_guid")
        val isLinked: Boolean = arguments?.getBoolean("extra_is_linked") ?: false
        if (noteGuid.isNullOrEmpty()) {
            safeThrowWithoutAffectingUser("MNEditorMenuDialog onError, noteGuid is null")
            dismissAllowingStateLoss()
            return
        }
        // Children without an id are skipped, so they stay inert.
        binding.menuContainer.children.filter { child ->
            child.id != View.NO_ID
        }.forEach { child ->
            child.setOnClickListener(this)
        }
        lifecycleScope.launch {
            // If the bottom sheet frame is not found, the init coroutine never runs. Otherwise it
            // starts after work already queued on that frame, inside lifecycleScope, so it is
            // cancelled with the fragment.
            dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.post {
                lifecycleScope.launch {
                    MNEditorMenuInitDataCoroutine(
                        dialog = this@MNEditorMenuDialog,
                        noteGuid = noteGuid,
                        isLinked = isLinked
                    ).invokeSuspend()
                }
            }
        }
    }

    /**
     * The listener is read at click time, so it can be set before or after showing.
     */
    fun setListener(newListener: OnMenuItemClickListener?) {
        listener = newListener
    }

    private var listener: OnMenuItemClickListener? = null

    interface OnMenuItemClickListener {
        fun onMenuItemClick(id: Int)
    }

    companion object {
        const val INITIAL_INDEX = 0

        /** The dialog's view binding, for MNEditorMenuInitDataCoroutine. */
        internal fun bindingOf(dialog: MNEditorMenuDialog) = dialog.binding
    }
}
