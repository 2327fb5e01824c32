/*
 * Holds a task's editable fields and moves them between a Task, a JSON string and an Android
 * Parcel. fromTask copies a Task into it, with defaults for missing values. toJson and fromJson
 * round-trip the fields and keep unknown JSON keys in extraPropMap so they are written back out.
 * writeToParcel and Creator must write and read the same fields in the same order.
 */
package com.evernote.task.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.task.calendar.helper.logDataError
import org.json.JSONArray
import org.json.JSONObject
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class TaskBasicProp(
    @field:SerializedName("title")
    var title: String,
    @field:SerializedName("taskListId")
    var taskListId: String,
    @field:SerializedName("taskListTitle")
    var taskListTitle: String?,
    @field:SerializedName("rfcIsIncludeTimeInDueTime")
    var rfcIncludeTimeInDueTime: Boolean,
    @field:SerializedName("description")
    var description: String? = null,
    @field:SerializedName("reminderTime")
    var reminderTime: Long = 0L,
    @field:SerializedName("reminderType")
    var reminderType: Int = 0,
    @field:SerializedName("priorityLevel")
    var priorityLevel: Int = 0,
    @field:SerializedName("taskNotes")
    var taskNotes: List<TaskNote>? = null
): Parcelable {

    // Keys from the JSON that have no matching property; written back out by toJson()
    private val extraPropMap: MutableMap<String, Any> = mutableMapOf()

    /**
     * Inverse of rfcIncludeTimeInDueTime: a due time stored without a time of day (false) counts
     * as all-day (true).
     */
    val isAllDay: Boolean
        get() {
            return !rfcIncludeTimeInDueTime
        }

    /**
     * Both required strings must be non-empty; an object built by fromJson from null or empty
     * input fails this check.
     */
    val isValidate: Boolean
        get() {
            return title.isNotEmpty() && taskListId.isNotEmpty()
        }

    /**
     * Any exception inside runCatching is swallowed, so the output may hold only the keys put
     * before the failure.
     */
    fun toJson(): String {
        return JSONObject().apply {
            runCatching {
                put(KEY_TITLE, title)
                put(KEY_TASK_LIST_ID, taskListId)
                put(KEY_TASK_LIST_TITLE, taskListTitle)
                put(KEY_RFC_INCLUDE_TIME_IN_DUE_TIME, rfcIncludeTimeInDueTime)
                put(KEY_DESCRIPTION, description)
                // Written as a string; fromJson accepts an Int, Long or String here, so both forms
                // read back to the same Long.
                put(KEY_REMINDER_TIME, reminderTime.toString())
                put(KEY_REMINDER_TYPE, reminderType)
                put(KEY_PRIORITY_LEVEL, priorityLevel)
                // Each note is turned into JSON text by Gson and re-parsed into a JSONObject, so
                // the array holds objects, not strings. A null note list is written as an empty
                // array.
                put(KEY_TASK_NOTES, JSONArray().apply {
                    taskNotes?.forEach {
                        val noteJson = Gson().toJson(it)
                        put(JSONObject(noteJson))
                    }
                })
                // Unknown keys kept by fromJson are put last, after the known keys.
                extraPropMap.forEach {
                    put(it.key, it.value)
                }
            }
        }.toString()
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_TASK_LIST_ID = "taskListId"
        private const val KEY_TASK_LIST_TITLE = "taskListTitle"
        private const val KEY_RFC_INCLUDE_TIME_IN_DUE_TIME = "rfcIsIncludeTimeInDueTime"
        private const val KEY_DESCRIPTION = "description"
        private const val KEY_REMINDER_TIME = "reminderTime"
        private const val KEY_REMINDER_TYPE = "reminderType"
        private const val KEY_PRIORITY_LEVEL = "priorityLevel"
        private const val KEY_TASK_NOTES = "taskNotes"

        /**
         * A null title becomes "", a null list id becomes "default" and a null list title becomes
         * "". Notes are added one by one through clone(), and a null note list gives an empty
         * list, not null.
         */
        fun fromTask(task: Task): TaskBasicProp {
            val taskNotes: MutableList<TaskNote> = mutableListOf()
            task.taskNotes?.forEach {
                val note = it.clone()
                taskNotes.add(note)
            }
            return TaskBasicProp(
                title = task.title ?: "",
                taskListId = task.taskListId ?: "default",
                taskListTitle = task.taskListTitle ?: "",
                rfcIncludeTimeInDueTime = task.isIncludeTimeInDueTime,
                description = task.description,
                reminderTime = task.reminderTime,
                reminderType = task.reminderType,
                priorityLevel = task.priorityLevel,
                taskNotes = taskNotes
            )
        }


        /**
         * Base object for fromJson: both required strings are empty, so isValidate is false until
         * JSON sets them.
         */
        private fun buildEmptyTaskBasicProp(): TaskBasicProp {
            return TaskBasicProp(
                title = "",
                taskListId = "",
                taskListTitle = "",
                rfcIncludeTimeInDueTime = false
            )
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild the object from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TaskBasicProp> = Creator()

        /**
         * Reads key by key into a starting object, so keys missing from the JSON keep their empty
         * defaults.
         */
        fun fromJson(json: String?): TaskBasicProp {
            val basicProp = buildEmptyTaskBasicProp()
            if (json?.isNotEmpty() != true) return basicProp
            // If parsing fails partway, getOrDefault returns the same object with the fields
            // already set by then. For example, a bad value at the third key still leaves the
            // first two filled in.
            return runCatching {
                JSONObject(json).run {
                    keys().forEach { key ->
                        when (key) {
                            KEY_TITLE -> {
                                basicProp.title = optString(key, "")
                            }
                            KEY_TASK_LIST_ID -> {
                                basicProp.taskListId = optString(key, "")
                            }
                            KEY_TASK_LIST_TITLE -> {
                                basicProp.taskListTitle = optString(key, "")
                            }
                            KEY_RFC_INCLUDE_TIME_IN_DUE_TIME -> {
                                basicProp.rfcIncludeTimeInDueTime = optBoolean(key, false)
                            }
                            KEY_DESCRIPTION -> {
                                basicProp.description = optString(key, "")
                            }
                            KEY_REMINDER_TIME -> {
                                // get(key) keeps the raw JSON type. For example, "1700000000000"
                                // parses to that Long, while "abc" or a boolean gives 0.
                                basicProp.reminderTime = when(val time = get(key)) {
                                    is Int -> time.toLong()
                                    is Long -> time
                                    is String -> time.toLongOrNull() ?: 0L
                                    else -> 0L
                                }
                            }
                            KEY_REMINDER_TYPE -> {
                                basicProp.reminderType = optInt(key, 0)
                            }
                            KEY_PRIORITY_LEVEL -> {
                                basicProp.priorityLevel = optInt(key, 0)
                            }
                            // A nested runCatching, so bad notes are logged without losing the
                            // other fields. On failure taskNotes stays null because it is assigned
                            // only after the whole array is read.
                            KEY_TASK_NOTES -> {
                                runCatching {
                                    val taskNotes: MutableList<TaskNote> = mutableListOf()
                                    optJSONArray(key)?.let {
                                        for (i in 0 until it.length()) {
                                            // Each element is read as a string and parsed by Gson
                                            // into a TaskNote. An object element written by toJson
                                            // reads back as its JSON text.
                                            taskNotes.add(Gson().fromJson(it.getString(i), object : TypeToken<TaskNote>() {}.type))
                                        }
                                    }
                                    basicProp.taskNotes = taskNotes
                                }.onFailure {
                                    logDataError("task notes from json error", it)
                                }
                            }
                            else -> {
                                // Any key not handled above is stored with its raw value so toJson
                                // can write it out again.
                                basicProp.extraPropMap[key] = get(key)
                            }
                        }

                    }
                    basicProp
                }
            }.onFailure {
                logDataError("task basic prop from json error", it)
            }.getOrDefault(basicProp)
        }
    }

    class Creator : Parcelable.Creator<TaskBasicProp> {
        /**
         * The read order must match writeToParcel exactly. The !! on the first two strings relies
         * on writeToParcel always writing the non-null title and taskListId.
         */
        override fun createFromParcel(parcel: Parcel): TaskBasicProp {
            val title = parcel.readString()!!
            val taskListId = parcel.readString()!!
            val taskListTitle = parcel.readString()
            val rfcIncludeTimeInDueTime = parcel.readInt() != 0
            val description = parcel.readString()
            val reminderTime = parcel.readLong()
            val reminderType = parcel.readInt()
            val priorityLevel = parcel.readInt()
            // Reads the flag written by writeToParcel: 0 means a null list, otherwise a size
            // follows and then that many serialized notes.
            val taskNotes = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<TaskNote>(size).also { list ->
                    for (i in 0 until size) {
                        // The cast throws if the serialized object is not a TaskNote.
                        list.add(parcel.readSerializable() as TaskNote)
                    }
                }
            }

            return TaskBasicProp(
                title,
                taskListId,
                taskListTitle,
                rfcIncludeTimeInDueTime,
                description,
                reminderTime,
                reminderType,
                priorityLevel,
                taskNotes
            )
        }

        override fun newArray(size: Int): Array<TaskBasicProp?> {
            return arrayOfNulls(size)
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(taskListId)
        out.writeString(taskListTitle)
        out.writeInt(if (rfcIncludeTimeInDueTime) 1 else 0)
        out.writeString(description)
        out.writeLong(reminderTime)
        out.writeInt(reminderType)
        out.writeInt(priorityLevel)

        // Copied into a local value so the null check and the later reads use the same list.
        val taskNotes = this.taskNotes
        if (taskNotes == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(taskNotes.size)
            taskNotes.forEach {
                // Each note must implement Serializable or this cast throws; Creator reads the
                // notes back with readSerializable.
                out.writeSerializable(it as Serializable)
            }
        }
    }
}
