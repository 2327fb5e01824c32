/*
 * Describes one festival in a given year: its name, its date, and lists of holiday and work-day
 * strings. It moves between three forms: Gson JSON using the annotated keys, a Parcel, and a
 * database row. fromCursor reads a row by column name and decodes the holiday and work-day columns
 * as JSON string arrays with fastjson. toContentValues writes those same columns back, so the
 * column names in the two methods must stay in step.
 */
package com.obnevio.task.task.model

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.alibaba.fastjson.JSON
import com.google.gson.annotations.SerializedName as JsonKey

@Keep
data class FestivalProto(
    @JsonKey("year")
    var year: Int = 0,
    @JsonKey("name")
    var festivalName: String = "",
    @JsonKey("festival")
    var festivalDate: String = "",
    @JsonKey("holidays")
    var holidays: List<String> = emptyList(),
    @JsonKey("workDays")
    var workDays: List<String> = emptyList(),
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FestivalProto> =
            object : Parcelable.Creator<FestivalProto> {
                override fun newArray(size: Int): Array<FestivalProto?> {
                    return arrayOfNulls(size)
                }

                override fun createFromParcel(src: Parcel): FestivalProto {
                    // Reads follow writeToParcel's order; the !! makes a null string or list in
                    // the parcel throw here.
                    return FestivalProto(
                        src.readInt(),
                        src.readString()!!,
                        src.readString()!!,
                        src.createStringArrayList()!!,
                        src.createStringArrayList()!!,
                    )
                }
            }

        @SuppressLint("Range")
        fun fromCursor(cursor: Cursor): FestivalProto? {
            // Any failure, such as a missing column or malformed JSON, makes the whole row return
            // null instead of throwing.
            return runCatching {
                val name = cursor.getString(cursor.getColumnIndex("festival_name"))
                val festivalDate = cursor.getString(cursor.getColumnIndex("festival_date"))
                val holidayDate = cursor.getString(cursor.getColumnIndex("holiday_date"))
                val workDate = cursor.getString(cursor.getColumnIndex("work_date"))
                val year = cursor.getInt(cursor.getColumnIndex("year"))
                // parseArray returns null for a null column, and the elvis turns that into an
                // empty list.
                val holidays = JSON.parseArray(holidayDate, String::class.java) ?: emptyList()
                val workDays = JSON.parseArray(workDate, String::class.java) ?: emptyList()
                FestivalProto(year, name, festivalDate, holidays, workDays)
            }.getOrNull()
        }
    }

    fun toContentValues(): ContentValues = ContentValues().apply {
        put("year", year)
        put("festival_name", festivalName)
        put("festival_date", festivalDate)
        // An empty list is stored as SQL NULL, and fromCursor turns that back into an empty list,
        // so an empty list comes back as an empty list.
        if (workDays.isEmpty()) {
            putNull("work_date")
        } else {
            put("work_date", JSON.toJSONString(workDays))
        }
        if (holidays.isEmpty()) {
            putNull("holiday_date")
        } else {
            put("holiday_date", JSON.toJSONString(holidays))
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(year)
        dest.writeString(festivalName)
        dest.writeString(festivalDate)
        dest.writeStringList(holidays)
        dest.writeStringList(workDays)
    }
}
