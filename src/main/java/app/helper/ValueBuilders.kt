/*
 * Holds small stateless top-level helpers that build text with StringBuilder or string
 * concatenation, run SQL text through SQLiteDatabase.execSQL, send log lines to Logger, HMSLog,
 * TLogger and android.util.Log, and fill Intents, ContentValues, JSON objects, preferences,
 * parcels and collections. The @file:JvmName annotation lets Java callers reach them as static
 * methods of ValueBuilders. Many append helpers change the caller's builder and then return its
 * whole text, so the result includes whatever the builder already held. The SQL helpers run a
 * statement as soon as its text is complete, so the order of appends decides what runs.
 */
@file:JvmName("ValueBuilders")

package app.helper

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Parcel
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.AccountInfo2 as AccountInfo
import com.evernote.client.AccountManager2
import com.evernote.client.SyncService
import logging2.Logger2 as Logger
import com.evernote.AppPrefs.LongPref
import com.evernote.sharing.qzone.QzoneUtils
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.ErrorReporter
import com.evernote.util.AccountUtils
import com.evernote.util.ValueHolder
import com.huawei.hms.support.log.HMSLog
import com.tencent.android.tpush.logging.TLogger
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.regex.Pattern

import kotlin.jvm.internal.DefaultConstructorMarker

import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * Starts a fresh builder that holds only the given character, ready for further appends.
 */
fun newBuilderWithChar(char: Char): StringBuilder = StringBuilder().append(char)

/**
 * Changes the caller's builder, and the returned text keeps its earlier contents: a builder
 * holding "id=" with "7" and ':' gives "id=7:".
 */
fun appendStringChar(builder: StringBuilder, value: String, char: Char): String {
    builder.append(value)
    builder.append(char)
    return builder.toString()
}

/**
 * The String constructor seeds the builder with left and sizes it to left.length + 16 before right
 * is appended.
 */
fun newBuilderConcat(left: String, right: String): StringBuilder = StringBuilder(left).append(right)

fun newBuilderPair(first: String, second: String): StringBuilder = StringBuilder().append(first).append(second)

fun newBuilderTriple(first: String, second: String, third: String): StringBuilder =
    StringBuilder().append(first).append(second).append(third)

fun newBuilderFive(first: String, second: String, third: String, fourth: String, fifth: String): StringBuilder =
    StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth)

/**
 * A Boolean is appended as "true" or "false", so ("x=", true, ";") gives "x=true;".
 */
fun newBuilderWithBoolean(prefix: String, value: Boolean, suffix: String): StringBuilder =
    StringBuilder().append(prefix).append(value).append(suffix)

/**
 * The Long is appended in decimal, with a leading minus sign when it is negative.
 */
fun buildStringWithLong(prefix: String, value: Long, suffix: String): StringBuilder =
    StringBuilder().append(prefix).append(value).append(suffix)

/**
 * Returns the builder's full text after both appends, not just the two new strings.
 */
fun appendTwoStrings(builder: StringBuilder, left: String, right: String): String {
    builder.append(left)
    builder.append(right)
    return builder.toString()
}

fun appendThreeStrings(builder: StringBuilder, first: String, second: String, third: String): String {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    return builder.toString()
}

fun appendFourStrings(builder: StringBuilder, first: String, second: String, third: String, fourth: String): String {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
    return builder.toString()
}

/**
 * The capacity only sizes the starting buffer and the builder grows past it as needed; (4, "n=",
 * 42) gives "n=42".
 */
fun buildStringWithNumber(capacity: Int, first: String, number: Int): String =
    StringBuilder(capacity).append(first).append(number).toString()

fun buildStringTwo(capacity: Int, first: String, second: String): String =
    StringBuilder(capacity).append(first).append(second).toString()

/**
 * The parts go in as string, int, string, int, string, so ("a", 1, "-", 2, "b") gives "a1-2b".
 */
fun buildStringMixed(first: String, number: Int, suffix: String, extra: Int, tail: String): StringBuilder =
    StringBuilder().append(first).append(number).append(suffix).append(extra).append(tail)

