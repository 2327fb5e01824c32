/*
 * Image view that acts as a two-state switch, showing the on or off drawable for its current
 * state. A click flips the state, swaps the image and then passes the new state to the change
 * listener. setSwitch on its own changes the state and image without notifying anyone.
 */
package com.obnevio.privatelock.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.obnevio.R

class SwitchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.SwitchImageView)
            // Index 2 is the on drawable and index 1 the off drawable; -1 marks an attribute that
            // was not given.
            val onRes = ta.getResourceId(2, -1)
            if (onRes != -1) {
                this.onRes = onRes
            }
            val offRes = ta.getResourceId(1, -1)
            if (offRes != -1) {
                this.offRes = offRes
            }
            // Index 0 gives the starting state; it is applied after both drawables are read, so
            // the matching image is shown at once.
            setSwitch(ta.getBoolean(0, false))
            ta.recycle()
        }
        setOnClickListener {
            onClickToggle(it)
        }
    }

    private fun onClickToggle(view: View) {
        setSwitch(!switchOn)
        changeListener?.invoke(switchOn)
    }

    companion object {
        /** A click on the switch, as its own listener handles it: flips it and tells the listener. */
        @JvmStatic
        fun onErrorClick(switchView: SwitchImageView, view: View) = switchView.onClickToggle(view)
    }

    private var switchOn = false
    private var onRes:Int? = null
    private var offRes:Int? = null
    private var changeListener: ((Boolean) -> Unit)? = null

    fun setChangeListener(changeListener: ((Boolean) -> Unit)?) {
        this.changeListener = changeListener
    }

    fun setOffRes(offRes: Int?) {
        this.offRes = offRes
    }

    fun setOnRes(onRes: Int?) {
        this.onRes = onRes
    }

    fun setSwitch(on:Boolean) {
        switchOn = on
        if (on) {
            // With no drawable for the new state the image stays as it was, though the state still
            // changes.
            onRes?.let { setImageResource(it) }
        } else {
            offRes?.let { setImageResource(it) }
        }
    }
}
