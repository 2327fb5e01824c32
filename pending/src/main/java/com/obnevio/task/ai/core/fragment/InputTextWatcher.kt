/*
 * Updates the input area after each edit: it shows the typed length against 200 (for example,
 * 5/200 for five characters) and turns the fragment's enter control on or off. The two empty
 * callbacks exist only because TextWatcher requires them.
 */
package com.obnevio.task.ai.core.fragment

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.R
import com.obnevio.ai.commercial.AiPaywallRemindManager

internal class InputTextWatcher(val fragment: TaskAiResultFragment) : TextWatcher {

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_remaining_word).text =
                (editable?.toString()?.length ?: 0).toString() + "/200"

        if (AiPaywallRemindManager.isCommercialEnabled()) {
            fragment.setEnterEnabled(!(editable == null || editable.isEmpty()))
        } else {
            // Without commercial mode, non-empty text is not enough: the view model's remaining
            // count must also be above zero.
            fragment.setEnterEnabled(!(editable == null || editable.isEmpty())
                    && fragment.aiViewModelOf.remainingCount() > 0)
        }
    }

}
