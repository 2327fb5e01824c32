/*
 * Converts pen dot records between database rows and ContentValues, and supplies an x/y offset
 * pair for a notebook cover. fromCursor and toContentValues mirror each other column by column,
 * and both fill in defaults for missing force and time values. toContentValues passes small
 * realDotTime values through PenTimeUtils.normalizeTimestamp before storing them. getOffsetList
 * reads a JSON array from ConfigManager and keeps the matching entry in the singleton's
 * offsetAdaptation field, so later calls share that cached state.
 */
package com.obnevio.ralverix.util

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import android.util.Log

import app.config2.ConfigManager
import com.google.gson.Gson
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixOffsetAdaptation
import com.obnevio.ralverix.viewmodel.RalveRixNotebookType

import org.jetbrains.anko.AnkoLogger
import org.json.JSONArray

object PenDotMapper: AnkoLogger {

    var lastSyncTime: Long = 0

    fun getLogTag(): String = loggerTag

    /**
     * Set by the last lookup that finds a match; later calls for the same cover skip the preference
     * read and use it.
     */
    private var offsetAdaptation: RalveRixOffsetAdaptation? = null

    fun fromCursor(cursor: Cursor): RalveRixDotData {
        val dot = RalveRixDotData()
        dot.notebook = cursor.getString(cursor.getColumnIndex("notebook_id"))
        dot.page = cursor.getInt(cursor.getColumnIndex("page_id"))
        dot.style = cursor.getString(cursor.getColumnIndex("style"))
        dot.time = cursor.getLong(cursor.getColumnIndex("time"))
        // TextUtils.isEmpty is true for both null and "", so rows with no real_dot_time fall back
        // to the time column.
        dot.realDotTime = if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("real_dot_time")))){
                cursor.getLong(cursor.getColumnIndex("time"))
            }else{
                cursor.getLong(cursor.getColumnIndex("real_dot_time"))
            }

        dot.counter = cursor.getInt(cursor.getColumnIndex("counter"))
        dot.x = cursor.getInt(cursor.getColumnIndex("x"))
        dot.y = cursor.getInt(cursor.getColumnIndex("y"))
        dot.fx = cursor.getInt(cursor.getColumnIndex("fx"))
        dot.fy = cursor.getInt(cursor.getColumnIndex("fy"))
        // A missing force reads as 30, the same default toContentValues writes, so both directions
        // agree.
        dot.force = if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("force")))){
                        30
                    } else{
                        cursor.getInt(cursor.getColumnIndex("force"))
                    }
        dot.type = cursor.getInt(cursor.getColumnIndex("type"))
        dot.angle = cursor.getInt(cursor.getColumnIndex("angle"))

        val uploadEnum: String = cursor.getString(cursor.getColumnIndex("upload"))
        // Any string that matches none of the three enum values is treated as UPLOADED.
        when(uploadEnum){
            RalveRixDotData.UploadEnum.UN_UPLOAD.value -> dot.uploadEnum = RalveRixDotData.UploadEnum.UN_UPLOAD
            RalveRixDotData.UploadEnum.UPLOADING.value -> dot.uploadEnum = RalveRixDotData.UploadEnum.UPLOADING
            RalveRixDotData.UploadEnum.UPLOADED.value -> dot.uploadEnum = RalveRixDotData.UploadEnum.UPLOADED
            else -> dot.uploadEnum = RalveRixDotData.UploadEnum.UPLOADED
        }

        return dot
    }

    fun toContentValues(bean: RalveRixDotData) = with(bean) {
        ContentValues().apply {
            //判断realDotTime的时间精度
            val realTime :Long
            // For example, 400000000000 is below the threshold and is shifted by
            // normalizeTimestamp, while 1700000000000 is stored unchanged.
            if(realDotTime < 1000000000000) {
                realTime = PenTimeUtils.normalizeTimestamp(realDotTime)
            }else{
                realTime = realDotTime
            }
            put("real_dot_time", realTime)
            put("style", style)
            put("counter", counter)
            put("notebook_id", notebook)
            put("page_id", page)
            put("time", time)
            put("x", x)
            put("y", y)
            put("fx", fx)
            put("fy", fy)
            // A force of zero or less is stored as 30.
            put("force", if (force > 0) force else 30)
            put("type", type)
            put("angle", angle)
            put("upload", uploadEnum.value)
        }
    }

    fun getOffsetList(type: RalveRixNotebookType): ArrayList<Float> = with(ArrayList<Float>()) {
        // The config is re-read whenever the cache is empty or belongs to another cover. If no
        // entry matches, the cache stays null and the next call reads the config again.
        if (offsetAdaptation?.cover != type.id) {
            offsetAdaptation = null
            try {
                val value = ConfigManager.getInstance().getValue("pen_dot_offset_adaptation", "")
                if (value.isNotEmpty()) {
                    val adaptationList = JSONArray(value)
                    // the first entry matching the notebook cover is cached
                    for (index in 0 until adaptationList.length()) {
                        // Each array element is parsed separately from its string form.
                        val offset = Gson().fromJson(adaptationList.getString(index), RalveRixOffsetAdaptation::class.java)
                        if (offset.cover == type.id) {
                            offsetAdaptation = offset
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                val tag = loggerTag
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, e.toString())
                }
            }
        }
        offsetAdaptation?.apply {
            // Each axis combines its whole and hundredths parts; for example, x = 6 and fx = 50
            // give 6.5.
            add(x + fx / 100f)
            add(y + fy / 100f)
        }
        // With no matching cover, the result is 6.5f, 6.5f.
        if (isEmpty()) {
            add(6.5f)
            add(6.5f)
        }
        this
    }
}