fun buildStringWithInt(prefix: String, number: Int, suffix: String): StringBuilder =
    StringBuilder().append(prefix).append(number).append(suffix)

fun buildStringThree(capacity: Int, first: String, second: String, third: String): String =
    StringBuilder(capacity).append(first).append(second).append(third).toString()

fun buildStringFour(capacity: Int, first: String, second: String, third: String, fourth: String): String =
    StringBuilder(capacity).append(first).append(second).append(third).append(fourth).toString()

/**
 * Kotlin's + joins the parts from left to right and adds no separators.
 */
fun concatTwo(first: String, second: String): String = first + second

fun concatThree(first: String, second: String, third: String): String = first + second + third

fun concatFour(first: String, second: String, third: String, fourth: String): String = first + second + third + fourth

fun concatFive(first: String, second: String, third: String, fourth: String, fifth: String): String =
    first + second + third + fourth + fifth

/**
 * The Char is added as a character, not as its numeric code, so ("x", 'y') gives "xy".
 */
fun concatChar(prefix: String, char: Char): String = prefix + char

/**
 * Ints are written in decimal, so ("n=", -5) gives "n=-5".
 */
fun concatInt(prefix: String, value: Int): String = prefix + value

fun concatLong(prefix: String, value: Long): String = prefix + value

fun concatBoolean(prefix: String, value: Boolean): String = prefix + value

fun concatIntString(prefix: String, value: Int, suffix: String): String = prefix + value + suffix

/**
 * ("size ", 3, "x", 4) gives "size 3x4".
 */
fun concatIntPair(prefix: String, first: Int, middle: String, second: Int): String = prefix + first + middle + second

fun concatIntPairString(prefix: String, first: Int, middle: String, second: Int, suffix: String): String =
    prefix + first + middle + second + suffix

/**
 * Adding a nullable value to a String uses its toString(), and null becomes "null", so a missing
 * error still yields prefix + "null".
 */
fun concatThrowable(prefix: String, error: Throwable?): String = prefix + error

fun concatException(prefix: String, exception: Exception?): String = prefix + exception

fun concatObject(prefix: String, value: Any?): String = prefix + value

fun concatUri(prefix: String, uri: Uri?): String = prefix + uri

/**
 * Class.toString() adds a "class " or "interface " prefix in front of the fully qualified name.
 */
fun concatClass(prefix: String, clazz: Class<*>?): String = prefix + clazz

/**
 * The fragment is written through its toString(), or as "null" when it is absent.
 */
fun concatFragment(prefix: String, fragment: Fragment?, suffix: String): String = prefix + fragment + suffix

/**
 * Adds the int and then the suffix, and returns everything the builder now holds.
 */
fun appendIntString(builder: StringBuilder, value: Int, suffix: String): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

/**
 * The prefix and value are joined first and then added after the builder's existing text: a
 * builder holding "a" with ("b", 3) gives "ab3".
 */
fun appendStringInt(prefix: String, value: Int, builder: StringBuilder): String {
    builder.append(prefix + value)
    return builder.toString()
}

fun appendConcatenated(first: String, second: String, builder: StringBuilder): String {
    builder.append(first + second)
    return builder.toString()
}

/**
 * Returns nothing, so the caller reads the result from the builder afterwards.
 */
fun appendIntTwoStrings(builder: StringBuilder, value: Int, first: String, second: String) {
    builder.append(value)
    builder.append(first)
    builder.append(second)
}

/**
 * Adds int, string, int, string in that order: (3, "/", 10, " done") adds "3/10 done".
 */
fun appendFiveParts(builder: StringBuilder, first: Int, middle: String, second: Int, tail: String) {
    builder.append(first)
    builder.append(middle)
    builder.append(second)
    builder.append(tail)
}

fun appendIntChar(builder: StringBuilder, value: Int, char: Char): String {
    builder.append(value)
    builder.append(char)
    return builder.toString()
}

fun appendBooleanString(builder: StringBuilder, value: Boolean, suffix: String): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

/**
 * The Long is written in decimal before the suffix, and the result is the builder's full text.
 */
