/*
 * Carries a SyncData under syncDataObject. userId, userAgent and authorization are transient, so
 * Java serialization and Gson's default setup skip them.
 */
package com.evernote.task.model;

import androidx.annotation.Keep;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Keep public class TaskSyncPushData implements Serializable {

  @SerializedName("syncDataObject") public SyncData syncData;

  @SerializedName("userId") transient public long userId;

  // 用来标记调用端版本
  @SerializedName("userAgent") transient public String userAgent;

  @SerializedName("authorization") transient public String authorization;
}
