/*
 * Lets the user edit a share comment passed in through the "own_words" extra and hands the result
 * back with setResult. On the finish tap, the text is trimmed. Empty text is returned at once.
 * Text of up to 100 characters is sent with the account's auth token to a server check endpoint,
 * with OwnWordsCheckCallback given the request outcome. handleSaveResponse reads such a response:
 * SUCCESS returns ownWords and finishes, AUDIT_STATUS_REJECTED puts a sensitive-words error on the
 * input, and any other code clears the error and shows a retry toast.
 */
package com.obnevio.discoveryinxiang

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.ShareImageHelper
import interceptor.AppEventBusHolder
import org.json.JSONObject

class EverHubOwnWordsEditActivity : EvernoteActivity() {

    /**
     * Holds the incoming words, then the trimmed text from the latest finish tap.
     * handleSaveResponse returns this value, so the result is the text that was sent for checking.
     */
    private var ownWords: String? = null

    companion object {
        /** The save click: forwarded to the finish button, so its own listener checks and saves the words. */
        @JvmStatic
        fun onSaveClick(activity: EverHubOwnWordsEditActivity, view: android.view.View) =
            activity.findViewById<android.view.View>(R.id.tv_finish).performClick()

        /**
         * Cursor position used when no words were passed in.
         */
        private const val NO_VALUE = 0
        fun handleSaveResponse(
            context: EverHubOwnWordsEditActivity,
            response: String
        ) {
            // JSONObject throws JSONException on text that is not valid JSON. A missing
            // commonResponse gives a null code and takes the retry-toast branch.
            val obj = JSONObject(response)
            val commonCode = obj.optJSONObject("commonResponse")?.optString("commonCode")
            if (commonCode == "SUCCESS") {
                context.setResult(
                    RESULT_OK,
                    Intent().putExtra("own_words", context.ownWords)
                )
                context.finish()
            } else if (commonCode == "AUDIT_STATUS_REJECTED") {
                context.findViewById<TextInputLayout>(R.id.input)
                    .error = context.getString(R.string.has_sensitive_words)
            } else {
                context.findViewById<TextInputLayout>(R.id.input)
                    .error = null
                ToastUtils.show(R.string.net_error_retry_later)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_own_words_edit)
        intent?.let {
            ownWords = it.getStringExtra("own_words")
            findViewById<EditText>(R.id.et_content).setText(ownWords)
        }
        // Puts the cursor after the existing text, for example at 5 for "hello".
        findViewById<EditText>(R.id.et_content)
            .setSelection(ownWords?.length ?: NO_VALUE)
        KeyboardUtils.showKeyboardDelayed(findViewById(R.id.et_content), 100)
        // The counter's 100 matches the length check in the finish listener. maxEms limits the
        // field's width, not how much text it holds.
        findViewById<TextInputLayout>(R.id.input).counterMaxLength = 100
        findViewById<EditText>(R.id.et_content).maxEms = 100
        findViewById<TextInputLayout>(R.id.input).isErrorEnabled = true
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            // Trimming first means text made only of whitespace counts as empty.
            ownWords = findViewById<EditText>(R.id.et_content).text.toString().trim()

            when {
                // Empty text skips the server check and returns an empty string as the new words.
                ownWords?.isEmpty() ?: false -> {
                    setResult(
                        RESULT_OK,
                        Intent().putExtra("own_words", ownWords)
                    )
                    finish()
                }
                ownWords?.length ?: 0 <= 100 -> {
                    // When offline, only a toast is shown, and no dialog or request is started.
                    if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        ToastUtils.show(R.string.net_error_retry_later)
                    } else {
                        ShareImageHelper.showLoadingDialog(
                            this,
                            R.string.ever_hub_saving,
                            true,
                            false,
                            null
                        )
                        // The request goes to the account's service URL plus the check path, with
                        // the auth token in the "auth" header and the trimmed words as
                        // "shareComment".
                        val session = AppEventBusHolder.getInstance().newRequest()
                        session.url(
                            AccountUtils.accountManager()
                                .getAccount()
                                .info()
                                .getServiceUrl() + "/third/discovery/client/restful/public/share/blog-note/check"
                        )
                        session.addHeader(
                            "auth",
                            AccountUtils.accountManager().getAccount().getAuthToken()
                        )
                        session.addParam(
                            "shareComment", ownWords
                        )
                        session.execute(OwnWordsCheckCallback(this))
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }
    }
}