fun appendLongString(builder: StringBuilder, value: Long, suffix: String): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

/**
 * A null exception message is appended as the text "null", so the result is never shorter than the
 * builder's prior contents.
 */
fun appendExceptionMessage(exception: Exception, builder: StringBuilder): String {
    builder.append(exception.message)
    return builder.toString()
}

fun appendStringCharString(builder: StringBuilder, first: String, char: Char, second: String) {
    builder.append(first)
    builder.append(char)
    builder.append(second)
}

/**
 * Both characters follow the string directly, so ("x", '(', ')') adds "x()".
 */
fun appendTwoChars(builder: StringBuilder, value: String, first: Char, second: Char): String {
    builder.append(value)
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

fun appendMixed(builder: StringBuilder, first: Int, middle: String, second: Int, tail: String): String {
    builder.append(first)
    builder.append(middle)
    builder.append(second)
    builder.append(tail)
    return builder.toString()
}

/**
 * Adds two strings, then the int, then the tail, and returns nothing.
 */
fun appendMixedParts(builder: StringBuilder, first: String, middle: String, last: Int, tail: String) {
    builder.append(first)
    builder.append(middle)
    builder.append(last)
    builder.append(tail)
}

fun appendThreeParts(builder: StringBuilder, first: String, second: String, third: String) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
}

fun appendFourParts(builder: StringBuilder, first: String, second: String, third: String, fourth: String) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
}

/**
 * The holder's value goes in first through its string form, followed by the three strings.
 */
fun appendValueParts(holder: ValueHolder<*>, builder: StringBuilder, first: String, second: String, third: String) {
    builder.append(holder.value)
    builder.append(first)
    builder.append(second)
    builder.append(third)
}

/**
 * Class.getName() gives the binary name, so nested classes show a '$' separator, as in
 * "a.Outer$Inner".
 */
fun appendClassName(clazz: Class<*>, builder: StringBuilder): String {
    builder.append(clazz.name)
    return builder.toString()
}

/**
 * XmlPullParser.getName() is null unless the parser is on a start or end tag, and in that case
 * "null" is appended.
 */
fun appendParserName(parser: XmlPullParser, builder: StringBuilder): String {
    builder.append(parser.name)
    return builder.toString()
}

fun newBuilderFrom(value: String): StringBuilder = StringBuilder().append(value)

/**
 * String.format uses the default locale, so ("%d items", [3]) gives "3 items", and a bad format
 * throws IllegalFormatException.
 */
fun appendFormatted(format: String, args: Array<Any?>, builder: StringBuilder): String {
    builder.append(String.format(format, *args))
    return builder.toString()
}

/**
 * The third argument is the start index and the end is the length plus offset: "abcdef" with
 * offset -1 and end 2 gives substring(2, 5), which is "cde".
 */
fun substringFrom(value: String, offset: Int, end: Int): String {
    return value.substring(end, value.length + offset)
}

/**
 * The end index is the length minus start: "abcdef" with start 1 and end 2 gives substring(2, 5),
 * which is "cde". Indexes outside the string throw StringIndexOutOfBoundsException.
 */
fun substringBeforeEnd(value: String, start: Int, end: Int): String {
    return value.substring(end, value.length - start)
}

/**
 * Integer.toHexString treats the value as unsigned and writes lowercase digits with no "0x": 255
 * gives "ff" and -1 gives "ffffffff".
 */
fun appendHexInt(value: Int, builder: StringBuilder): String {
    builder.append(Integer.toHexString(value))
    return builder.toString()
}

/**
 * The first builder's whole text, including the new value, is copied onto the end of the second
 * builder, and the second builder's text is returned.
 */
fun appendToBuffer(first: StringBuilder, value: String, second: StringBuilder): String {
    first.append(value)
    second.append(first.toString())
    return second.toString()
}

/**
 * The exception message, or "null", goes into the first builder, and that builder's whole text is
 * then added to the second.
 */
fun appendExceptionTwice(exception: Exception, builder: StringBuilder, second: StringBuilder): String {
    builder.append(exception.message)
    second.append(builder.toString())
    return second.toString()
}

