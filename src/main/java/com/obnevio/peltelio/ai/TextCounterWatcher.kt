/*
 * Updates the assistant input's character counter and the request button's look after each edit.
 * The counter reads the length of the binding's input view rather than the editable passed in, and
 * shows it as length/200. The button is dimmed when no requests remain or the text is empty.
 */
package com.obnevio.peltelio.ai

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan

class TextCounterWatcher(private val fragment: AiAssistantFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        //Leave at noop
    }

    @SuppressLint("SetTextI18n")
    override fun afterTextChanged(editable: Editable?) {
        // Only a length of exactly 200 turns characters 0 to 3 red. For example, "200/200" colours
        // the leading "200".
        val inputTextBuilder = if ((fragment.binding?.inputView?.text?.length ?: 0) == 200) {
            SpannableString(
                "${fragment.binding?.inputView?.text?.length ?: 0}/200"
            ).apply {
                setSpan(
                    ForegroundColorSpan(Color.RED),
                    0, 3,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            SpannableString(
                "${fragment.binding?.inputView?.text?.length ?: 0}/200"
            )
        }

        fragment.binding?.let {
            it.inputLimitText.text = inputTextBuilder
        }
        // Alpha only changes how the button looks; it stays clickable whether dimmed or not.
        if (fragment.restTimes == 0 || (editable?.length ?: 0) == 0) {
            fragment.binding?.requestButton?.alpha = 0.3f
        } else {
            fragment.binding?.requestButton?.alpha = 1f
        }

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //Leave at noop
    }
}
