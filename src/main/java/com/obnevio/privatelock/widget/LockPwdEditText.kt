/*
 * Wraps an inflated password field and a clear button into one view. Each text change checks
 * whether the field is non-empty and reports that flag and the full text to the two optional
 * callbacks. The clear button shows only while there is text. Tapping the clear button empties the
 * field, which runs the same change path, so listeners then receive false and an empty string.
 */
package com.obnevio.privatelock.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.R
import kotlinx.android.synthetic.main.layout_lock_pwd_edittext.*

class LockPwdEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_lock_pwd_edittext, this)

        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.LockPwdEditText)
            // Reads the first attribute of the LockPwdEditText styleable as the hint; a missing
            // attribute gives null, which leaves the field with no hint.
            val hint = ta.getString(0)
            ta.recycle()
            et_lock_pwd_edittext.hint = hint
        }

        et_lock_pwd_edittext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Reads the field's own text, so the boolean flag and the string passed to the
                // callbacks always describe the same content.
                var hasPwd = et_lock_pwd_edittext.text.toString().isNotEmpty()
                textChangeCallback?.invoke(hasPwd)
                textCallback?.invoke(et_lock_pwd_edittext.text.toString())
                if (hasPwd) {
                    fl_lock_pwd_et_clear.visibility = View.VISIBLE
                } else {
                    fl_lock_pwd_et_clear.visibility = View.GONE
                }
            }
        })

        fl_lock_pwd_et_clear.setOnClickListener {
            et_lock_pwd_edittext.setText("")
        }
    }

    fun getPwdText(): String = et_lock_pwd_edittext.text.toString()

    var textChangeCallback: ((Boolean) -> Unit)? = null

    fun setTextChangeCallBack(callBack: ((Boolean) -> Unit)?) {
        this.textChangeCallback = callBack
    }

    /** Gets the whole text after each change (the screens submit at the eighth character). */
    private var textCallback: ((String) -> Unit)? = null

    // The public property textChangeCallback already gets a JVM setter named setTextChangeCallback
    // that takes a function, so this overload needs its own JVM name to avoid a signature clash;
    // Java calls it as setTextCallback.
    @JvmName("setTextCallback")
    fun setTextChangeCallback(callBack: ((String) -> Unit)?) {
        this.textCallback = callBack
    }

    companion object {
        val DEFAULT_STATE = 0
    }
}