/**
 * The statement runs only after all three parts are appended, and an SQLException from execSQL
 * reaches the caller.
 */
fun appendExecMixed(builder: StringBuilder, first: String, middle: String, tail: String, database: SQLiteDatabase) {
    builder.append(first)
    builder.append(middle)
    builder.append(tail)
    database.execSQL(builder.toString())
}

/**
 * After the statement runs, a new builder seeded with tail is returned for the next statement,
 * while the old builder still holds the text that ran.
 */
fun appendTwoAndExec(builder: StringBuilder, first: String, second: String, database: SQLiteDatabase, tail: String): StringBuilder {
    builder.append(first)
    builder.append(second)
    database.execSQL(builder.toString())
    return StringBuilder().append(tail)
}

/**
 * Runs whatever the builder holds after both appends as a single statement.
 */
fun appendAndExecTwo(builder: StringBuilder, first: String, second: String, database: SQLiteDatabase) {
    builder.append(first)
    builder.append(second)
    database.execSQL(builder.toString())
}

/**
 * Runs the completed statement, then returns a new builder that starts with first and second for
 * the following statement.
 */
fun appendAndExecSql(builder: StringBuilder, sql: String, database: SQLiteDatabase, first: String, second: String): StringBuilder {
    builder.append(sql)
    database.execSQL(builder.toString())
    return StringBuilder().append(first).append(second)
}

/**
 * Runs the builder's complete text, including anything appended before this call.
 */
fun appendAndExecute(builder: StringBuilder, sql: String, database: SQLiteDatabase): Unit {
    builder.append(sql)
    database.execSQL(builder.toString())
}

/**
 * sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so it's
 * becomes 'it''s'.
 */
fun appendSqlEscaped(value: String, builder: StringBuilder): String {
    builder.append(DatabaseUtils.sqlEscapeString(value))
    return builder.toString()
}

/**
 * The whole text of buffer, including the encoded value, is copied onto target, and a new builder
 * holding suffix is returned.
 */
fun appendEncoded(value: String, buffer: StringBuilder, target: StringBuffer, suffix: String): StringBuilder {
    buffer.append(QzoneUtils.percentEncode(value))
    target.append(buffer.toString())
    return StringBuilder().append(suffix)
}

/**
 * The first string runs as its own statement, apart from the builder that is returned, which is
 * seeded with middle, tail and second.
 */
fun executeSqlAndBuild(database: SQLiteDatabase, first: String, middle: String, tail: String, second: String): StringBuilder {
    database.execSQL(first)
    return StringBuilder().append(middle).append(tail).append(second)
}

/**
 * Two statements run in order, the builder's text and then tail + second, and if the first throws
 * the second never runs. Returns an empty builder.
 */
fun appendExecAndBuild(builder: StringBuilder, sql: String, database: SQLiteDatabase, tail: String, second: String): StringBuilder {
    builder.append(sql)
    database.execSQL(builder.toString())
    database.execSQL(tail + second)
    return StringBuilder()
}

/**
 * The message is the label followed by the exception's toString(), and the separate cause is
 * passed through unchanged.
 */
fun logExceptionMessage(label: String, exception: Exception, logger: Logger, cause: Throwable?): Unit {
    logger.info(label + exception, cause)
}

fun logMessageWithCode(prefix: String, code: Int, logger: Logger, cause: Throwable?): Unit {
    logger.debug(prefix + code, cause)
}

fun logBuilderDetail(builder: StringBuilder, text: String, logger: Logger, cause: Throwable?): Unit {
    builder.append(text)
    logger.debug(builder.toString(), cause)
}

fun logBuilderInfo(builder: StringBuilder, text: String, logger: Logger, cause: Throwable?): Unit {
    builder.append(text)
    logger.error(builder.toString(), cause)
}

/**
 * The given message goes in HMSLog.e's first argument and the builder text, ending with the
 * exception message or "null", goes in the second.
 */
fun logHuaweiException(exception: Exception, builder: StringBuilder, message: String): Unit {
    builder.append(exception.message)
    HMSLog.e(message, builder.toString())
}

