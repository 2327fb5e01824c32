/*
 * Defines the four built-in task lists as enum constants. Each constant carries a guid, a title
 * string resource, a count key name, an icon resource and a mutable count. Static helpers return
 * the constants or their guids, either all of them or with one list left out. Because enum
 * constants are singletons, any count written by one caller is seen by all others.
 */
package com.evernote.task.model;

import android.content.res.Resources;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum FixedTaskList implements ITaskList {
    TODAY("today_task",R.string.task_today,"today_task_count",R.drawable.ic_task_home_today),
    RECENT_SEVEN_DAY("recent_seven_day_task",R.string.task_recent_seven_today,"recent_seven_day_task_count",R.drawable.ic_task_home_recent_seven_day),
    INBOX("default",R.string.task_inbox,"inbox_task_count",R.drawable.ic_task_home_inbox),
    COMPLETED("completed_task",R.string.task_completed,"completed_task_count",R.drawable.ic_task_home_complete);

    public String guid;
    /**
     * Not set by the constructor, so it starts at 0 until some caller assigns it.
     */
    public int count;
    @DrawableRes
    public int icon;
    public String countKey;
    @StringRes
    public int title;

    FixedTaskList(String guid,int title,String countKey,@DrawableRes int icon){
        this.guid=guid;
        this.title=title;
        this.countKey=countKey;
        this.icon=icon;
    }


    public static List<FixedTaskList> getFixedList(){
        // Arrays.asList returns a fixed-size list, so add or remove calls on the result throw.
        return Arrays.asList(FixedTaskList.values());
    }

    /**
     * Returns a new mutable list in declaration order, leaving out COMPLETED.
     */
    public static List<FixedTaskList> getFixedListExcludeCompleted(){
        List<FixedTaskList> result=new ArrayList<>();
        result.add(TODAY);
        result.add(RECENT_SEVEN_DAY);
        result.add(INBOX);
        return result;
    }
    @Override
    public String getItemGuid() {
        return this.guid;
    }

    @Override
    public String getItemTitle() {
        // The title is looked up on every call, so it follows the current app resources.
        Resources resources = Evernote.getInstance().getResources();
        return resources.getString(this.title);
    }

    @Override
    public Integer getItemCount() {
        return this.count;
    }

    @Override
    public int getItemIcon() {
        return this.icon;
    }

    /**
     * Returns a new mutable list of guids in declaration order: "today_task",
     * "recent_seven_day_task", "default", "completed_task".
     */
    public static List<String> getFixedListGuid(){
        List<String> fixedListGuid=new ArrayList<>();
        for(int i = 0; i<FixedTaskList.values().length; i++){
            fixedListGuid.add(FixedTaskList.values()[i].guid);
        }
        return fixedListGuid;
    }
    public static List<String> getFixedListGuidExcludeInbox(){
        List<String> fixedListGuid =getFixedListGuid();
        // Removes by value, so this literal must match INBOX's guid. If the two differ, nothing is
        // removed.
        fixedListGuid.remove("default");
        return fixedListGuid;
    }

}
