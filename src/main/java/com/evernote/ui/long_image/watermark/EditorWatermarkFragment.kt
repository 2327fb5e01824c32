/*
 * Lets the user type watermark text of at most 20 characters, with a live counter, and sends it
 * for a server check before saving. The fragment is its own TextWatcher. It trims any input over
 * 20 characters and keeps the counter in step. The save button runs onSaveClicked, which rejects
 * over-long or blank text. Otherwise it posts the text through the event bus, tagged with the view
 * model, so clearing that model cancels the request. The model's text LiveData feeds back into the
 * edit field.
 */
package com.evernote.ui.long_image.watermark

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import interceptor.AppEventBusHolder
import com.evernote.ui.EvernoteFragment
import com.evernote.util.AccountUtils
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.obnevio.R

class EditorWatermarkFragment : EvernoteFragment(), TextWatcher {
    /**
     * Resolved lazily on first access, so a missing "extra_guid" argument only throws an
     * IllegalArgumentException when guid is first read.
     */
    private val guid by lazy { requireArguments().getString("extra_guid") ?: throw IllegalArgumentException("guid is null") }
    /**
     * Scoped to this fragment, so the model, and any request tagged with it, lives until the
     * fragment's ViewModelStore is cleared.
     */
    private val viewModel by lazy { ViewModelProvider(this@EditorWatermarkFragment).get(EditWaterMarkViewModel::class.java) }
    override fun getFragmentName() = "EditorWatermarkFragment"

    override fun getDialogId(): Int {
        return 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_watermark, container, false)
    }

    override fun onDestroyView() {
        // The keyboard is hidden while the host activity is still at hand, before the view
        // hierarchy is torn down.
        KeyboardUtils.hideKeyboard(getHostActivity())
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment as the watcher, so every edit runs onTextChanged and
        // afterTextChanged.
        requireView().findViewById<EditText>(R.id.edit_text).addTextChangedListener(this)
        requireView().findViewById<TextView>(R.id.save).setOnClickListener {
            onSaveClicked(this@EditorWatermarkFragment, it)
        }
        requireView().findViewById<ImageView>(R.id.back)
            .setOnClickListener { activity?.finish() }
        //初始值
        requireView().findViewById<TextView>(R.id.counter).text = "0/20"

        // Observing with the view lifecycle owner stops updates once the view is gone; setText
        // re-enters the watcher, so the counter follows the new text.
        viewModel.text.observe(viewLifecycleOwner, { text -> requireView().findViewById<EditText>(R.id.edit_text).setText(text) })
    }

    @SuppressLint("SetTextI18n")
    override fun afterTextChanged(s: Editable?) {
        requireView().findViewById<TextView>(R.id.counter).text = "${s?.length}/20"
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // If 25 characters are pasted, characters 20 to 25 are deleted, leaving 20. The deletion
        // fires the watcher again, but at length 20 the check fails and nothing more is removed.
        if ((s?.length ?: 0) > 20) {
            ToastUtils.makeText(R.string.only_supports_20_characters, Toast.LENGTH_SHORT).show()
            requireView().findViewById<EditText>(R.id.edit_text).text.delete(20, s?.length ?: 0)
        }
    }

    companion object {
        /**
         * Three outcomes: a toast for more than 20 characters, a toast and early return for text
         * that is blank after trimming, otherwise an audit request whose result goes to
         * SaveWatermarkCallback with the model and the untrimmed text.
         */
        fun onSaveClicked(fragment: EditorWatermarkFragment, view: View) {
            val editText = fragment.requireView().findViewById<EditText>(R.id.edit_text)
            if (editText.text.length > 20) {
                ToastUtils.makeText(R.string.only_supports_20_characters, Toast.LENGTH_SHORT).show()
            } else {
                val model = fragment.viewModel
                val text = editText.text.toString()
                //去空格之后小于1则不保存
                if (text.trim().length < 1) {
                    ToastUtils.makeText(R.string.preview_long_image_failed_to_save_watermark, Toast.LENGTH_SHORT).show()
                    return
                }
                // A null auth token becomes an empty string, so the "auth" header is still added.
                val ticket = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
                // The text is sent to the server's audit blacklist check before it is saved
                val builder = AppEventBusHolder.getInstance().newRequest()
                // Tagging with the model ties the request to EditWaterMarkViewModel.onCleared,
                // which cancels by this tag.
                builder.tag(model)
                builder.url(AccountUtils.accountManager().currentAccount().info().serviceUrl() + "/third/share/note/audit/blackList")
                builder.addHeader("auth", ticket)
                builder.addParam("text", text)
                builder.execute(SaveWatermarkCallback(model, text))
            }
        }
    }
}
