/*
 * Shows the user's common words as removable chips in a flow layout, with an input box for adding
 * more, and turns every click or key action into an intent for CommonWordsViewModel. It collects
 * the view model's state and redraws from it, diffing the words against wordViews so only added or
 * removed chips change. It separately collects one-shot events: toasts, the unsaved-changes
 * dialog, clearing the input and finishing. Initialize is sent only after both collectors are
 * launched. Back and cancel both send Close, and the activity itself finishes only on a
 * NavigateBack or SaveSuccess event.
 */
package com.obnevio.everreccard.ui.commonwords

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.R
import com.obnevio.databinding.ActivityEverreccardCommonWordsBinding
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import com.obnevio.everreccard.ui.commonwords.mvi.CommonWordsEvent
import com.obnevio.everreccard.ui.commonwords.mvi.CommonWordsIntent
import com.obnevio.everreccard.ui.commonwords.mvi.CommonWordsState
import com.obnevio.everreccard.ui.commonwords.mvi.CommonWordsViewModel
import fragmentdialog.dismissLoading
import fragmentdialog.showLoading
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 常用词编辑页
 *
 * 使用 MVI 架构实现状态管理
 */
class EverRecCardCommonWordsActivity : EvernoteActivity() {

    /**
     * Assigned in onCreate; the companion helpers read it, so calling them before onCreate throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: CommonWordsViewModel

    /**
     * Set to null in onDestroy, which is why every access goes through ?. and becomes a no-op
     * afterwards.
     */
    private var binding: ActivityEverreccardCommonWordsBinding? = null

    /**
     * Keyed by word text, so a word appears as at most one chip; this map is what renderState
     * diffs against.
     */
    private val wordViews = LinkedHashMap<String, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // 设置沉浸式状态栏
        val sdkInt = Build.VERSION.SDK_INT
        // statusBarColor only takes effect with translucent status cleared and system bar
        // backgrounds drawn, so these three steps go together.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older versions get the
        // layout flags alone.
        if (sdkInt >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        } else {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }

        // 软键盘弹出时调整窗口大小
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Inflated first because the listeners, collectors and insets handler below all reach
        // views through binding.
        binding = ActivityEverreccardCommonWordsBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        viewModel = ViewModelProvider(this)[CommonWordsViewModel::class.java]

        // 设置点击事件
        binding?.btnBack?.setOnClickListener {
            GalleryUtils.logEverRecCardInfo("CommonWordsActivity: 点击取消按钮")
            viewModel.handleIntent(CommonWordsIntent.Close)
        }
        binding?.btnSave?.setOnClickListener {
            GalleryUtils.logEverRecCardInfo("CommonWordsActivity: 点击保存按钮")
            viewModel.handleIntent(CommonWordsIntent.SaveWords)
        }
        binding?.btnAddWord?.setOnClickListener {
            GalleryUtils.logEverRecCardInfo("CommonWordsActivity: 点击添加按钮")
            submitWord()
        }

