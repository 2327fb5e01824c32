/*
 * Holds one repeat rule for a task and moves it between a SQLite cursor row, ContentValues and
 * Gson JSON. fromCursor fills a rule from a row, and toContentValues writes it back, leaving out
 * numeric fields set to -2 and generating ids that are missing. copyNewRule clones the repeat
 * settings into a fresh rule that has no ruleGuid. hasChange and hasRepeatChange compare the
 * settings of two rules. The basic task properties are kept as basicPropJson and parsed lazily
 * into a cached object.
 */
package com.evernote.task.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.util.StringUtils2;
import com.obnevio.task.calendar.common.ScheduleConstant;
import com.obnevio.task.calendar.helper.TaskExtKt;

import java.io.Serializable;

import logging2.Logger2;
import com.google.gson.annotations.SerializedName;

/**
 * 用于描述task重复规则
 */

@Keep public class TaskRule implements Serializable, IOperation {

  /**
   * Marked transient, so Java serialization and Gson's default setup skip it. It is read from the
   * dirty column and written back only when it is zero or more.
   */
  public transient int dirty;

  /**
   * This is the value getOperation returns, and neither fromCursor nor toContentValues touches it.
   */
  @SerializedName("operation") public int operation;

  @SerializedName("ruleGuid") public String ruleGuid;

  @SerializedName("refTaskGuid") public String refTaskGuid;

  @SerializedName("refTaskGroupGuid") public String refTaskGroupGuid;

  @SerializedName("isActive") public boolean isActive;

  @SerializedName("copiedDate") public long copiedDate;

  @SerializedName("createTime") public long createdTime;

  /**
   * Defaults to 0, and toContentValues leaves it out only when it is set to -2.
   */
  @SerializedName("repeatStyle") public int repeatStyle = 0;

  @SerializedName("repeatCount") public int repeatCount;

  @SerializedName("repeatValue") public String repeatValue;

  @SerializedName("repeatEndStyle") public int repeatEndStyle;

  @SerializedName("repeatEndValue") public String repeatEndValue;

  @SerializedName("syncTime") public long syncTime;

  @SerializedName("clientUpdatedTime") public long clientUpdateTime;

  @SerializedName("updatedTime") public long updateTime;

  @SerializedName("syncState") public int syncState;

  //Rfc rule
  @SerializedName("rfcRule") public String rfcRule = null;

  @SerializedName("rfcRdate") public String rfcRdate = null;

  @SerializedName("rfcExDate") public String rfcExdate = null;

  @SerializedName("rfcExRule") public String rfcExRule = null;

  @SerializedName("rfcTimeZone") public String rfcTimeZone = null;

  @SerializedName("rfcRepeatExtra") public String rfcRepeatExtra = null;

  @ScheduleConstant.EventRepeatStyle @SerializedName("rfcRepeatStyle") public int rfcRepeatStyle = 0;

  /**
   * Both start dates default to -1, which is not the -2 skip marker, so an unset date is still
   * stored as -1.
   */
  @SerializedName("rfcOriginalStartDate") public long rfcOriginalStartDate = -1;

  @SerializedName("rfcStartDate") public long rfcStartDate = -1;

  @SerializedName("rfcIsDeleted") public boolean rfcIsDeleted = false;

  @SerializedName("isRfcSource") public boolean isRfcSource = false;

  @SerializedName("isConvertedByRfcClient") public boolean isConvertedByRfcClient = false;

  //将basicProp以JSON形式存储到rule中
  @SerializedName("baseDataJson") public String basicPropJson;

  /**
   * Parsed form of basicPropJson, cached by getBasicProp and replaced by setBasicProp. Being
   * transient, only the JSON string is serialized.
   */
  private transient TaskBasicProp basicProp;

  // 是否需要记录到特权额度
  @SerializedName("countInPayWall")
  public boolean countInPayWall = false;

