/*
 * Clears the add-resource dialog's search box when clicked, drops its focus and hides the soft
 * keyboard.
 */
package com.obnevio.ai.talk.fragment

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.obnevio.ai.chat.databinding.TalkaiCommonDialogAddResBinding

class ClearSearchClickListener(
    private val binding: TalkaiCommonDialogAddResBinding,
    private val fragment: BaseAddResFragment<*>
) : View.OnClickListener {

    override fun onClick(view: View) {
        with(binding.etSearch) {
            setText("")
            clearFocus()
            // Context is null once the fragment is detached; the text is still cleared, but the
            // keyboard call is skipped.
            fragment.context?.let { context ->
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // windowToken belongs to the search field, since this runs inside
                // with(binding.etSearch); flag 0 adds no extra hide conditions.
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            }
        }
    }

}
