package com.evernote.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.EditText
import com.evernote.util.ToastUtils
import com.obnevio.R
import logging2.Logger2

/**
 * Emails a note (extra GUID) through the service to the addresses typed in: EmailNoteTask sends it
 * with the subject and message, then finishWithResult hands the outcome (EXTRA_RESULT) back.
 */
class EmailActivity : EvernoteFragmentActivity() {

    @JvmField
    var recipientsText: EditText? = null

    @JvmField
    var subjectText: EditText? = null

    @JvmField
    var messageText: EditText? = null

    private var sending = false

    /** The note's content goes into the mail: behind the pin lock like the note itself. */
    override fun isPinLockable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_note)
        recipientsText = findViewById(R.id.email_recipients)
        subjectText = findViewById(R.id.email_subject)
        messageText = findViewById(R.id.email_message)
        if (savedInstanceState == null) {
            subjectText!!.setText(intent.getStringExtra(EXTRA_SUBJECT))
        }
        findViewById<android.view.View>(R.id.email_send).setOnClickListener { send() }
    }

    /** Sends once: the addresses are split on commas, semicolons and spaces; each must be an email address. */
    private fun send() {
        if (sending) return
        val recipients = ArrayList<String>()
        for (part in recipientsText!!.text.toString().split(',', ';', ' ', '\n')) {
            val address = part.trim()
            if (address.isEmpty()) continue
            if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                ToastUtils.show(R.string.email_note_no_recipients)
                return
            }
            recipients.add(address)
        }
        if (recipients.isEmpty()) {
            ToastUtils.show(R.string.email_note_no_recipients)
            return
        }
        sending = true
        Thread(EmailNoteTask(this, recipients), "EmailNoteTask").start()
    }

    fun finishWithResult(result: EmailActivityResult) {
        setResult(if (result.isSuccess) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent().putExtra(EXTRA_RESULT, result))
        finish()
    }

    companion object {
        @JvmField
        val LOG: Logger2 = Logger2.forClass(EmailActivity::class.java)

        const val EXTRA_RESULT = "EXTRA_RESULT"
        private const val EXTRA_SUBJECT = "SUBJECT"

        /** The email screen for a note; a note of a linked notebook also carries that notebook's guid. */
        @JvmStatic
        fun createIntent(context: Context, subject: String?, noteGuid: String?, linkedNotebookGuid: String?): Intent =
            Intent(context, EmailActivity::class.java)
                .putExtra("GUID", noteGuid)
                .putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid)
                .putExtra(EXTRA_SUBJECT, subject)
    }
}
