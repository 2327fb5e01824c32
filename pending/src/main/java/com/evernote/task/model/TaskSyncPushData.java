package com.evernote.task.model;

import androidx.annotation.Keep;

import java.io.Serializable;

import se.a_2;

@Keep public class TaskSyncPushData implements Serializable {

  @a_2("syncDataObject") public SyncData syncData;

  /**
   * These three fields are transient, so Java serialization leaves them out.
   */
  @a_2("userId") transient public long userId;

  // 用来标记调用端版本
  @a_2("userAgent") transient public String userAgent;

  @a_2("authorization") transient public String authorization;
}