/**
 * The three strings are joined with no separator into a single error message.
 */
fun logTripleError(first: String, second: String, third: String, logger: Logger, cause: Throwable?): Unit {
    logger.error(first + second + third, cause)
}

fun logBooleanError(prefix: String, value: Boolean, logger: Logger, cause: Throwable?): Unit {
    logger.error(prefix + value, cause)
}

/**
 * The int is added to the end of the builder's existing text, and that whole text is logged with
 * the cause.
 */
fun logBuilderError(builder: StringBuilder, value: Int, logger: Logger, cause: Throwable?): Unit {
    builder.append(value)
    logger.error(builder.toString(), cause)
}

fun logBuilderBooleanError(builder: StringBuilder, value: Boolean, logger: Logger, cause: Throwable?): Unit {
    builder.append(value)
    logger.error(builder.toString(), cause)
}

/**
 * The text returned by ErrorReporter.describe for the code is appended, and the builder's full
 * contents are logged.
 */
fun logBuilderDisplay(code: Int, builder: StringBuilder, logger: Logger, cause: Throwable?): Unit {
    builder.append(ErrorReporter.describe(code))
    logger.error(builder.toString(), cause)
}

fun logErrorWithCode(prefix: String, code: Int, logger: Logger, cause: Throwable?): Unit {
    logger.error(prefix + code, cause)
}

fun logDetailWithCode(prefix: String, code: Int, logger: Logger, cause: Throwable?): Unit {
    logger.info(prefix + code, cause)
}

fun logPairError(first: String, second: String, logger: Logger, cause: Throwable?): Unit {
    logger.error(first + second, cause)
}

fun logPairInfo(first: String, second: String, logger: Logger, cause: Throwable?): Unit {
    logger.info(first + second, cause)
}

fun logPairDetail(first: String, second: String, logger: Logger, cause: Throwable?): Unit {
    logger.debug(first + second, cause)
}

/**
 * Exception.toString() gives the class name, followed by ": " and the message when there is one,
 * and the separate cause is passed through.
 */
fun logExceptionWithBuilder(exception: Exception, builder: StringBuilder, logger: Logger, cause: Exception?): Unit {
    builder.append(exception.toString())
    logger.info(builder.toString(), cause)
}

/**
 * The joined text is sent to TLogger.ii under the given tag.
 */
fun logInfoTag(first: String, second: String, tag: String): Unit {
    TLogger.ii(tag, first + second)
}

/**
 * Logs at Log.e's error priority under the tag, so ("code ", 5, "T") logs "code 5".
 */
fun logErrorTag(prefix: String, code: Int, tag: String): Unit {
    Log.e(tag, prefix + code)
}

fun logBooleanTag(prefix: String, value: Boolean, tag: String): Unit {
    Log.e(tag, prefix + value)
}

/**
 * Only the tag shapes the result; checked, name and marker are never read.
 */
fun createServiceChecked(checked: String, name: String?, tag: String, marker: DefaultConstructorMarker?): Logger {
    return Logger.forTag(tag)
}

/**
 * As with createServiceChecked, only the tag is passed to Logger.forTag.
 */
fun newServiceInstance(checked: String, name: String?, tag: String, marker: DefaultConstructorMarker?): Logger {
    return Logger.forTag(tag)
}

/**
 * Int arithmetic wraps on overflow. If the name's hash were 100, an offset of 31 and a multiplier
 * of 31 would give 4061.
 */
fun hashClassName(clazz: Class<*>, offset: Int, multiplier: Int): Int {
    val hash = clazz.name.hashCode() + offset
    return hash * multiplier
}

/**
 * Works like hashClassName but on any string: (hash + offset) * multiplier, wrapping on Int
 * overflow.
 */
fun hashString(value: String, offset: Int, multiplier: Int): Int {
    return (value.hashCode() + offset) * multiplier
}

/**
 * A relative path is resolved against the process's working directory.
 */
fun fileExists(path: String): Boolean {
    return File(path).exists()
}

/**
 * The pattern is compiled again on every call, and matches() requires the whole source to match:
 * "a+" accepts "aaa" but not "aab".
 */
