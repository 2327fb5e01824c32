package com.evernote.ui

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evernote.AppPreferences
import com.evernote.client.Account2
import com.evernote.util.ToastUtils
import com.google.android.material.chip.ChipGroup
import com.obnevio.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging2.Logger2
import java.util.ArrayList

/**
 * The tag editor of TagEditActivity: the note's tags (arguments GUID, TAG_LIST, LINKED_NOTEBOOK_GUID;
 * or NOTE_COUNT notes with NOTE_GUID_LIST and OLD_TAGS_PREFIX_i) as removable tag views, an input
 * that adds a tag on Enter or comma, and the account's tags to tick. OK writes the tags to the notes
 * when UPDATE_TAGS is set, and answers with TAG_NAME_LIST / TAGS_CHANGED; leaving with changes asks
 * TagEditActivity's discard dialog (1) first.
 */
class TagEditDialogFragment : EvernoteDialogFragment() {

    /** Tells TagListAdapter which of the account's tags are on the note. */
    class TagSelectionChecker(@JvmField val fragment: TagEditDialogFragment)

    /** Makes the view of one tag. */
    inner class TagViewFactory {
        fun createTagView(): TextView =
            layoutInflater.inflate(R.layout.tag_edit_bubble, tagsContainer, false) as TextView
    }

    @JvmField
    val tags = ArrayList<String>()

    /** Tags proposed for the note (smart tags); added by a click on their bubble. */
    @JvmField
    val suggestedTags = ArrayList<String>()

    @JvmField
    val selectionChecker = TagSelectionChecker(this)

    @JvmField
    val tagViewFactory = TagViewFactory()

    lateinit var tagInput: AutoCompleteTextView

    lateinit var editHint: View

    lateinit var editContainer: View

    private lateinit var tagsContainer: ChipGroup
    private var tagListAdapter: TagListAdapter? = null
    private val accountTags = ArrayList<String>()
    private val initialTags = ArrayList<String>()
    private var loadDisposable: Disposable? = null

    private fun args(): Bundle = arguments ?: Bundle()

