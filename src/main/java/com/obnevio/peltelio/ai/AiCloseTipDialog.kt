/*
 * Confirmation sheet for giving up on the AI assistant. The give-up button runs the optional
 * callback and then closes. The cancel button only closes. setGiveUpCallback stores the callback
 * in a plain field, so a dialog that the system recreates has none.
 */
package com.obnevio.peltelio.ai

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnevio.R

class AiCloseTipDialog : AiBaseTipDialog() {

    private var giveUpCallback: (() -> Unit)? = null

    /**
     * This map is separate from the base class's private one. The override below does not call
     * super, so onDestroyView clears only this map.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ai_close_tip_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ai_close_give_up).setOnClickListener() {
            giveUpCallback?.invoke()
            dismiss()
        }
        view.findViewById<View>(R.id.ai_close_cancel).setOnClickListener() {
            dismiss()
        }
    }

    fun setGiveUpCallback(block: () -> Unit) {
        giveUpCallback = block
    }

    override fun clearViewCache() {
        viewCache.clear()
    }


    companion object {
        /** The give-up click: runs the callback and closes, as ai_close_give_up's own listener does. */
        @JvmStatic
        fun onGiveUpClicked(dialog: AiCloseTipDialog, view: View) {
            dialog.giveUpCallback?.invoke()
            dialog.dismiss()
        }
    }
}
