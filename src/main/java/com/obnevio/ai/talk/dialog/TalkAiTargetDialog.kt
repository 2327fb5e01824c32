/*
 * Shows a bottom-anchored dialog for choosing between two targets, a network option and a notebook
 * option, and highlights whichever one the activity-scoped TalkAIViewModel's targetValue selects.
 * Tapping an option runs the matching callback the caller assigned and then dismisses the dialog.
 * If that callback is still null, the dialog just dismisses. The binding exists only between
 * onCreateView and onDestroyView, and the targetValue observer is tied to that same view
 * lifecycle.
 */
package com.obnevio.ai.talk.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.evernote.payment.SecondaryDispatchClickListener
import com.obnevio.R
import com.obnevio.ai.chat.databinding.TalkaiDialogSelectTargetBinding
import com.obnevio.ai.talk.TalkAIViewModel

class TalkAiTargetDialog : DialogFragment() {
    private var _binding: TalkaiDialogSelectTargetBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has nulled the backing field.
     */
    internal val binding get() = _binding!!
    /**
     * activityViewModels returns the instance owned by the host activity, so targetValue reflects
     * state set by the activity or its other fragments.
     */
    private val viewModel by activityViewModels<TalkAIViewModel>()
    internal var networkSelected: Boolean = false
    private val viewCache = mutableMapOf<Int, android.view.View>()

    /**
     * Assigned by the caller before the dialog is shown and read on each tap of llNetwork.
     */
    internal var onFirstOptionSelected: (() -> Unit)? = null
    internal var onSecondOptionSelected: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog itself is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TalkAiBottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View {
        _binding = TalkaiDialogSelectTargetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding lets the old view tree be collected while the fragment instance
        // may live on.
        _binding = null
        viewCache.clear()
    }

    override fun onStart() {
        super.onStart()
        // The safe calls skip sizing entirely when there is no dialog or window.
        dialog?.window?.apply {
            // 根据资源文件设置对话框高度
            val width = android.view.WindowManager.LayoutParams.MATCH_PARENT
            // Full width with a fixed height from talk_ai_dialog_height, pinned to the bottom
            // edge.
            val height = resources.getDimensionPixelSize(R.dimen.talk_ai_dialog_height)
            setLayout(width, height)
            setGravity(android.view.Gravity.BOTTOM)
            // 设置底部弹出动画
            setWindowAnimations(R.style.TalkAiBottomDialogAnimation)
        }
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so updates stop at onDestroyView and the highlighter never
        // reads a nulled binding.
        viewModel.targetValue.observe(viewLifecycleOwner, Observer(TargetOptionHighlighter(this)))
        binding.llNetwork.setOnClickListener {
            onFirstOptionSelected?.invoke()
            dismiss()
        }
        binding.llNotebook.setOnClickListener {
            onSecondOptionSelected?.invoke()
            dismiss()
        }
        // The close icon is wired through SecondaryDispatchClickListener with this dialog and 4,
        // not a local lambda.
        binding.ivClose.setOnClickListener(SecondaryDispatchClickListener(this, 4))
    }

    companion object {
        /** The notebook option's click, as binding.llNotebook's listener does: the callback, then dismiss. */
        @JvmStatic
        fun onSecondOptionClick(dialog: TalkAiTargetDialog, view: android.view.View) {
            dialog.onSecondOptionSelected?.invoke()
            dialog.dismiss()
        }
    }
}
