/*
 * Describes one matrix quadrant: its id, position, task sort rule and the tasks in it. Gson maps
 * the three numbers by their serialized names and skips tasks, which is @Transient. The Parcelable
 * path writes the three ints, then a count, then each task as Serializable, and createFromParcel
 * reads them back in that order. Equality and hashing use only the three ints, so items that
 * differ only in their task lists compare equal.
 */
package com.obnevio.task.matrix.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.evernote.task.model.Task
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class MatrixItem constructor(
    @SerializedName("priorityLevel")
    var priorityLevel: Int = 0,//队列id
    @SerializedName("sortIndex")
    var sortIndex: Int = 1,//序号
    @SerializedName("taskSortRule")
    var taskSortType: Int = 0,//当前队列任务的排序方式
    @Transient
    var tasks: List<Task> = emptyList()
) :Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(priorityLevel)
        parcel.writeInt(sortIndex)
        parcel.writeInt(taskSortType)
        // The size goes before the tasks so createFromParcel knows how many to read; for example,
        // 2 is followed by two serialized tasks.
        parcel.writeInt(tasks.size)
        for (task in tasks){
            parcel.writeSerializable(task as Serializable)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MatrixItem

        if (priorityLevel != other.priorityLevel) return false
        if (sortIndex != other.sortIndex) return false
        if (taskSortType != other.taskSortType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = priorityLevel
        result = 31 * result + sortIndex
        result = 31 * result + taskSortType
        return result
    }

    companion object CREATOR : Parcelable.Creator<MatrixItem>{
        override fun createFromParcel(parcel: Parcel): MatrixItem {
            return MatrixItem(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                mutableListOf<Task>().apply {
                    repeat(parcel.readInt()) {
                        this.add(parcel.readSerializable() as Task)
                    }
                })
        }

        override fun newArray(size: Int): Array<MatrixItem?> {
            return arrayOfNulls(size)
        }

    }
}