    fun getCurrentAccount(): Account2 = activity.account

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialTags.addAll(startTags())
        tags.addAll(savedInstanceState?.getStringArrayList(KEY_TAGS) ?: initialTags)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(KEY_TAGS, tags)
    }

    /** One note: its tags. Several notes: the tags all of them have. */
    private fun startTags(): List<String> {
        val noteCount = args().getInt("NOTE_COUNT", -1)
        if (noteCount <= 1) {
            return args().getStringArrayList("TAG_LIST") ?: emptyList()
        }
        var common: List<String>? = null
        for (index in 0 until noteCount) {
            val old = args().getStringArrayList("OLD_TAGS_PREFIX_$index") ?: emptyList<String>()
            common = common?.filter { tag -> old.any { it.equals(tag, ignoreCase = true) } } ?: old
        }
        return common ?: emptyList()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.tag_edit_dialog, null)
        editHint = view.findViewById(R.id.tag_edit_hint)
        editContainer = view.findViewById(R.id.tag_edit_container)
        tagsContainer = view.findViewById(R.id.tag_edit_tags)
        tagInput = view.findViewById(R.id.tag_edit_input)
        val focusInput = View.OnClickListener {
            tagInput.requestFocus()
            (activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(tagInput, InputMethodManager.SHOW_IMPLICIT)
        }
        editHint.setOnClickListener(TagEditClickListener(this, focusInput))
        tagsContainer.setOnClickListener(ComboClickListener(this, focusInput, 0))
        tagInput.setOnKeyListener(TagEditKeyListener(this))
        tagInput.addTextChangedListener(TagEditTextWatcher(this))
        tagInput.onItemClickListener = TagEditItemClickListener(this)
        val list = view.findViewById<ListView>(R.id.tag_edit_list)
        val adapter = TagListAdapter(activity, accountTags, selectionChecker)
        list.adapter = adapter
        list.onItemClickListener = TagSuggestionItemClickListener(this)
        tagListAdapter = adapter
        if (tags.isNotEmpty()) {
            editHint.visibility = View.GONE
            editContainer.visibility = View.VISIBLE
        }
        refreshTagViews()
        loadAccountTags()
        return AlertDialog.Builder(activity)
            .setTitle(R.string.tags)
            .setView(view)
            .setPositiveButton(R.string.ok, this)
            .setNegativeButton(R.string.cancel, this)
            .create()
    }

    /** OK saves, Cancel leaves (a listener of the screen takes the click instead when there is one). */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (shouldHandleClick()) {
            handleClick(dialog, which)
            return
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            save()
        } else {
            leave()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        leave()
    }

    override fun onDestroy() {
        loadDisposable?.dispose()
        super.onDestroy()
    }

    /** The account's tags, for the list and the input's completion. */
    private fun loadAccountTags() {
        val account = getCurrentAccount()
        val linked = args().getString("LINKED_NOTEBOOK_GUID") != null
        loadDisposable = Single.fromCallable {
            val names = ArrayList<String>()
            val cursor = if (linked) account.getDataProvider().listLinkedTags(0) else account.getDataProvider().listAllTags(0)
            if (cursor != null) {
                try {
                    for (i in 0 until cursor.count) {
                        if (cursor.moveTo(i)) {
                            cursor.name?.let { names.add(it) }
                        }
                    }
                } finally {
                    cursor.close()
                }
            }
            names
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ names ->
                accountTags.clear()
                accountTags.addAll(names)
                tagListAdapter?.notifyDataSetChanged()
                tagInput.setAdapter(ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, names))
            }, { LOG.error("loadAccountTags - failed", it) })
    }

    fun isTagSelected(tag: String): Boolean = tags.any { it.equals(tag, ignoreCase = true) }

    fun addTag(tag: String) {
        val name = tag.trim()
        if (name.isNotEmpty() && !isTagSelected(name)) {
            tags.add(name)
        }
    }

    fun removeTag(tag: String) {
        tags.removeAll { it.equals(tag, ignoreCase = true) }
    }

    /** Below the account's limit of tags per note. */
    fun canAddMoreTags(): Boolean = tags.size < maxTagsPerNote()

    fun canAddTag(tag: String): Boolean = !isTagSelected(tag) && canAddMoreTags()

    /** A typed tag: not blank, not on the note yet, and room for it (else the limit is told). */
    fun isValidNewTag(tag: String): Boolean {
        if (tag.isBlank() || isTagSelected(tag.trim())) {
            return false
        }
        if (!canAddMoreTags()) {
            ToastUtils.show(R.string.too_many_tags_on_note)
            return false
        }
        return true
    }

    private fun maxTagsPerNote(): Int {
        val level = getCurrentAccount().info().serviceLevel
        val limits = AppPreferences.AccountLimitsCache.getAccountLimits(activity)[level]
        // limits not yet fetched from the service read 0: the default applies
        return limits?.noteTagCountMax?.takeIf { it > 0 } ?: DEFAULT_MAX_TAGS
    }

    /** Text typed up to a comma: it becomes a tag and the input is cleared. */
    fun onTagEntered(tagName: TextView) {
        val tag = tagName.text.toString()
        if (isValidNewTag(tag)) {
            addTag(tag)
        }
        tagInput.setText("")
        refreshTags()
    }

    fun refreshTags() {
        refreshTagViews()
        tagListAdapter?.notifyDataSetChanged()
    }

    /** One view per tag of the note; a click on it takes the tag off. */
    fun refreshTagViews() {
        if (!this::tagsContainer.isInitialized) {
            return
        }
        tagsContainer.removeAllViews()
        for (tag in tags) {
            val view = tagViewFactory.createTagView()
            view.text = tag
            view.setOnClickListener {
                removeTag(tag)
                refreshTags()
            }
            tagsContainer.addView(view)
        }
    }

    private fun changed(): Boolean =
        tags.size != initialTags.size || tags.any { tag -> initialTags.none { it.equals(tag, ignoreCase = true) } }

    /** Cancel: with changes, TagEditActivity asks whether to discard them. */
    private fun leave() {
        if (changed()) {
            activity.betterShowDialog(DIALOG_DISCARD)
        } else {
            activity.finish()
        }
    }

    private fun save() {
        val changed = changed()
        if (changed && args().getBoolean("UPDATE_TAGS", false)) {
            writeTags()
        }
        val data = Intent()
        data.putStringArrayListExtra("TAG_NAME_LIST", ArrayList(tags))
        data.putExtra("TAGS_CHANGED", changed)
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    /** Writes the tags to the note, or to each note: its own tags keep those not taken off here. */
    private fun writeTags() {
        val tagUtil = getCurrentAccount().getDataProvider()
        val linkedNotebookGuid = args().getString("LINKED_NOTEBOOK_GUID")
        val noteCount = args().getInt("NOTE_COUNT", -1)
        if (noteCount <= 1) {
            tagUtil.sendUpdateTagsIntent(activity, args().getString("GUID"), ArrayList(initialTags), ArrayList(tags), linkedNotebookGuid)
            return
        }
        val guids = args().getStringArrayList("NOTE_GUID_LIST") ?: return
        val removed = initialTags.filter { tag -> tags.none { it.equals(tag, ignoreCase = true) } }
        for ((index, guid) in guids.withIndex()) {
            val old = args().getStringArrayList("OLD_TAGS_PREFIX_$index") ?: continue
            val new = ArrayList(old.filter { tag -> removed.none { it.equals(tag, ignoreCase = true) } })
            tags.filter { tag -> new.none { it.equals(tag, ignoreCase = true) } }.forEach { new.add(it) }
            tagUtil.sendUpdateTagsIntent(activity, guid, old, new, linkedNotebookGuid)
        }
    }

    companion object {
        @JvmField
        val LOG: Logger2 = Logger2.forClass(TagEditDialogFragment::class.java)

        private const val KEY_TAGS = "TAGS"
        private const val DEFAULT_MAX_TAGS = 100

        /** TagEditActivity's dialog that confirms discarding the changes. */
        private const val DIALOG_DISCARD = 1

        /** A click on the tags: the input shows in place of the hint, then [listener] runs. */
        @JvmStatic
        fun onTagClick(fragment: TagEditDialogFragment, listener: View.OnClickListener, view: View) {
            TagEditClickListener(fragment, listener).onClick(view)
        }
    }
}
