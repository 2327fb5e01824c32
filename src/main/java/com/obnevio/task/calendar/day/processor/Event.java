/*
 * Holds one calendar event's identity, timing, display flags and on-screen layout, and carries it
 * between components as a Parcel. Timing is kept twice: as epoch milliseconds and as day numbers
 * plus minute-of-day values, which getStartMinuteOfDay and getEndMinuteOfDay clip to a given day.
 * Layout and drag state live in public mutable fields. Equality depends on guid alone, so copies
 * from clone or a Parcel equal their source.
 */
package com.obnevio.task.calendar.day.processor;

import android.os.Parcel;
import android.os.Parcelable;

import com.evernote.task.ui.presenter.TaskListColor;
import com.evernote.task.ui.presenter.TaskListColors;

import java.util.Objects;

public class Event implements Cloneable, Parcelable {
    public int belongsTo;
    public String guid;
    public long endMillis;
    public long createTimeMillis;
    /**
     * Cache for getTaskListColor; neither cloned nor parceled, so copies rebuild it from color on
     * first use.
     */
    private TaskListColor taskListColor;
    public int selfAttendeeStatus;
    public String eventRuleGuid;
    public long dueTimeInRule;
    public int startDay;
    public int endDay;
    public int eventNatureType;
    public long id;
    private int mColumn;
    private int mMaxColumns;
    public int dayOfTheSpan;
    public String organizer;
    public boolean guestsCanModify;
    public boolean isFestival;
    public boolean hasFinished;
    public boolean canEdit;
    public boolean allDay;
    public boolean hasAlarm;
    public boolean isRepeating;
    /**
     * Links to neighbouring events; neither cloned nor parceled, so copies start with all four
     * null.
     */
    public Event nextUp;
    public Event nextDown;
    public Event nextLeft;
    public Event nextRight;
    public int color;
    public float left;
    public float right;
    public float top;
    public float bottom;
    public float dragStartX;
    public float dragStartY;
    public float dragY;
    public float dragX;
    public boolean isDragging;
    public long dragStartMillis;
    public long dragEndMillis;
    public int startTime;
    public int endTime;
    public long startMillis;
    public String title;
    public String location;
    public int iconOffsetX;

    /**
     * True for all-day events or spans strictly over 86,400,000 ms (24 hours); exactly 24 hours is
     * not multi-day unless allDay is set.
     */
    public boolean isMultiDay() {
        return this.allDay || this.endMillis - this.startMillis > 86400000;
    }

    public int getColumn() {
        return this.mColumn;
    }

    public Event() {
        this.canEdit = true;
        this.isFestival = false;
        this.eventNatureType = 1;
        this.isDragging = false;
        this.dragStartX = 0.0f;
        this.dragStartY = 0.0f;
        this.dragY = 0.0f;
        this.dragX = 0.0f;
        this.dayOfTheSpan = -1;
        this.iconOffsetX = 0;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // The super.clone() result is discarded and a fresh Event gets a subset of fields; id,
        // dueTimeInRule, createTimeMillis, edges, column and drag state are not copied, and
        // isFestival resets to false.
        super.clone();
        Event event = new Event();
        event.guid = this.guid;
        event.eventRuleGuid = this.eventRuleGuid;
        event.title = this.title;
        event.color = this.color;
        event.location = this.location;
        event.allDay = this.allDay;
        event.startDay = this.startDay;
        event.endDay = this.endDay;
        event.startTime = this.startTime;
        event.endTime = this.endTime;
        event.startMillis = this.startMillis;
        event.endMillis = this.endMillis;
        event.hasAlarm = this.hasAlarm;
        event.isRepeating = this.isRepeating;
        event.selfAttendeeStatus = this.selfAttendeeStatus;
        event.organizer = this.organizer;
        event.guestsCanModify = this.guestsCanModify;
        event.hasFinished = this.hasFinished;
        event.belongsTo = this.belongsTo;
        event.eventNatureType = this.eventNatureType;
        event.iconOffsetX = this.iconOffsetX;
        return event;
    }

    public TaskListColor getTaskListColor() {
        // Looked up once from color; later changes to color do not refresh it.
        if (this.taskListColor == null) {
            this.taskListColor = TaskListColors.findColorOrDefault(this.color);
        }
        return this.taskListColor;
    }

