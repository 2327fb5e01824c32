/*
 * Groups message attachments under titled headers and maps a flat list position onto those groups,
 * for a list that shows one header row before each group's attachments. Positions are resolved by
 * walking the groups in order and subtracting each group's item count until the position falls
 * inside one. buildGroups picks a loader from the order's sort type and leaves the grouping to
 * that loader.
 */
package com.evernote.messaging.notesoverview;

import android.content.Context;

import com.evernote.messaging.MessageAttachment;
import com.evernote.messaging.MessageUtil;
import messaging.AttachmentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MessageAttachmentGroup
{
  protected static final org.apache.b.n LOG = org.apache.b.n.a(MessageAttachmentGroup.class);
  protected static final Comparator<MessageAttachmentGroup> COMPARATOR = new GroupComparator();
  protected final List<MessageAttachment> attachments;
  protected final String groupName;
  private final String title;

  public MessageAttachmentGroup(String groupName, String title)
  {
    this.groupName = groupName;
    this.title = title;
    attachments = new ArrayList();
  }

  private String getTitle()
  {
    return title;
  }

  // One header row followed by the group's attachments.
  private int getItemCount()
  {
    return 1 + attachments.size();
  }

  /**
   * Total rows across all groups, with one header per group even when it is empty: groups of 2 and
   * 0 attachments give 3 + 1 = 4.
   */
  public static int countItems(List<MessageAttachmentGroup> groups)
  {
    int count = 0;
    Iterator groupIterator = groups.iterator();
    while (true)
    {
      if (!groupIterator.hasNext())
        return count;
      count += ((MessageAttachmentGroup)groupIterator.next()).getItemCount();
    }
  }

  /**
   * Returns null for a header row, a negative position or one past the end. With groups of 2 and 1
   * attachments (counts 3 and 2), position 1 gives item 0 of the first group, position 3 reduces
   * to 0 in the second group and is its header, and position 4 gives item 0 of the second group.
   */
  public static MessageAttachment getAttachmentAt(List<MessageAttachmentGroup> groups, int position)
  {
    if (position < 0)
      return null;
    Iterator groupIterator = groups.iterator();
    while (groupIterator.hasNext())
    {
      MessageAttachmentGroup group = (MessageAttachmentGroup)groupIterator.next();
      int count = group.getItemCount();
      if (position == 0)
        return null;
      // Position is between 1 and count - 1 here, so subtracting 1 skips the header.
      if (position < count)
        return (MessageAttachment)group.attachments.get(position - 1);
      position -= count;
    }
    return null;
  }

  /**
   * Gives the title of the group a row belongs to, for its header and for each of its attachment
   * rows alike.
   */
  public static String getTitleAt(List<MessageAttachmentGroup> groups, int position)
  {
    if (position < 0)
      return null;
    Iterator groupIterator = groups.iterator();
    while (groupIterator.hasNext())
    {
      MessageAttachmentGroup group = (MessageAttachmentGroup)groupIterator.next();
      int count = group.getItemCount();
      if (position < count)
        return group.getTitle();
      position -= count;
    }
    return null;
  }

  public static int getTypeAt(List<MessageAttachmentGroup> groups, int position)
  {
    MessageAttachment attachment = getAttachmentAt(groups, position);
    if (attachment == null)
      return GroupTypes.HEADER;
    if (attachment.type == AttachmentType.NOTEBOOK)
      return GroupTypes.NOTEBOOK;
    return GroupTypes.NOTE;
  }

  public static List<MessageAttachmentGroup> buildGroups(Context context, MessageUtil messageUtil, String search, MessageAttachmentGroup$Order order, ShareFilter filter)
  {
    GroupLoader groupLoader;
    // A null order falls back to grouping by user, and the null order itself is still passed to
    // loadGroups.
    if (order != null)
    {
      switch (order.getSortType())
      {
      case USER:
        groupLoader = new UserGroupLoader(context, messageUtil);
        break;
      case DATE_SHARED:
        groupLoader = new DateSharedGroupLoader(context, messageUtil);
        break;
      case TITLE:
        groupLoader = new TitleGroupLoader(context, messageUtil);
        break;
      default:
        throw new IllegalArgumentException("not implemented");
      }
    }
    else
      groupLoader = new UserGroupLoader(context, messageUtil);
    return groupLoader.loadGroups(search, order, filter);
  }
}
