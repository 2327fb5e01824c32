package com.evernote.ui.avatar;

/**
 * One person shown as an avatar: a note's viewer or lock holder, a space member.
 */
public class AvatarEntry {
    public int userId;
    public String name;
    public String email;
    /** A remote photo, or null. */
    public String photoUrl;
    /** A locally stored avatar image, or null. */
    public String avatarPath;
    /** When the local avatar image was last updated, in ms. */
    public long avatarUpdated;
    /** The member's privilege in a space. */
    public int privilege;
    /** In the same business as the current user. */
    public boolean sameBusiness;
    /** Holds the note's edit lock. */
    public boolean lockHolder;

    @Override
    public String toString() {
        return "AvatarEntry{userId=" + userId + ", name=" + name + ", lockHolder=" + lockHolder + "}";
    }
}