  /**
   * Builds a rule from the cursor's current row by column name. All reads share one try block, so
   * if any read throws, the error is logged, every field after it keeps its default, and the
   * partly filled rule is still returned instead of null. An integer flag counts as true only when
   * it is exactly 1.
   */
  static public TaskRule fromCursor(Cursor cursor) {
    TaskRule data = new TaskRule();
    try {
      data.ruleGuid = cursor.getString(cursor.getColumnIndex("rule_guide"));
      data.refTaskGuid = cursor.getString(cursor.getColumnIndex("ref_task_guid"));
      data.refTaskGroupGuid = cursor.getString(cursor.getColumnIndex("ref_task_group_guid"));
      data.isActive = cursor.getInt(cursor.getColumnIndex("is_active")) == 1;
      data.createdTime = cursor.getLong(cursor.getColumnIndex("created_time"));
      data.repeatStyle = cursor.getInt(cursor.getColumnIndex("repeat_style"));
      data.repeatValue = cursor.getString(cursor.getColumnIndex("repeat_value"));
      data.repeatEndStyle = cursor.getInt(cursor.getColumnIndex("repeat_end_style"));
      data.repeatEndValue = cursor.getString(cursor.getColumnIndex("repeat_end_value"));
      data.syncTime = cursor.getLong(cursor.getColumnIndex("sync_time"));
      data.dirty = cursor.getInt(cursor.getColumnIndex("dirty"));
      data.clientUpdateTime = cursor.getLong(cursor.getColumnIndex("client_update_time"));
      data.copiedDate = cursor.getLong(cursor.getColumnIndex("copied_date"));
      data.syncState = cursor.getInt(cursor.getColumnIndex("sync_state"));
      data.rfcRule = cursor.getString(cursor.getColumnIndex("rfc_rule"));
      data.rfcRdate = cursor.getString(cursor.getColumnIndex("rfc_rdate"));
      data.rfcExdate = cursor.getString(cursor.getColumnIndex("rfc_ex_date"));
      data.rfcExRule = cursor.getString(cursor.getColumnIndex("rfc_ex_rule"));
      data.rfcTimeZone = cursor.getString(cursor.getColumnIndex("rfc_time_zone"));
      data.rfcRepeatExtra = cursor.getString(cursor.getColumnIndex("rfc_repeat_extra"));
      data.rfcRepeatStyle = cursor.getInt(cursor.getColumnIndex("rfc_repeat_style"));
      data.rfcOriginalStartDate = cursor.getLong(cursor.getColumnIndex("rfc_original_start_date"));
      data.rfcStartDate = cursor.getLong(cursor.getColumnIndex("rfc_start_date"));
      data.rfcIsDeleted = cursor.getInt(cursor.getColumnIndex("rfc_is_deleted")) == 1;
      data.isRfcSource = cursor.getInt(cursor.getColumnIndex("is_rfc_source")) == 1;
      data.isConvertedByRfcClient = cursor.getInt(cursor.getColumnIndex("is_converted_by_rfc_client")) == 1;
      data.basicPropJson = cursor.getString(cursor.getColumnIndex("basic_prop_json"));
      data.countInPayWall = cursor.getInt(cursor.getColumnIndex("count_in_paywall")) == 1;
    } catch (Exception exception) {
      TaskExtKt.logErrorUnlessTesting("TaskRule fromCursor error", exception);
    }
    return data;
  }

  /**
   * Clones the repeat settings into a new rule. ruleGuid, sync times, dirty, rfcExdate and
   * rfcExRule are not copied, so toContentValues generates a fresh rule_guide for the clone.
   * rfcStartDate is taken from this rule's rfcOriginalStartDate, and rfcIsDeleted is cleared.
   */
  public TaskRule copyNewRule() {
    TaskRule data = new TaskRule();
    data.repeatStyle = this.repeatStyle;
    data.refTaskGroupGuid = this.refTaskGroupGuid;
    data.repeatCount = this.repeatCount;
    data.repeatEndStyle = this.repeatEndStyle;
    data.repeatEndValue = this.repeatEndValue;
    data.repeatValue = this.repeatValue;
    data.isActive = this.isActive;
    data.refTaskGuid = this.refTaskGuid;
    data.rfcRule = this.rfcRule;
    data.rfcRdate = this.rfcRdate;
    data.rfcTimeZone = this.rfcTimeZone;
    data.rfcRepeatExtra = this.rfcRepeatExtra;
    data.rfcRepeatStyle = this.rfcRepeatStyle;
    data.rfcOriginalStartDate = this.rfcOriginalStartDate;
    data.rfcStartDate = this.rfcOriginalStartDate;
    data.rfcIsDeleted = false;
    data.isRfcSource = this.isRfcSource;
    data.isConvertedByRfcClient = this.isConvertedByRfcClient;
    data.basicPropJson = this.basicPropJson;
    data.countInPayWall = this.countInPayWall;
    return data;
  }

