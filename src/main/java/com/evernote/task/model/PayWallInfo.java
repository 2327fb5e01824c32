/*
 * Gson-mapped response holding a code and a set of long pay-wall values. The values are split per
 * tier (Basic, Plus, Premium, Professional) for tasks, default tasks, repeat tasks, repeat
 * schedules and task lists, plus two current-availability values that are not split by tier.
 * @SerializedName ties each field to its JSON key, and @Keep stops code shrinking from renaming or
 * removing fields that Gson fills by reflection. The class has only the implicit no-arg
 * constructor, so any key missing from the JSON leaves its field at 0.
 */
package com.evernote.task.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PayWallInfo {
    @SerializedName(value = "code")
    public int code;
    @SerializedName(value = "taskPayWallBasic")
    public long taskPayWallBasic;
    @SerializedName(value = "taskPayWallPlus")
    public long taskPayWallPlus;
    @SerializedName(value = "taskPayWallPremium")
    public long taskPayWallPremium;
    @SerializedName(value = "taskPayWallProfessional")
    public long taskPayWallProfessional;
    @SerializedName(value = "taskPayWallDefaultBasic")
    public long taskPayWallDefaultBasic;
    @SerializedName(value = "taskPayWallDefaultPlus")
    public long taskPayWallDefaultPlus;
    @SerializedName(value = "taskPayWallDefaultPremium")
    public long taskPayWallDefaultPremium;
    @SerializedName(value = "taskPayWallDefaultProfessional")
    public long taskPayWallDefaultProfessional;
    @SerializedName(value = "repeatTaskPayWallBasic")
    public long repeatTaskPayWallBasic;
    @SerializedName(value = "repeatTaskPayWallPlus")
    public long repeatTaskPayWallPlus;
    @SerializedName(value = "repeatTaskPayWallPremium")
    public long repeatTaskPayWallPremium;
    @SerializedName(value = "repeatTaskPayWallProfessional")
    public long repeatTaskPayWallProfessional;
    @SerializedName(value = "repeatSchedulePayWallBasic")
    public long repeatSchedulePayWallBasic;
    @SerializedName(value = "repeatSchedulePayWallPlus")
    public long repeatSchedulePayWallPlus;
    @SerializedName(value = "repeatSchedulePayWallPremium")
    public long repeatSchedulePayWallPremium;
    @SerializedName(value = "repeatSchedulePayWallProfessional")
    public long repeatSchedulePayWallProfessional;
    /**
     * These JSON keys start with an uppercase "T" while the Java fields start lowercase. The
     * annotation must match the server key exactly.
     */
    @SerializedName(value = "TaskListPayWallBasic")
    public long taskListPayWallBasic;
    @SerializedName(value = "TaskListPayWallPlus")
    public long taskListPayWallPlus;
    @SerializedName(value = "TaskListPayWallPremium")
    public long taskListPayWallPremium;
    @SerializedName(value = "TaskListPayWallProfessional")
    public long taskListPayWallProfessional;
    /**
     * Unlike the fields above, these two values carry no tier suffix.
     */
    @SerializedName(value = "currentTaskListAvailable")
    public long currentTaskListAvailable;
    @SerializedName(value = "currentTaskAvailable")
    public long currentTaskAvailable;
}
