package com.evernote.task.model;

import androidx.annotation.Keep;

import se.a_2;

@Keep
public class PayWallInfo {
    @a_2(value = "code")
    public int code;
    @a_2(value = "taskPayWallBasic")
    public long taskPayWallBasic;
    @a_2(value = "taskPayWallPlus")
    public long taskPayWallPlus;
    @a_2(value = "taskPayWallPremium")
    public long taskPayWallPremium;
    @a_2(value = "taskPayWallProfessional")
    public long taskPayWallProfessional;
    @a_2(value = "taskPayWallDefaultBasic")
    public long taskPayWallDefaultBasic;
    @a_2(value = "taskPayWallDefaultPlus")
    public long taskPayWallDefaultPlus;
    @a_2(value = "taskPayWallDefaultPremium")
    public long taskPayWallDefaultPremium;
    @a_2(value = "taskPayWallDefaultProfessional")
    public long taskPayWallDefaultProfessional;
    @a_2(value = "repeatTaskPayWallBasic")
    public long repeatTaskPayWallBasic;
    @a_2(value = "repeatTaskPayWallPlus")
    public long repeatTaskPayWallPlus;
    @a_2(value = "repeatTaskPayWallPremium")
    public long repeatTaskPayWallPremium;
    @a_2(value = "repeatTaskPayWallProfessional")
    public long repeatTaskPayWallProfessional;
    @a_2(value = "repeatSchedulePayWallBasic")
    public long repeatSchedulePayWallBasic;
    @a_2(value = "repeatSchedulePayWallPlus")
    public long repeatSchedulePayWallPlus;
    @a_2(value = "repeatSchedulePayWallPremium")
    public long repeatSchedulePayWallPremium;
    @a_2(value = "repeatSchedulePayWallProfessional")
    public long repeatSchedulePayWallProfessional;
    /**
     * These four keys start with a capital T while the field names do not. The keys must stay
     * exactly as written.
     */
    @a_2(value = "TaskListPayWallBasic")
    public long taskListPayWallBasic;
    @a_2(value = "TaskListPayWallPlus")
    public long taskListPayWallPlus;
    @a_2(value = "TaskListPayWallPremium")
    public long taskListPayWallPremium;
    @a_2(value = "TaskListPayWallProfessional")
    public long taskListPayWallProfessional;
    @a_2(value = "currentTaskListAvailable")
    public long currentTaskListAvailable;
    @a_2(value = "currentTaskAvailable")
    public long currentTaskAvailable;
}
