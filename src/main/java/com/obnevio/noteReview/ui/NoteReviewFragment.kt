/*
 * Shows one note as a card in a stack of review cards, or a deleted-note layout when
 * TaskNoteUtil.isSpaceNote rejects the note's guid. onCreate reads the card index and looks up the
 * note's NoteReviewMeta in the activity-wide NoteReviewViewModel. onViewCreated fills in the title
 * and creation time and pushes the card back in Z by its index. onResume inflates the
 * ReviewComposer editor once per view and raises the card, and onPause lowers it again. Taps
 * forwarded through onWebViewTouch toggle the shared tool visibility, and request code 102 in
 * onActivityResult re-checks the note and reloads it.
 */
package com.obnevio.noteReview.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.doOnLayout
import androidx.fragment.app.activityViewModels
import vo.CardStatus as NoteCardStatus
import com.evernote.android.collect.asCommonDateTBallFreeString
import com.evernote.note.composer.richtext.ReviewComposer
import com.evernote.task.util.TaskNoteUtil
import com.obnevio.R
import com.obnevio.databinding.FragmentNoteReviewBinding
import com.obnevio.noteReview.vm.NoteReviewViewModel
import logging3.Timber as Logger
import app.review.NoteReviewMeta
import kotlin.math.abs

class NoteReviewFragment : ReadOnlyCEFragment() {

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * Scoped to the activity, so every card fragment in the same activity shares one instance and
     * one toolsVisibility value.
     */
    private val viewModel by activityViewModels<NoteReviewViewModel>()

    /**
     * Non-null only while a view built from the note layout exists; it stays null for the
     * deleted-note layout and after onDestroyView, so every safe call on it does nothing then.
     */
    private var binding: FragmentNoteReviewBinding? = null
    /**
     * Position of this card in the stack, read from "key_index" in onCreate; it is used as the
     * root view's tag and for the Z offset in onViewCreated.
     */
    private var index: Int = 0
    /**
     * Null when findItemByGuid finds no item for the guid; the title, creation time and editor
     * choice then fall back or are skipped.
     */
    private var noteData: NoteReviewMeta? = null
    /**
     * Set when the view is created and again for request code 102; only when it is true does
     * onResume build the editor.
     */
    private var hasValidNote = false

    /**
     * Both are filled in by onResume and cleared in onDestroyView, so a rebuilt view gets a fresh
     * editor.
     */
    private var composer: ReviewComposer? = null
    private var editorContainer: ViewGroup? = null

    private val logTag = "NoteReviewFragment"

    // 触摸事件记录
    private var touchStartInBottom = false
    /**
     * Position of the last ACTION_DOWN; moves are measured from this point, not from the previous
     * move.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f
    /**
     * Compared with raw MotionEvent coordinates, which are pixels, with no dp conversion: a 12 px
     * horizontal drift gives deltaX 12 > 10 and cancels the tap.
     */
    private val touchSlop = 10f // 移动阈值
    init {
        NoteCardStatus.PREV.status
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ViewGroup {
        // The same guid argument picks the layout here and, through getNoteGuid, is checked again
        // in onActivityResult.
        hasValidNote = TaskNoteUtil.isSpaceNote(arguments?.getString("key_note_guid"))
        if (hasValidNote) {
            // 初始化ViewBinding
            binding = FragmentNoteReviewBinding.inflate(inflater, container, false)
            // Setting the root as the fragment's container lets onResume later find the toolbar
            // inside it.
            this.container = binding?.root as? ViewGroup
        } else {
            this.container =
                inflater.inflate(
                    R.layout.fragment_note_review_delete,
                    container,
                    false
                ) as? ViewGroup

        }
        // Tags the root view with the card index (0 when onCreate found no "key_index").
        this.container?.setTag(index)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag xiaoming onCreateView:${this}")
        }
        // Both layouts must have a ViewGroup root, because the !! throws if container was set to
        // null.
        return this.container!!
    }

    /**
     * Returns null for the deleted-note layout and once the view has been destroyed.
     */
    fun getBinding(): FragmentNoteReviewBinding? = binding

    fun getNoteData(): NoteReviewMeta? = noteData

    fun getLogTag(): String = logTag

    /**
     * postValue hands the change to the main thread, so this and setNormalState can be called from
     * any thread, and the value lands later.
     */
    fun setLoadingState() {
        viewModel.toolsVisibility.postValue(View.INVISIBLE)
        viewModel.showToolsToastOnce()
    }

    fun setNormalState() {
        viewModel.toolsVisibility.postValue(View.VISIBLE)
    }