fun matchesRegex(pattern: String, source: String): Boolean {
    val regex = Pattern.compile(pattern)
    return regex.matcher(source).matches()
}

// Only the non-null checks on the first value of each pair; the second values are not otherwise used.
fun requireNonNullPairs(firstA: String, firstB: String?, secondA: String, secondB: String?, thirdA: String, thirdB: String?): Unit {
}

/**
 * Kotlin's toString() on a null receiver gives "null", so a null text counts as length 4: (null,
 * 1) gives 5.
 */
fun lengthPlus(text: String?, delta: Int): Int {
    return text.toString().length + delta
}

/**
 * The predicate removes leading and trailing characters at or below the space character, including
 * control characters, the same as String.trim().
 */
fun getTrimmedText(field: EditText): String {
    return field.text.toString().trim { it <= ' ' }
}

fun createActionIntent(action: String): Intent {
    val intent = Intent()
    intent.action = action
    return intent
}

/**
 * setPackage limits delivery to components in that package.
 */
fun createPackageIntent(action: String, packageName: String): Intent {
    val intent = Intent(action)
    intent.setPackage(packageName)
    return intent
}

fun createIntentFilter(action: String): IntentFilter {
    val filter = IntentFilter()
    filter.addAction(action)
    return filter
}

/**
 * The two name arguments are not read, and the result is the account that the manager from
 * AccountUtils returns.
 */
fun getCurrentAccount(managerName: String?, accountName: String?): Account2 {
    val manager: AccountManager2 = AccountUtils.accountManager()
    val account: Account2 = manager.getAccount()
    return account
}

fun currentAccountName(): String? {
    return AccountUtils.accountManager().getAccount().getInfo().getUsername()
}

/**
 * Iterates over the collection that the account manager returns, so changing that collection while
 * iterating depends on its own rules.
 */
fun accountIterator(): Iterator<*> {
    return AccountUtils.accountManager().getAccounts().iterator()
}

/**
 * The class name is added to the builder, and the builder's full text becomes requestSync's third
 * argument.
 */
fun startSyncForClass(clazz: Class<*>, builder: StringBuilder, context: Context, options: SyncService.SyncOptions): Unit {
    builder.append(clazz.name)
    SyncService.requestSync(context, options, builder.toString())
}

/**
 * Only the exception is used; the returned Result reports isFailure as true, and getOrThrow
 * rethrows that exception.
 */
fun wrapFailure(checked: Throwable, name: String?, exception: Throwable): Result<Any?> {
    return Result.failure(exception)
}

fun setFailure(checked: Throwable, name: String?, failure: Throwable): Unit {
    Result.failure<Any?>(failure)
}

/**
 * copyOf(count) trims the arguments or pads them with nulls: [1, 2] with count 1 and "%s" gives
 * "1", and a negative count throws NegativeArraySizeException.
 */
fun formatArray(args: Array<Any?>, count: Int, format: String, name: String?): String {
    return String.format(format, *args.copyOf(count))
}

/**
 * When left equals first, the second put replaces the first, so only right is kept under that key.
 */
fun makeContentValuesPair(first: String, second: String, left: String, right: String): ContentValues {
    val values = ContentValues()
    values.put(first, second)
    values.put(left, right)
    return values
}

fun makeContentValues(key: String, value: String): ContentValues {
    val values = ContentValues()
    values.put(key, value)
    return values
}

fun createJsonObject(key: String, value: String): JSONObject {
    val json = JSONObject()
    json.put(key, value)
    return json
}

/**
 * Makes an explicit intent for the target class inside the context's package, carrying one string
 * extra.
 */
fun createIntentWithExtra(context: Context, target: Class<*>, key: String, value: String): Intent {
    val intent = Intent(context, target)
    intent.putExtra(key, value)
    return intent
}

fun createIntentWithIntExtra(action: String, key: String, value: Int): Intent {
    val intent = Intent(action)
    intent.putExtra(key, value)
    return intent
}