  /**
   * Maps the fields to column names. Numeric fields equal to -2 are left out, as are created_time
   * at -2 or below, dirty below 0 and empty repeat strings. The flags, sync_state and
   * basic_prop_json are always put. Example: with repeatStyle -2 and repeatValue "", neither
   * repeat_style nor repeat_value is added.
   */
  public ContentValues toContentValues() {
    ContentValues values = new ContentValues();
    // The generated id is not stored back into the field, so each call on a rule with no ruleGuid
    // yields a different id.
    if (!TextUtils.isEmpty(ruleGuid)) {
      values.put("rule_guide", ruleGuid);
    } else {
      //如果没生成过 需要生成一个本地的标识
      values.put("rule_guide", Evernote.randomUuid());
    }
    if (!TextUtils.isEmpty(refTaskGuid)) {
      values.put("ref_task_guid", refTaskGuid);
    } else {
      //如果没生成过 需要生成一个本地的标识
      values.put("ref_task_guid", Evernote.randomUuid());
    }
    if (!TextUtils.isEmpty(refTaskGroupGuid)) {
      values.put("ref_task_group_guid", refTaskGroupGuid);
    } else {
      // A missing group id is stored as an empty string rather than null.
      values.put("ref_task_group_guid", "");
    }
    values.put("is_active", isActive ? 1 : 0);
    if (createdTime > -2) {
      values.put("created_time", createdTime);
    }
    if (repeatStyle != -2) {
      values.put("repeat_style", repeatStyle);
    }
    if (!TextUtils.isEmpty(repeatValue)) {
      values.put("repeat_value", repeatValue);
    }
    if (repeatEndStyle != -2) {
      values.put("repeat_end_style", repeatEndStyle);
    }
    if (!TextUtils.isEmpty(repeatEndValue)) {
      values.put("repeat_end_value", repeatEndValue);
    }
    if (syncTime != -2) {
      values.put("sync_time", syncTime);
    }
    if (dirty >= 0) {
      values.put("dirty", dirty);
    }
    if (clientUpdateTime != -2) {
      values.put("client_update_time", clientUpdateTime);
    }
    if (copiedDate != -2) {
      values.put("copied_date", copiedDate);
    }
    if (repeatCount != -2) {
      values.put("repeat_count", repeatCount);
    }

    // For the rfc strings only null is skipped, so an empty string is still written.
    if (rfcRule != null) {
      values.put("rfc_rule", rfcRule);
    }
    if (rfcRdate != null) {
      values.put("rfc_rdate", rfcRdate);
    }
    if (rfcExdate != null) {
      values.put("rfc_ex_date", rfcExdate);
    }
    if (rfcExRule != null) {
      values.put("rfc_ex_rule", rfcExRule);
    }
    if (rfcTimeZone != null) {
      values.put("rfc_time_zone", rfcTimeZone);
    }
    if (rfcRepeatExtra != null) {
      values.put("rfc_repeat_extra", rfcRepeatExtra);
    }
    if (rfcRepeatStyle != -2) {
      values.put("rfc_repeat_style", rfcRepeatStyle);
    }
    if (rfcOriginalStartDate != -2) {
      values.put("rfc_original_start_date", rfcOriginalStartDate);
    }
    if (rfcStartDate != -2) {
      values.put("rfc_start_date", rfcStartDate);
    }
    values.put("rfc_is_deleted", rfcIsDeleted ? 1 : 0);
    values.put("sync_state", syncState);
    values.put("is_rfc_source", isRfcSource ? 1 : 0);
    values.put("is_converted_by_rfc_client", isConvertedByRfcClient ? 1 : 0);
    values.put("basic_prop_json", basicPropJson);
    values.put("count_in_paywall", countInPayWall ? 1 : 0);
    return values;
  }