    /**
     * A tap is a DOWN followed by an UP with no MOVE straying more than touchSlop in either axis;
     * a null event or any other action is ignored.
     */
    fun onWebViewTouch(event: MotionEvent?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag onWebViewTouch event:$event, action:${event?.action}")
        }
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // 记录触摸开始位置
                touchStartInBottom = true
                touchStartX = event.x
                touchStartY = event.y
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "$logTag onWebViewTouch ACTION_DOWN touchStartInBottom:$touchStartInBottom")
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // 计算移动距离
                val deltaX = abs(event.x - touchStartX)
                val deltaY = abs(event.y - touchStartY)

                // 如果移动超过阈值，取消点击事件
                if (deltaX > touchSlop || deltaY > touchSlop) {
                    // Once cleared, the tap stays cancelled until the next DOWN, even if the
                    // finger drifts back within the threshold.
                    touchStartInBottom = false
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4, null, null,
                        "$logTag onWebViewTouch ACTION_MOVE touchStartInBottom:$touchStartInBottom deltaX:$deltaX deltaY:$deltaY"
                    )
                }
            }

            MotionEvent.ACTION_UP -> {
                // 没有大幅度移动时才切换状态
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "$logTag onWebViewTouch ACTION_UP touchStartInBottom:$touchStartInBottom")
                }
                if (touchStartInBottom) {
                    viewModel.toggleToolsVisibility()
                }
                // Resetting here keeps an UP that arrives without a fresh DOWN from toggling the
                // tools a second time.
                touchStartInBottom = false
            }
        }
    }

    fun getNoteGuid(): String {
        // Yields an empty string when there are no arguments or no guid.
        return (arguments?.getString("key_note_guid") ?: "")
    }

    override fun getFragmentName(): String {
        return logTag
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // After the activity started with this code returns, the note is checked again and the
            // card switches between its content and delete containers; with the deleted-note
            // layout, binding is null and only hasValidNote changes.
            102 -> {
                val nodeGuid = getNoteGuid()
                 hasValidNote = TaskNoteUtil.isSpaceNote(nodeGuid)
                if (!hasValidNote) {
                    binding?.run {
                        fragmentContainer.visibility = View.GONE
                        headerContainer.visibility = View.GONE
                        deleteContainer.visibility = View.VISIBLE
                    }
                } else {
                    binding?.run {
                        fragmentContainer.visibility = View.VISIBLE
                        headerContainer.visibility = View.VISIBLE
                        deleteContainer.visibility = View.GONE
                    }
                    // composer is null when the editor was never inflated, and the call is then
                    // skipped.
                    composer?.markSetupTime()
                    val title = viewModel.loadNoteContent(nodeGuid)
                    // A null title leaves the title shown earlier in place.
                    if (title != null) {
                        binding?.titleView?.text = title
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 获取索引参数
        index = arguments?.getInt("key_index") ?: 0
        // An empty guid is passed when the argument is absent, and a failed lookup leaves noteData
        // null.
        noteData = viewModel.findItemByGuid(arguments?.getString("key_note_guid") ?: "")
        arguments?.getInt("extra_card_status") ?: NoteCardStatus.PREV.status
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag xiaoming onCreate:${this}")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag xiaoming onDestroyView() ${this}")
        }
        // 清空view
        if (binding != null) {
            // Dropping the binding, editor container and composer keeps no views of the destroyed
            // hierarchy alive, and the null editorContainer makes the next onResume inflate the
            // editor again.
            binding = null
        }
        editorContainer = null
        composer = null

    }

    override fun onPause() {
        super.onPause()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag xiaoming onPause() ${this}")
        }
        // 在onPause()时先将卡片置后
        binding?.cardView?.elevation = 0f
    }

    override fun onResume() {
        super.onResume()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag xiaoming onResume:${this}")
        }

        // 加载编辑器
        if (hasValidNote) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "$logTag xiaoming populateEditorUI:${this}")
            }
            // editorContainer is set once per view, so later resumes do not inflate or add the
            // editor again.
            if (editorContainer == null) {
                // Without the note layout's container nothing is inflated, but the toolbar is
                // still set up below.
                if (binding?.fragmentContainer != null) {
                    editorContainer = LayoutInflater.from(mActivity)
                        .inflate(
                            R.layout.ce_review_layout, binding?.fragmentContainer, false
                        ) as ViewGroup
                    // If no ReviewComposer with this id exists, composer stays null, yet the
                    // container is still added to the card.
                    val editorView = editorContainer?.findViewById<ReviewComposer>(R.id.note_content)
                    if (editorView != null) {
                        composer = editorView.apply {
                            setAssociatedFragment(this@NoteReviewFragment)
                            noteData?.let {
                                // The editor is chosen from the note's source and extra only when
                                // the metadata lookup succeeded.
                                chooseEditor(it.source, it.extra)
                            }
                        }
                    }
                    binding?.fragmentContainer?.addView(editorContainer)
                }
                // The toolbar is looked up in the root assigned in onCreateContentView, set up,
                // then hidden straight away.
                val toolbarView = this@NoteReviewFragment.container?.findViewById<View>(R.id.toolbar) as Toolbar
                setupToolbar(toolbarView);
                toolbar?.visibility = View.GONE
            }
        }
        // Runs on every resume; for the deleted-note layout binding is null and nothing changes.
        binding?.cardView?.elevation = resources.getDimension(R.dimen.note_review_card_elevation)

    }


    override fun onStart() {
        super.onStart()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag xiaoming onStart() ${this}")
        }
    }

    override fun onStop() {
        super.onStop()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag xiaoming onStop() ${this}")
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$logTag xiaoming onViewCreated:${this}")
        }
        binding?.run {
            // Title and date are filled only when the note layout's container exists.
            fragmentContainer?.let {
                titleView?.text = noteData?.title
                // A missing creation time is formatted as 0L.
                createTimeView?.text = (noteData?.createTime?:0L).asCommonDateTBallFreeString()
            }
        }
        // doOnLayout runs once the view has been laid out, at once if it already has been.
        view.doOnLayout { p ->
            val pageHeight = view.height
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "$logTag doOnLayout onViewCreated pageHeight:$pageHeight")
            }
            // 卡片厚度
            view.translationZ = index * -10f
        }
    }
}
