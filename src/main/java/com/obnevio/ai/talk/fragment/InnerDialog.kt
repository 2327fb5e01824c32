/*
 * Base class for a full-height, non-cancelable loading dialog with a spinning icon and loading
 * text supplied by the subclass. A subclass calls showResult when its sync ends. On success the
 * dialog closes at once. On failure it shows the subclass's error text and icon for two seconds,
 * then closes. The cancel label goes to FragmentActionListener with code 1.
 */
package com.obnevio.ai.talk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import androidx.fragment.app.DialogFragment
import com.evernote.ui.FragmentActionListener
import com.obnevio.R
import com.obnevio.ai.chat.databinding.TalkaiSyncLoadingBinding
import fragmentdialog.setDialogHeight

abstract class InnerDialog : DialogFragment() {

    /**
     * Every use is null-safe, so calls made before the view exists do nothing.
     */
    private var binding: TalkaiSyncLoadingBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return TalkaiSyncLoadingBinding.inflate(inflater, container, false)
            .also {
                binding = it
            }.root
    }

    /**
     * Turns once per second around the icon's centre (0.5 of its own width and height) and repeats
     * until cleared.
     */
    private val spinAnimation = RotateAnimation(
        0F,
        360F,
        RotateAnimation.RELATIVE_TO_SELF,
        0.5F,
        RotateAnimation.RELATIVE_TO_SELF,
        0.5F
    ).apply {
        duration = 1000
        repeatCount = RotateAnimation.INFINITE
    }

    override fun onDestroy() {
        // Stops the endless rotation so it does not outlive the dialog.
        binding?.ivIcon?.clearAnimation()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        setDialogHeight(-1)
        // Back press and outside touches do not dismiss it, so it closes through showResult or the
        // cancel label.
        dialog?.setCancelable(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.tvCancel?.setOnClickListener(FragmentActionListener(this, 1))
        binding?.apply {
            tvSyncLoading.setText(getLoadingTextRes())
            tvCancel.visibility = View.VISIBLE
            bgDivider.visibility = View.VISIBLE
            ivIcon.setImageResource(R.drawable.talkai_icon_loading)
            ivIcon.startAnimation(spinAnimation)
        }
    }

    fun showResult(success: Boolean) {
        if (success) {
            dismissAllowingStateLoss()
        } else {
            // 同步失败
            binding?.apply {
                ivIcon.clearAnimation()
                tvSyncLoading.setText(getErrorTextRes())
                tvCancel.visibility = View.GONE
                bgDivider.visibility = View.GONE
                ivIcon.setImageResource(R.drawable.talkai_ic_error)
            }
            // The close is posted on the text view to run after 2000 ms, which leaves the error
            // visible. dismissAllowingStateLoss does not throw if state was already saved.
            binding?.tvSyncLoading?.postDelayed({
                dismissAllowingStateLoss()
            }, 2_000)
        }
    }

    abstract fun startSync()

    abstract fun getLoadingTextRes(): Int

    abstract fun getErrorTextRes(): Int

}