  /**
   * Returns true when any repeat setting differs, including the rfc rule, the rfc extra and the
   * rfc style that hasRepeatChange ignores. A null argument throws inside the try, which is logged
   * and yields false.
   */
  public boolean hasChange(TaskRule taskRule) {
    try {
      return safeNotEquals(this.repeatEndValue, taskRule.repeatEndValue) || safeNotEquals(this.repeatValue,
          taskRule.repeatValue) || safeNotEquals(this.rfcRule, taskRule.rfcRule) || safeNotEquals(this.rfcRepeatExtra,
          taskRule.rfcRepeatExtra) || this.repeatEndStyle != taskRule.repeatEndStyle || this.repeatCount
          != taskRule.repeatCount || this.repeatStyle != taskRule.repeatStyle || this.rfcRepeatStyle
          != taskRule.rfcRepeatStyle;
    } catch (Exception exception) {
      Logger2.logError(exception);
    }
    return false;
  }

  /**
   * Only rfcRepeatStyle is checked; repeatStyle is ignored.
   */
  public boolean hasRepeatStyle() {
    return rfcRepeatStyle != 0;
  }

  /**
   * Two nulls count as equal. Null against a string, or a string against null, counts as a change.
   */
  private boolean safeNotEquals(@Nullable String current, @Nullable String old) {
    if (current == null) {
      if (old != null) {
        return true;
      } else {
        return false;
      }
    } else {
      return !current.equals(old);
    }
  }

  /**
   * Calls getBasicProp for the title, which may parse basicPropJson.
   */
  public String logInfo() {
    return getBasicProp().getTitle() + " " + "ruleGuid" + " =" + ruleGuid + " start at " + TaskExtKt.formatTime(
        rfcStartDate) + " rule is" + rfcRule + " isActive ="
        + isActive + " isDeleted ="
        + rfcIsDeleted;
  }

  /**
   * Narrower than hasChange, comparing only repeatValue, repeatEndValue, repeatEndStyle,
   * repeatCount and repeatStyle. It also returns false after logging when the argument is null.
   */
  public boolean hasRepeatChange(TaskRule taskRule) {
    try {
      return safeNotEquals(this.repeatEndValue, taskRule.repeatEndValue) || safeNotEquals(this.repeatValue,
          taskRule.repeatValue) || this.repeatEndStyle != taskRule.repeatEndStyle || this.repeatCount
          != taskRule.repeatCount || this.repeatStyle != taskRule.repeatStyle;
    } catch (Exception exception) {
      Logger2.logError(exception);
    }
    return false;
  }

  public void copyBasicProp(Task task) {
    setBasicProp(TaskBasicProp.Companion.fromTask(task));
  }

  /**
   * Keeps the cache and the JSON in step. prop must not be null, because toJson is called on it.
   */
  public void setBasicProp(TaskBasicProp prop) {
    basicProp = prop;
    basicPropJson = prop.toJson();
  }

  /**
   * The cache is reused only while isValidate accepts it. Otherwise basicPropJson is parsed again
   * and the result is cached whether or not it is valid, so later calls parse again until it
   * validates.
   */
  public TaskBasicProp getBasicProp() {
    if (basicProp != null && basicProp.isValidate()) {
      return basicProp;
    }
    basicProp = TaskBasicProp.Companion.fromJson(basicPropJson);
    return basicProp;
  }

  public boolean isAllDay() {
    return getBasicProp().isAllDay();
  }

  @Override public int getOperation() {
    return operation;
  }

  /**
   * A rule with no ruleGuid counts as empty, which includes a rule from fromCursor whose first
   * read failed.
   */
  public boolean isEmptyRule() {
    return StringUtils2.isEmpty(ruleGuid);
  }
}