/**
 * When enabled is true and root is non-null, inflate returns root with the view attached;
 * otherwise it returns the inflated view itself. The theme comes from the parent's context.
 */
fun inflateLayout(parent: ViewGroup, resource: Int, root: ViewGroup?, enabled: Boolean): View {
    return LayoutInflater.from(parent.getContext()).inflate(resource, root, enabled)
}

/**
 * apply() updates the in-memory preferences at once and writes to disk in the background, without
 * reporting failure.
 */
fun saveStringPreference(prefs: SharedPreferences, key: String, value: String): Unit {
    prefs.edit().putString(key, value).apply()
}

fun saveBooleanPreference(prefs: SharedPreferences, key: String, value: Boolean): Unit {
    prefs.edit().putBoolean(key, value).apply()
}

/**
 * The reader must call readInt twice in this same order to get the values back.
 */
fun writeIntPair(parcel: Parcel, first: Int, second: Int): Unit {
    parcel.writeInt(first)
    parcel.writeInt(second)
}

/**
 * Writes an int and then a long, so the reader has to call readInt before readLong.
 */
fun writeIntLong(parcel: Parcel, first: Int, second: Long): Unit {
    parcel.writeInt(first)
    parcel.writeLong(second)
}

/**
 * The colour resource id is resolved through this context's resources and set as the text colour.
 */
fun setTextViewColorFromContext(context: Context, resource: Int, view: TextView): Unit {
    view.setTextColor(context.getResources().getColor(resource))
}

fun setTextViewColor(activity: EvernoteFragmentActivity, resource: Int, view: TextView): Unit {
    view.setTextColor(activity.getResources().getColor(resource))
}

fun setButtonColor(activity: EvernoteFragmentActivity, resource: Int, button: Button): Unit {
    button.setBackgroundColor(activity.getResources().getColor(resource))
}

/**
 * (2 * 3 + 1) * 4 + 5 gives 33 for value 2, scale 3, offset 1, multiplier 4 and extra 5.
 */
fun computeAffine(value: Float, scale: Float, offset: Float, multiplier: Float, extra: Float): Float {
    return (value * scale + offset) * multiplier + extra
}

/**
 * With value 2, scale 3, offset 1, multiplier 4 and base 50, the result is 50 - 28 = 22.
 */
fun computeAffineTwo(value: Float, scale: Float, offset: Float, multiplier: Float, base: Float): Float {
    return base - (value * scale + offset) * multiplier
}

/**
 * (10 - 2 * 3) * 4 gives 16 for value 2, scale 3, total 10 and multiplier 4.
 */
fun computeResidual(value: Float, scale: Float, total: Float, multiplier: Float): Float {
    return (total - value * scale) * multiplier
}

/**
 * The same inputs as computeResidual with extra 5 give 16 + 5 = 21.
 */
fun computeResidualTwo(value: Float, scale: Float, total: Float, multiplier: Float, extra: Float): Float {
    return (total - value * scale) * multiplier + extra
}

/**
 * The same inputs with base 50 give 50 - 16 = 34.
 */
fun computeResidualFixed(value: Float, scale: Float, total: Float, multiplier: Float, base: Float): Float {
    return base - (total - value * scale) * multiplier
}

/**
 * Int division truncates toward zero: (7 - 20) / 4 + 1 gives -3 + 1 = -2, and a stride of 0 throws
 * ArithmeticException.
 */
fun computeQuotientOffset(value: Int, total: Int, stride: Int, extra: Int): Int {
    return (value - total) / stride + extra
}

/**
 * Double version of computeResidual: (10 - 2 * 3) * 4 gives 16.0.
 */
fun computeDoubleDelta(value: Double, scale: Double, total: Double, multiplier: Double): Double {
    return (total - value * scale) * multiplier
}

/**
 * Float division by zero gives Infinity or NaN instead of throwing: (2 * 3 + 1) / 0 gives
 * Infinity.
 */
fun computeScaledDivide(value: Float, scale: Float, offset: Float, divisor: Float): Float {
    return (value * scale + offset) / divisor
}

fun computeScaledDouble(value: Double, scale: Double, offset: Double, divisor: Double): Double {
    return (value * scale + offset) / divisor
}

