/*
 * Wraps an InputConnection so that editing calls from the input method are recorded as typed
 * ImeInputEvent commands rather than applied at once. Calls made outside a batch edit run on the
 * wrapped connection immediately. Calls inside beginBatchEdit/endBatchEdit gather in a stack of
 * batches. When a batch closes, the event matchers get first chance to consume it whole, and
 * otherwise every recorded command is replayed in order. Query calls such as getTextBeforeCursor
 * first flush pending batches, but only when the current keyboard requires it.
 */
package com.evernote.android.ce.input

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import android.view.inputmethod.InputMethodManager
import app.input.match.DefaultMatcherSource
import app.input.match.EventMatcher
import app.keyboard.ImeKeyboard
import app.keyboard.KeyboardProvider
import app.keyboard.KnownImeKeyboard
import kotlin.reflect.KClass

public class CommandInputConnection(
  private val delegate: InputConnection?,
  private val view: View,
  imeKeyboardResolver: KeyboardProvider
) : InputConnectionWrapper(delegate, false), ImeConnection {
  /**
   * Class of the matcher that last consumed a batch while outer batches stayed open; it is passed
   * to the next matches call and cleared whenever a batch is replayed or flushed.
   */
  private var lastHandlerClass: KClass<out EventMatcher>? = null

  /**
   * Stack of open batches, innermost last, so nested beginBatchEdit calls each get their own list.
   */
  private val batches: MutableList<MutableList<ImeInputEvent>> = ArrayList()

  private val resolver: ImeKeyboard by lazy { imeKeyboardResolver.currentKeyboard() }

  /**
   * Unlike resolver, which uses the default synchronized lazy, this one uses NONE, so its first
   * access must not race across threads.
   */
  private val imeKeyboard: KnownImeKeyboard by lazy(LazyThreadSafetyMode.NONE) { resolver.toSupportedImeKeyboard() }

  /**
   * tryHandleBatch tries these in list order, so the first matching matcher wins.
   */
  private val eventMatchers: List<EventMatcher> by lazy { DefaultMatcherSource.createMatchers(this) }

  private val inputMethodManager: InputMethodManager by lazy {
    view.context.getSystemService("input_method") as InputMethodManager
  }

  // Records the command in the open batch, or runs it at once when there is none.
  private fun addCommand(command: ImeInputEvent, batch: MutableList<ImeInputEvent>? = batches.lastOrNull()) {
    if (batch != null) {
      batch.add(command)
      return
    }
    executeCommand(command)
  }

  // Replays all pending batches when the keyboard needs it or when forced.
  private fun flushBatches(source: String, forceFlush: Boolean) {
    // For keyboards that do not require flushing and without forceFlush, this does nothing, and
    // queries see the text as it was before the pending batches.
    if (!batches.isEmpty() && (imeKeyboard.flushingCommandsRequired || forceFlush)) {
      // Batches are copied and the stack cleared before replay, so tryHandleBatch sees an empty
      // stack and leaves lastHandlerClass null. Flushed batches are still open and have no closing
      // type 2 command.
      val batchesCopy = batches.toList()
      batches.clear()
      for (batch: List<ImeInputEvent> in batchesCopy) {
        if (!tryHandleBatch(batch)) {
          for (cmd: ImeInputEvent in batch) {
            executeCommand(cmd)
          }
          batch.recycleAll()
        }
      }
      lastHandlerClass = null
    }
  }

  /**
   * Returns true only when a matcher consumes the batch, in which case its commands are never
   * replayed; on false the caller must replay and recycle it.
   */
  private fun tryHandleBatch(batch: List<ImeInputEvent>): Boolean {
    for (eventMatcher: EventMatcher in eventMatchers) {
      if (eventMatcher.matches(batch, resolver, lastHandlerClass)) {
        batch.recycleAll()
        // For example, if an inner batch matches while the outer batch is still open, the matcher
        // class is kept for the next match; if no batch is left open, it is cleared.
        lastHandlerClass = if (batches.isNotEmpty()) eventMatcher::class else null
        return true
      }
    }
    return false
  }

  // Replays one recorded command on the wrapped connection.
  @SuppressLint("NewApi")
  private fun executeCommand(command: ImeInputEvent): Boolean {
    // Stays false when the delegate is null, the type is unknown or the call throws; every caller
    // ignores this value.
    var result = false
    try {
      val type: Int = command.type
      val connection = delegate!!
      // The type codes here must match the first argument passed to ImeInputEvent.obtain by each
      // recording method below.
      result = when (type) {
        1 -> connection.beginBatchEdit()
        2 -> connection.endBatchEdit()
        3 -> connection.setSelection(command.first, command.second)
        4 -> connection.deleteSurroundingText(command.first, command.second)
        5 -> connection.finishComposingText()
        6 -> connection.commitText(command.text, command.first)
        7 -> connection.commitCompletion(command.completionInfo)
        8 -> connection.setComposingRegion(command.first, command.second)
        9 -> connection.requestCursorUpdates(command.first)
        10 -> connection.deleteSurroundingTextInCodePoints(command.first, command.second)
        11 -> connection.setComposingText(command.text, command.first)
        12 -> connection.clearMetaKeyStates(command.first)
        13 -> connection.performPrivateCommand(command.action, command.data)
        14 -> connection.sendKeyEvent(command.keyEvent)
        15 -> connection.commitCorrection(command.correctionInfo)
        16 -> connection.commitContent(command.inputContentInfo as InputContentInfo, command.first, command.data)
        17 -> connection.performEditorAction(command.first)
        else -> throw NoWhenBranchMatchedException()
      }
    } catch (e: Throwable) {
      // a failing command is dropped
    }
    return result
  }

  override fun restartInput() {
    inputMethodManager.restartInput(view)
  }

  // Sends a DEL key press and release to the view.
  override fun sendDeleteKey(): Boolean =
    view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))

  /**
   * The batch is pushed before its type 1 command is recorded, so the command lands in the new
   * batch; nothing reaches the delegate until endBatchEdit or a flush.
   */
  public override fun beginBatchEdit(): Boolean {
    val batch = ArrayList<ImeInputEvent>()
    batches.add(batch)
    addCommand(ImeInputEvent.obtain(1, 0, 0, null, null, null, null, null, null, null), batch)
    return true
  }

  /**
   * Sets the selection on the delegate directly, outside the batch queue, then deletes it with a
   * DEL key; the key release is only sent if the press was dispatched.
   */
  override fun deleteSurrounding(before: Int, after: Int): Boolean {
    delegate!!.setSelection(before, after)
    return sendDeleteKey()
  }

  /**
   * Like the other recording methods, this returns true at once, before the command runs or fails.
   */
  public override fun clearMetaKeyStates(states: Int): Boolean {
    addCommand(ImeInputEvent.obtain(12, states, 0, null, null, null, null, null, null, null))
    return true
  }

  public override fun closeConnection() {
    flushBatches("closeConnection", false)
    super.closeConnection()
  }

  public override fun commitCompletion(info: CompletionInfo?): Boolean {
    addCommand(ImeInputEvent.obtain(7, 0, 0, null, info, null, null, null, null, null))
    return true
  }

  public override fun commitContent(
    inputContentInfo: InputContentInfo,
    flags: Int,
    opts: Bundle?
  ): Boolean {
    addCommand(ImeInputEvent.obtain(16, flags, 0, null, null, null, null, null, inputContentInfo, opts))
    return true
  }

  public override fun commitCorrection(info: CorrectionInfo?): Boolean {
    addCommand(ImeInputEvent.obtain(15, 0, 0, null, null, null, null, info, null, null))
    return true
  }

  /**
   * For example, commitText("a", 1) records type 6 with first = 1 and text "a", which replays as
   * commitText("a", 1).
   */
  public override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
    addCommand(ImeInputEvent.obtain(6, newCursorPosition, 0, text, null, null, null, null, null, null))
    return true
  }

  /**
   * Reads the delegate directly without flushing pending batches, and turns a null result into an
   * empty string.
   */
  override fun getTextBeforeCursorNoFlush(count: Int): CharSequence {
    return delegate!!.getTextBeforeCursor(count, 0) ?: ""
  }

  public override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
    addCommand(ImeInputEvent.obtain(4, beforeLength, afterLength, null, null, null, null, null, null, null))
    return true
  }

  public override fun deleteSurroundingTextInCodePoints(
    beforeLength: Int,
    afterLength: Int
  ): Boolean {
    addCommand(ImeInputEvent.obtain(10, beforeLength, afterLength, null, null, null, null, null, null, null))
    return true
  }

  public override fun endBatchEdit(): Boolean {
    // For example, beginBatchEdit, commitText("a", 1), endBatchEdit builds [1, 6, 2] here; if no
    // matcher takes it, the delegate receives beginBatchEdit, commitText and endBatchEdit in that
    // order.
    val batch = batches.removeLastOrNull()
    addCommand(ImeInputEvent.obtain(2, 0, 0, null, null, null, null, null, null, null), batch)
    // With no open batch, the type 2 command above has already run on the delegate directly.
    if (batch == null) {
      return true
    }
    if (tryHandleBatch(batch)) {
      return true
    }
    // An inner batch replays straight to the delegate, even while an outer batch is still
    // collecting commands.
    for (cmd: ImeInputEvent in batch) {
      executeCommand(cmd)
    }
    batch.recycleAll()
    lastHandlerClass = null
    return true
  }

  public override fun finishComposingText(): Boolean {
    addCommand(ImeInputEvent.obtain(5, 0, 0, null, null, null, null, null, null, null))
    return true
  }

  public override fun getCursorCapsMode(reqModes: Int): Int {
    // Each query below flushes first, so when flushing applies it reads text with the pending
    // commands already applied.
    flushBatches("getCursorCapsMode", false)
    return super.getCursorCapsMode(reqModes)
  }

  public override fun getExtractedText(request: ExtractedTextRequest?, flags: Int): ExtractedText? {
    flushBatches("getExtractedText", false)
    return super.getExtractedText(request, flags)
  }

  public override fun getHandler(): Handler? {
    flushBatches("getHandler", false)
    return super.getHandler()
  }

  public override fun getSelectedText(flags: Int): CharSequence? {
    flushBatches("getSelectedText", false)
    return super.getSelectedText(flags)
  }

  public override fun getTextAfterCursor(length: Int, flags: Int): CharSequence? {
    flushBatches("getTextAfterCursor", false)
    return super.getTextAfterCursor(length, flags)
  }

  public override fun getTextBeforeCursor(length: Int, flags: Int): CharSequence? {
    flushBatches("getTextBeforeCursor", false)
    return super.getTextBeforeCursor(length, flags)
  }

  public override fun performContextMenuAction(id: Int): Boolean {
    flushBatches("performContextMenuAction", false)
    return super.performContextMenuAction(id)
  }

  public override fun performEditorAction(editorAction: Int): Boolean {
    addCommand(ImeInputEvent.obtain(17, editorAction, 0, null, null, null, null, null, null, null))
    return true
  }

  public override fun performPrivateCommand(action: String?, data: Bundle?): Boolean {
    addCommand(ImeInputEvent.obtain(13, 0, 0, null, null, action, null, null, null, data))
    return true
  }

  public override fun reportFullscreenMode(enabled: Boolean): Boolean {
    flushBatches("reportFullscreenMode", false)
    return super.reportFullscreenMode(enabled)
  }

  public override fun requestCursorUpdates(cursorUpdateMode: Int): Boolean {
    addCommand(ImeInputEvent.obtain(9, cursorUpdateMode, 0, null, null, null, null, null, null, null))
    return true
  }

  public override fun sendKeyEvent(event: KeyEvent?): Boolean {
    addCommand(ImeInputEvent.obtain(14, 0, 0, null, null, null, event, null, null, null))
    return true
  }

  public override fun setComposingRegion(start: Int, end: Int): Boolean {
    addCommand(ImeInputEvent.obtain(8, start, end, null, null, null, null, null, null, null))
    return true
  }

  public override fun setComposingText(text: CharSequence?, newCursorPosition: Int): Boolean {
    // Gboard forces a flush before composing text, whatever the flushingCommandsRequired setting
    // says.
    if (imeKeyboard == KnownImeKeyboard.GBOARD) {
      flushBatches("setComposingText Gboard", true)
    }
    addCommand(ImeInputEvent.obtain(11, newCursorPosition, 0, text, null, null, null, null, null, null))
    return true
  }

  override fun setSelection(start: Int, end: Int): Boolean {
    addCommand(ImeInputEvent.obtain(3, start, end, null, null, null, null, null, null, null))
    return true
  }

  public override fun setTarget(target: InputConnection?) {
    // Pending batches are flushed before the target changes, so the commands they hold reach the
    // current delegate.
    flushBatches("setTarget", false)
    super.setTarget(target)
  }
}
