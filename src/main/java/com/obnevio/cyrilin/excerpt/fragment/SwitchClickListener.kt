/*
 * Click listener that picks its behavior from clickType and casts its two untyped arguments to
 * what that behavior needs. CLEAR_EDIT_TEXT expects a book-search binding and an
 * EMBookSearchFragment, while every other type expects an AlertDialog and an Activity.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.databinding.LayoutFragmentCyrilinBookSearchBinding

class SwitchClickListener(
    private val withArg1: Any,
    private val withArg2: Any,
    private val clickType: Int
) : View.OnClickListener {
    companion object {
        const val CLEAR_EDIT_TEXT = 0
    }

    /**
     * Arguments that do not match the given type make the casts below throw ClassCastException.
     */
    override fun onClick(v: View) {
        @Suppress("UNCHECKED_CAST")
        when (clickType) {
            CLEAR_EDIT_TEXT -> {
                // 清空输入: the same steps as the fragment's own clear button.
                val binding = withArg1 as LayoutFragmentCyrilinBookSearchBinding
                binding.bookInfoInput.setText("")
                // Besides clearing the text, the clicked view itself is hidden before the keyboard
                // is shown again.
                v.visibility = View.GONE
                (withArg2 as EMBookSearchFragment).showKeyboard(binding.bookInfoInput)
            }
            else -> {
                val dialog = withArg1 as AlertDialog
                val activity = withArg2 as Activity
                dialog.dismiss() //关闭alertDialog
                // The system Bluetooth settings open only after the dialog has been dismissed.
                val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                activity.startActivity(intent)
            }
        }
    }
}
