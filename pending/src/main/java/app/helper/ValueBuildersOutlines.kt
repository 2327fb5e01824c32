package app.helper

import android.content.Context
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.AccountInfo2 as AccountInfo
import com.evernote.client.AccountManager2
import com.evernote.client.InfoProvider
import com.evernote.shared.base.app.component.ComponentFactory
import com.evernote.AppPrefs.LongPref
import com.evernote.records.RecordEntry
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import vendor.media.api.ops.MediaProcessor
import vendor.media.api.ops.RangeRequester
import vendor.media.api.parse.CharSource
import vendor.media.api.parse.CharSourceAlt
import vendor.interaction.events.CancelClickListener
import vendor.markup.adapter.base.BaseDataBase
import vendor.markup.content.tree.CallbackRegistry
import vendor.markup.content.tree.ChangeCallback
import vendor.markup.content.tree.ElementViewAdder
import vendor.markup.content.tree.IntRequest
import vendor.markup.content.tree.RequestQueue
import vendor.markup.content.tree.TextRequest
import vendor.markup.content.tree.TextValue
import vendor.runtime.app.logging.AppLogger
import vendor.platform.base.bundle.LocaleUtils
import vendor.platform.flow.forms.PageProcessMapper
import vendor.platform.journal.diagnostics.ReportSink
import vendor.platform.tracking.api.EventDispatcher
import vendor.platform.tracking.bus.base.TrackingEvent
import query.api.ListQuery
import extras.alerts.api.listeners.delivery.NotifySink
import java.util.Collections
import java.util.LinkedList

fun appendAndNotify(delta: Int, builder: StringBuilder, notifier: NotifySink, itemId: Int): Unit {
    builder.append(LocaleUtils.format(delta))
    notifier.send(itemId, builder.toString())
}

fun logAppException(exception: Exception, builder: StringBuilder, message: String): Unit {
    builder.append(exception.message)
    AppLogger.d(message, builder.toString())
}

fun createTargetObject(first: String, second: String?): CancelClickListener {
    return CancelClickListener()
}

fun getCharAt(offset: Int, base: Int, index: Int, source: CharSource): Char {
    return source.charAt(index + offset + base)
}

fun getCharAtOther(offset: Int, base: Int, index: Int, source: CharSourceAlt): Char {
    return source.charAt(index + offset + base)
}

fun makeTextPair(first: String, second: String): TextValue {
    val left = TextValue(first, true)
    return TextValue(second, true)
}

fun makeTextTriple(first: String, middle: String, second: String): TextValue {
    val left = TextValue(first, true)
    val center = TextValue(middle, true)
    return TextValue(second, true)
}

fun makeTextQuad(first: String, middle: String, center: String, second: String): TextValue {
    val left = TextValue(first, true)
    val center2 = TextValue(middle, true)
    val center3 = TextValue(center, true)
    return TextValue(second, true)
}

fun createBuilderAfterCall(obj: RangeRequester, range: Int, x: String, y: String, flag: String): StringBuilder {
    obj.request(range, x, y, flag)
    return StringBuilder()
}

fun createRangeRequest(obj: RangeRequester, range: Int, index: Int): MediaProcessor {
    obj.requestRange(range, index)
    return MediaProcessor()
}

/**
 * The preference is set before the provider is read, so the provider is fetched after the new
 * account id is in place.
 */
fun loadAccountState(accountId: Long, accessor: LongPref, account: Account2): InfoProvider? {
    accessor.setValue(accountId)
    return account.getInfoProvider()
}

fun isAccountFlagEnabled(): Boolean {
    return AccountUtils.accountManager().getAccount().getInfo().isFlagEnabled()
}

fun checkAccountFlag(prefix: String?, suffix: String?): Boolean {
    val manager: AccountManager2 = AccountUtils.accountManager()
    val info: AccountInfo = manager.getAccount().getInfo()
    return info.isFlagEnabled()
}

/**
 * The report is sent before the check, and the returned value does not depend on the message.
 */
fun reportAndCheck(builder: StringBuilder, message: String, context: String, reporter: ReportSink): Boolean {
    builder.append(message)
    builder.append(context)
    reporter.report(builder.toString())
    return !DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())
}

fun callServiceMethod(context: Context, contextName: String?, clazz: Class<*>, className: String?, factory: ComponentFactory, targetContext: Context?, targetClass: Class<*>?): Any? {
    return factory.create(targetContext, targetClass)
}

/**
 * Collections.emptyList() is immutable, so adding to those items throws
 * UnsupportedOperationException.
 */
fun emptyListQuery(query: ListQuery, name: String?): ListQuery {
    val result: ListQuery = query.withItems(Collections.emptyList())
    return result
}

fun transferValue(source: PageProcessMapper, key: String, target: CancelClickListener, targetKey: String): Unit {
    target.put(targetKey, source.lookup(key))
}

fun dispatchEvent(name: String, level: Int, eventDispatcher: EventDispatcher): Unit {
    val event = TrackingEvent(name, level)
    eventDispatcher.dispatch(event)
}

fun addRecordEntry(name: String, first: Int, second: Int, third: Int, records: MutableList<RecordEntry>): Unit {
    records.add(RecordEntry(name, first, second, third))
}

fun registerCallback(callbackRegistry: CallbackRegistry, notifiableViewDataBase: ChangeCallback): Unit {
    callbackRegistry.register(notifiableViewDataBase, BaseDataBase())
}

fun requestQueueAddTextRequest(text: String, requestQueue: RequestQueue, value: TextValue): Unit {
    requestQueue.add(value, TextRequest(text))
}

fun requestQueueAddIntRequest(number: Int, requestQueue: RequestQueue, value: TextValue): Unit {
    requestQueue.add(value, IntRequest(number))
}

/**
 * addLast keeps tokens in arrival order.
 */
fun addCharToken(char: Char, softLines: LinkedList<ElementViewAdder.Token>): Unit {
    softLines.addLast(ElementViewAdder.Token(char))
}