    /**
     * One-day events return startTime; multi-day events give startTime on startDay and 0
     * otherwise. Example: startDay 10, startTime 600 gives 600 for day 10, 0 for days 11 and 12.
     */
    public int getStartMinuteOfDay(int day) {
        return this.startDay == this.endDay ? this.startTime : day == this.startDay ? this.startTime : 0;
    }

    /**
     * Mirror image: endTime on endDay, 1440 (minutes in a day) otherwise. Example: endDay 12,
     * endTime 90 gives 1440 for days 10 and 11, 90 for day 12.
     */
    public int getEndMinuteOfDay(int day) {
        return this.startDay == this.endDay ? this.endTime : day == this.endDay ? this.endTime : 1440;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.guid, ((Event) obj).guid);
    }

    @Override
    public int hashCode() {
        String guid = this.guid;
        return guid != null ? guid.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.guid);
        parcel.writeString(this.eventRuleGuid);
        parcel.writeLong(this.dueTimeInRule);
        parcel.writeLong(this.id);
        parcel.writeInt(this.color);
        parcel.writeString(this.title);
        parcel.writeString(this.location);
        parcel.writeByte(this.allDay ? (byte) 1 : (byte) 0);
        parcel.writeString(this.organizer);
        parcel.writeByte(this.guestsCanModify ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.startDay);
        parcel.writeInt(this.endDay);
        parcel.writeInt(this.startTime);
        parcel.writeInt(this.endTime);
        parcel.writeLong(this.createTimeMillis);
        parcel.writeLong(this.startMillis);
        parcel.writeLong(this.endMillis);
        parcel.writeByte(this.hasAlarm ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.isRepeating ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.selfAttendeeStatus);
        parcel.writeFloat(this.left);
        parcel.writeFloat(this.right);
        parcel.writeFloat(this.top);
        parcel.writeFloat(this.bottom);
        parcel.writeByte(this.isFestival ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.hasFinished ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.belongsTo);
        parcel.writeInt(this.eventNatureType);
        parcel.writeInt(this.iconOffsetX);
    }

    public void setColumn(int column) {
        this.mColumn = column;
    }

    /**
     * Starts with the no-argument constructor's defaults, so fields absent from the Parcel, such
     * as canEdit and dayOfTheSpan, keep them.
     */
    protected Event(Parcel parcel) {
        this.canEdit = true;
        this.isFestival = false;
        this.eventNatureType = 1;
        this.isDragging = false;
        this.dragStartX = 0.0f;
        this.dragStartY = 0.0f;
        this.dragY = 0.0f;
        this.dragX = 0.0f;
        this.dayOfTheSpan = -1;
        this.iconOffsetX = 0;
        this.guid = parcel.readString();
        this.eventRuleGuid = parcel.readString();
        this.dueTimeInRule = parcel.readLong();
        this.id = parcel.readLong();
        this.color = parcel.readInt();
        // Read back in the same form writeToParcel writes them
        this.title = parcel.readString();
        this.location = parcel.readString();
        this.allDay = parcel.readByte() != 0;
        this.organizer = parcel.readString();
        this.guestsCanModify = parcel.readByte() != 0;
        this.startDay = parcel.readInt();
        this.endDay = parcel.readInt();
        this.startTime = parcel.readInt();
        this.endTime = parcel.readInt();
        this.createTimeMillis = parcel.readLong();
        this.startMillis = parcel.readLong();
        this.endMillis = parcel.readLong();
        this.hasAlarm = parcel.readByte() != 0;
        this.isRepeating = parcel.readByte() != 0;
        this.selfAttendeeStatus = parcel.readInt();
        this.left = parcel.readFloat();
        this.right = parcel.readFloat();
        this.top = parcel.readFloat();
        this.bottom = parcel.readFloat();
        this.isFestival = parcel.readByte() != 0;
        this.hasFinished = parcel.readByte() != 0;
        this.belongsTo = parcel.readInt();
        this.eventNatureType = parcel.readInt();
        this.iconOffsetX = parcel.readInt();
    }

    /**
     * Required by Parcelable; Android looks up this static field to rebuild Events and arrays of
     * them.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel parcel) {
            return new Event(parcel);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
