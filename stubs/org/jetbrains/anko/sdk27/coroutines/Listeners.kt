// Stand-in for anko-sdk27-coroutines' listeners (org.jetbrains.anko.sdk27.coroutines.onClick, onCheckedChange,
// textChangedListener, __TextWatcher): each event launches its suspend handler in a coroutine on the main thread.
package org.jetbrains.anko.sdk27.coroutines

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun View.onClick(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(v: View?) -> Unit
) {
    setOnClickListener { v ->
        GlobalScope.launch(context) { handler(v) }
    }
}

fun CompoundButton.onCheckedChange(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(buttonView: CompoundButton?, isChecked: Boolean) -> Unit
) {
    setOnCheckedChangeListener { buttonView, isChecked ->
        GlobalScope.launch(context) { handler(buttonView, isChecked) }
    }
}

fun TextView.textChangedListener(
    context: CoroutineContext = Dispatchers.Main,
    init: __TextWatcher.() -> Unit
) {
    val listener = __TextWatcher(context)
    listener.init()
    addTextChangedListener(listener)
}

/** A TextWatcher whose callbacks are set by [onTextChanged] and [afterTextChanged]. */
class __TextWatcher(private val context: CoroutineContext) : TextWatcher {

    private var _onTextChanged: (suspend CoroutineScope.(CharSequence?, Int, Int, Int) -> Unit)? = null
    private var _afterTextChanged: (suspend CoroutineScope.(Editable?) -> Unit)? = null

    // No caller listens before a change.
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val handler = _onTextChanged ?: return
        GlobalScope.launch(context) { handler(s, start, before, count) }
    }

    fun onTextChanged(listener: suspend CoroutineScope.(CharSequence?, Int, Int, Int) -> Unit) {
        _onTextChanged = listener
    }

    override fun afterTextChanged(s: Editable?) {
        val handler = _afterTextChanged ?: return
        GlobalScope.launch(context) { handler(s) }
    }

    fun afterTextChanged(listener: suspend CoroutineScope.(Editable?) -> Unit) {
        _afterTextChanged = listener
    }
}