        // 初始化输入框键盘回车监听
        binding?.etInput?.setOnEditorActionListener { _, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE
                || (keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_DOWN)) {
                // Matching only ACTION_DOWN for Enter keeps the following key-up from adding the
                // word a second time; returning true consumes the action.
                submitWord()
                true
            } else false
        }

        // 初始化输入框文本变化监听
        binding?.etInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // 处理文本非空，启用添加按钮，否则禁用按钮
                val canAdd = !TextUtils.isEmpty(s?.toString()?.trim())
                binding?.btnAddWord?.isEnabled = canAdd
            }
        })
        // The watcher reacts only to later edits, so the starting disabled state is set here.
        binding?.btnAddWord?.isEnabled = false

        // 监听 ViewModel 状态变化
        lifecycleScope.launch {
            // Not tied to STARTED, so state is rendered from creation until lifecycleScope is
            // cancelled, including while stopped.
            viewModel.state.collectLatest { state ->
                renderState(state)
            }
        }

        // 监听 ViewModel 事件
        lifecycleScope.launch {
            // Unlike the state collector, events are handled inside the repeatOnLifecycle helper
            // with STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    handleEvent(event)
                }
            }
        }

        // Sent after both collectors are launched, so the view model's first response has a
        // collector.
        viewModel.handleIntent(CommonWordsIntent.Initialize)

        // 设置 WindowInsets 监听器，根据键盘高度调整输入框位置
        binding?.layoutInput?.let { ViewCompat.setOnApplyWindowInsetsListener(it, ImeInsetsAdjuster) }
    }

    override fun onBackPressed() {
        // super is not called, so back never finishes the activity directly.
        viewModel.handleIntent(CommonWordsIntent.Close)
    }

    private fun submitWord() {
        // A null binding or null text becomes "", which takes the early return.
        val text = binding?.etInput?.text?.toString()?.trim() ?: ""
        if (TextUtils.isEmpty(text)) {
            return
        }

        // Sends the trimmed text, e.g. "  hi " becomes "hi"; the input is cleared only when a
        // ClearInput event arrives.
        viewModel.handleIntent(CommonWordsIntent.AddWord(text))
    }

    /**
     * 根据状态渲染界面，差异化更新词条
     */
    internal fun renderState(state: com.obnevio.everreccard.ui.commonwords.mvi.CommonWordsState) {
        // Example: chips {a, b} and hotWords [b, c] remove a and add c, while b keeps its view.
        // New chips are appended at the end, so on-screen order follows arrival, not list order.
        val flowLayout = binding?.flowLayoutCommonWords

        if (flowLayout != null) {
            // 差异化更新常用词列表
            val currentWords = wordViews.keys.toSet()
            // Duplicate words in hotWords collapse here into one chip.
            val newWords = state.hotWords.toSet()

            // 删除不需要的词条
            (currentWords - newWords).forEach { word ->
                wordViews[word]?.let { view ->
                    flowLayout.removeView(view)
                    wordViews.remove(word)
                }
            }

            // 添加新词条
            (newWords - currentWords).forEach { word ->
                val view = createWordView(flowLayout, word)
                // createWordView has already added the view to the layout, so it is only recorded
                // here.
                wordViews[word] = view
            }
        }

        // 更新计数显示
        binding?.tvMyWords?.text = getString(R.string.everreccard_my_common_words, state.wordCount)

        // 更新保存按钮
        binding?.btnSave?.visibility = if (state.hasModified) View.VISIBLE else View.GONE
        // A disabled save button is also dimmed to half alpha so it looks inactive.
        binding?.btnSave?.isEnabled = state.canSave
        binding?.btnSave?.alpha = if (state.canSave) 1f else 0.5f

        // 更新加载状态
        if (state.isLoading) {
            // The same loading dialog serves loading and saving; when isSaving is true and
            // isLoading false, it is dismissed below and then shown again.
            showLoading(false)
            binding?.flowLayoutCommonWords?.isEnabled = false
        } else {
            dismissLoading()
            binding?.flowLayoutCommonWords?.isEnabled = true
        }

        // 更新保存状态
        if (state.isSaving) {
            // Runs after the canSave settings, so while saving the save button stays disabled and
            // dimmed whatever canSave says.
            showLoading(false)
            binding?.btnSave?.isEnabled = false
            binding?.btnSave?.alpha = 0.5f
        }
    }

    /**
     * 创建词条 View
     */
    private fun createWordView(parent: ViewGroup, word: String): View {
        // Inflated unattached so the margin params below are set before addView.
        val view = LayoutInflater.from(this)
            .inflate(R.layout.item_common_word, parent, false)

        val tvWord = view.findViewById<TextView>(R.id.tv_word)
        val btnDelete = view.findViewById<ImageButton>(R.id.btn_delete)

        tvWord.text = word
        btnDelete.setOnClickListener {
            // The listener captures the word; the chip disappears only when a later state no
            // longer lists it.
            viewModel.handleIntent(CommonWordsIntent.DeleteWord(word))
        }

        // 设置词条的 margins
        val lp = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.WRAP_CONTENT,
            ViewGroup.MarginLayoutParams.WRAP_CONTENT
        )
        // 8dp right and bottom spacing in pixels, e.g. density 2.75 gives (8 × 2.75).toInt() = 22
        // px.
        lp.setMargins(
            0,
            0,
            (8 * resources.displayMetrics.density).toInt(),
            (8 * resources.displayMetrics.density).toInt()
        )
        view.layoutParams = lp

        parent.addView(view)
        return view
    }

    private fun handleEvent(event: com.obnevio.everreccard.ui.commonwords.mvi.CommonWordsEvent) {
        when (event) {
            is CommonWordsEvent.ShowMessage -> {
                Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show()
            }
            is CommonWordsEvent.ShowError -> {
                Toast.makeText(this, event.error, Toast.LENGTH_SHORT).show()
            }
            is CommonWordsEvent.SaveSuccess -> {
                Toast.makeText(this, getString(R.string.everreccard_save_success), Toast.LENGTH_SHORT).show()
                // The toast is shown before finish, so it remains visible after the screen closes.
                finish()
            }
            is CommonWordsEvent.SaveFailed -> {
                // Error code 6403 gets its own string resource; any other code shows the event's
                // error text.
                val message = if (event.errorCode == 6403) {
                    getString(R.string.everreccard_common_words_sensitive_info)
                } else {
                    event.error
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
            is CommonWordsEvent.NavigateBack -> {
                finish()
            }
            is CommonWordsEvent.ShowUnsavedChangesDialog -> {
                // Save sends SaveWords, Don't save sends ConfirmCloseWithoutSave, and the neutral
                // cancel has no listener, so it only closes the dialog.
                AlertDialog.Builder(this)
                    .setTitle(R.string.everreccard_unsaved_changes_title)
                    .setMessage(R.string.everreccard_unsaved_changes_message)
                    .setPositiveButton(R.string.everreccard_save) { _, _ ->
                        viewModel.handleIntent(CommonWordsIntent.SaveWords)
                    }
                    .setNegativeButton(R.string.everreccard_dont_save) { _, _ ->
                        viewModel.handleIntent(CommonWordsIntent.ConfirmCloseWithoutSave)
                    }
                    .setNeutralButton(R.string.cancel, null)
                    .show()
            }
            is CommonWordsEvent.ClearInput -> {
                // Clearing the text fires afterTextChanged, which disables the add button again.
                binding?.etInput?.text?.clear()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the binding lets later callbacks fall through the null checks.
        binding = null
    }

    /**
     * Static entry points that take the activity explicitly and repeat the click listeners' work;
     * their view argument is not used.
     */
    companion object {
        /** The cancel (back) button's click, as btnBack's own listener does. */
        @JvmStatic
        fun onCancelClick(activity: EverRecCardCommonWordsActivity, view: android.view.View) {
            GalleryUtils.logEverRecCardInfo("CommonWordsActivity: 点击取消按钮")
            activity.viewModel.handleIntent(CommonWordsIntent.Close)
        }

        /** The save button's click, as btnSave's own listener does. */
        @JvmStatic
        fun onSaveClick(activity: EverRecCardCommonWordsActivity, view: android.view.View) {
            GalleryUtils.logEverRecCardInfo("CommonWordsActivity: 点击保存按钮")
            activity.viewModel.handleIntent(CommonWordsIntent.SaveWords)
        }

        /** The add button's click, as btnAddWord's own listener does. */
        @JvmStatic
        fun onAddClick(activity: EverRecCardCommonWordsActivity, view: android.view.View) {
            GalleryUtils.logEverRecCardInfo("CommonWordsActivity: 点击添加按钮")
            activity.submitWord()
        }

        /** A word's delete button: removes that word, as the word view's own listener does. */
        @JvmStatic
        fun onDeleteWordClick(activity: EverRecCardCommonWordsActivity, word: String, view: android.view.View?) {
            // Unlike the chip's own delete listener, this also logs the word before sending
            // DeleteWord.
            GalleryUtils.logEverRecCardInfo("CommonWordsActivity: 点击删除词条 $word")
            activity.viewModel.handleIntent(CommonWordsIntent.DeleteWord(word))
        }
    }
}
