/*
 * Holds a sort type, a quadrant list, an update time in milliseconds and optional notebook ids.
 * Gson serializes it using the annotated names, so taskSortType appears as "taskSortRule". It is
 * also written to a Parcel by hand. loadSetting uses invalid() as its consistency test.
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.obnevio.task.main.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.obnevio.task.matrix.model.MatrixItem

/**
 * 用户Task设置数据实体类
 * @property taskSortType 任务排序模式
 * @property quadrants 四象限配置
 * @property updateTime 更新时间 毫秒时间戳
 * @property notebookGuids 笔记本id
 */
@Keep
data class TaskSettingModel(

    @SerializedName("taskSortRule")
    var taskSortType: Int = 0,

    @SerializedName("quadrants")
    var quadrants: List<MatrixItem>,

    @SerializedName("updateTime")
    val updateTime: Long = 0L,

    var notebookGuids: List<String>? = null
) : Parcelable {

    fun invalid(): Boolean {
        // Valid data has exactly four quadrants whose priorityLevel values sum to 6 and whose
        // sortIndex values sum to 10. Only totals are compared, so sortIndex 1,2,3,4 and 2,2,3,3
        // both pass.
        if (quadrants.size != 4) return true
        var priorityLevelSum = quadrants.sumOf { it.priorityLevel }
        if (priorityLevelSum != 6) {
            return true
        }
        var sortIndexSum = quadrants.sumOf { it.sortIndex }
        if (sortIndexSum != 10) {
            return true
        }
        return false
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(taskSortType)
        // The count goes first so createFromParcel knows how many items to read back through
        // MatrixItem.CREATOR.
        out.writeInt(quadrants.size)
        for (item in quadrants) {
            item.writeToParcel(out, flags)
        }
        out.writeLong(updateTime)
        // A null list is written as a -1 length, and createStringArrayList turns that back into
        // null.
        out.writeStringList(notebookGuids)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskSettingModel> {
        override fun createFromParcel(parcel: Parcel): TaskSettingModel {
            val taskSortType = parcel.readInt()
            val size = parcel.readInt()
            val quadrants = ArrayList<MatrixItem>(size)
            repeat(size) {
                quadrants.add(MatrixItem.CREATOR.createFromParcel(parcel))
            }
            val updateTime = parcel.readLong()
            val notebookGuids = parcel.createStringArrayList()
            return TaskSettingModel(taskSortType, quadrants, updateTime, notebookGuids)
        }

        override fun newArray(size: Int): Array<TaskSettingModel?> {
            return arrayOfNulls(size)
        }
    }

}