/**
 * Only offset and value are multiplied: 2 * 3 + 4 + 5 gives 15.
 */
fun computeLinearSum(offset: Int, value: Int, stride: Int, extra: Int): Int {
    return offset * value + stride + extra
}

/**
 * (10 - 4) * 2 + 1 gives 13.
 */
fun computeLinearDelta(value: Float, offset: Float, multiplier: Float, extra: Float): Float {
    return (value - offset) * multiplier + extra
}

/**
 * Double version of computeResidualFixed: 50 - (10 - 2 * 3) * 4 gives 34.0.
 */
fun computeDelta(value: Double, scale: Double, total: Double, multiplier: Double, base: Double): Double {
    return base - (total - value * scale) * multiplier
}

/**
 * (100, 30, 20, 40) gives min(40, 50) = 40. The bound caps only the top, so a negative difference
 * comes back unchanged.
 */
fun clampDifference(value: Int, first: Int, second: Int, bound: Int): Int {
    return Math.min(bound, value - first - second)
}

/**
 * (2 + 3) * 4 + 1 gives 21.
 */
fun computeLinearIndex(offset: Int, index: Int, stride: Int, extra: Int): Int {
    return (offset + index) * stride + extra
}

/**
 * (5 - 2) * 3 + 10 gives 19.
 */
fun computeLinearOffset(index: Int, offset: Int, amount: Int, base: Int): Int {
    return (index - offset) * amount + base
}

/**
 * An offset of 1 returns the last element. An offset of 0 or one above the size throws
 * IndexOutOfBoundsException.
 */
fun <T> getBackwardElement(source: List<T>, offset: Int): T {
    return source.get(source.size - offset)
}

/**
 * The index is offset + size, so it is in range only for offsets from -size to -1: a list of 5
 * with offset -1 reads index 4, the last element.
 */
fun <T> getFromEndOffset(source: List<T>, offset: Int): T {
    return source.get(offset + source.size)
}

/**
 * The column index is looked up by name on every call, and the value comes from the current row,
 * so the cursor must already be on a row.
 */
fun getIntColumn(cursor: Cursor, columnName: String): Int {
    return cursor.getInt(cursor.getColumnIndex(columnName))
}

/**
 * The puts happen in order, so when two keys are equal the later value wins.
 */
fun putAllEntries(first: Int, views: HashMap<String, Int>, firstKey: String, second: Int, secondKey: String, third: Int, thirdKey: String, fourth: Int, fourthKey: String): Unit {
    views.put(firstKey, first)
    views.put(secondKey, second)
    views.put(thirdKey, third)
    views.put(fourthKey, fourth)
}

/**
 * Creates a UiError from the code, message and detail and delivers it to onError right away, on
 * the calling thread.
 */
fun setOnClickListener(code: Int, message: String, detail: String, listener: IUiListener): Unit {
    listener.onError(UiError(code, message, detail))
}

/**
 * A HashSet ignores duplicates, so passing the same item twice still leaves only one copy.
 */
fun <T> addAllToSet(targetSet: HashSet<T>, item: T, item2: T, item3: T, item4: T): Unit {
    targetSet.add(item)
    targetSet.add(item2)
    targetSet.add(item3)
    targetSet.add(item4)
}

/**
 * Adds value to list and stores previous under key, replacing any list already there, then returns
 * a new empty list with the given capacity.
 */
fun addAndPutList(list: ArrayList<String>, value: String, key: Int, map: HashMap<Int, ArrayList<String>>, previous: ArrayList<String>, capacity: Int): ArrayList<String> {
    list.add(value)
    map.put(key, previous)
    return ArrayList(capacity)
}

/**
 * Stores previous under key, then returns a new list that already holds value as its first
 * element.
 */
fun putAndCreateList(key: Int, map: HashMap<Int, ArrayList<String>>, previous: ArrayList<String>, capacity: Int, value: String): ArrayList<String> {
    map.put(key, previous)
    val list = ArrayList<String>(capacity)
    list.add(value)
    return list
}
