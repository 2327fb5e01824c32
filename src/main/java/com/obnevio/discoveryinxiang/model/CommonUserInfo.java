/*
 * Serializable user profile with public fields; @Keep stops code shrinking from removing or
 * renaming them.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

@Keep
public class CommonUserInfo implements java.io.Serializable {
    public String avatarUrl;
    public String nickname;
    public int userId;
    public String backgroundImageUrl;
    public String introduction;
    public long registerTime;
    public String encryptedUserId;
}
