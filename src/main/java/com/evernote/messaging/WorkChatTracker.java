/*
 * Builds analytics events for the messaging feature: sending a message and viewing a shared note
 * or notebook. Each method starts from baseTrackingProperties, which tags the event as business or
 * personal using the active account, not any account passed in. It then adds a sharing-permission
 * label and other dimensions before calling Tracker.trackEvent. The permission labels are the same
 * three strings, view_only, view_edit and view_edit_invite, whether they come from a share
 * privilege or from restriction flags.
 */
package com.evernote.messaging;

import analytics.AnalyticsDimension;

import com.evernote.data.restrictions.NotebookRestrictionsUtil;
import com.evernote.android.collect.UriConverters;
import com.evernote.client.Account2;
import com.evernote.client.MessageSyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;

import messaging.AttachmentType;
import messagestore.Message2;
import messagestore.MessageAttachment;


import app.image.NoteRestrictions;
import app.image.NotebookRestrictions;
import app.image.SharePrivilege;

import java.util.HashMap;
import java.util.Map;

public class WorkChatTracker {

    private static Map<AnalyticsDimension, String> baseTrackingProperties() {
        // Read at call time, so the tag follows whichever account is active when the event is
        // sent.
        final boolean isBizAccount =
                AccountUtils.accountManager().getActiveAccount().getAccountInfo().isBusinessAccount();
        final Map<AnalyticsDimension, String> map = new HashMap<>();
        map.put(AnalyticsDimension.USER_CONTEXT, isBizAccount ? "business" : "personal");
        return map;
    }

    public static void trackSendMessage(final Account2 account,
                                        final Message2 m,
                                        final boolean isNewThread,
                                        final int recipientCount) {
        String noteOrNotebookGuid = null;
        String sharePermission = null;
        AttachmentType attType = null;
        // Because of the break, only the first attachment that is a
        // MessageSyncService.PermissionException is used. If none matches, guid, type and
        // permission stay null and the action becomes no_content.
        if (m.isSetAttachments()) {
            for (MessageAttachment a : m.getAttachments()) {
                if (a instanceof MessageSyncService.PermissionException) {
                    MessageSyncService.PermissionException noteAttd =
                            (MessageSyncService.PermissionException) a;
                    noteOrNotebookGuid = a.getGuid();
                    attType = a.getType();
                    final AttachmentType t = noteAttd.getType();
                    final int privilege = noteAttd.privilege;
                    // A privilege matching none of the listed values leaves sharePermission null,
                    // and the property is then omitted.
                    if (t == AttachmentType.NOTE) {
                        if (privilege == SharePrivilege.READ_NOTE.getValue()) {
                            sharePermission = "view_only";
                        } else if (privilege == SharePrivilege.MODIFY_NOTE.getValue()) {
                            sharePermission = "view_edit";
                        } else if (privilege == SharePrivilege.FULL_ACCESS.getValue()) {
                            sharePermission = "view_edit_invite";
                        }
                    } else if (t == AttachmentType.NOTEBOOK) {
                        if (privilege == SharePrivilege.READ_NOTEBOOK.getValue()) {
                            sharePermission = "view_only";
                        } else if (privilege == SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY.getValue()) {
                            sharePermission = "view_edit";
                        } else if (privilege == SharePrivilege.FULL_ACCESS.getValue()) {
                            sharePermission = "view_edit_invite";
                        }
                    }
                    break;
                }
            }
        }
        final String eventAction;
        String additionalEvent = null;
        // Notebook shares also send a second event, which tells business from personal notebooks
        // by the attachment's guid.
        if (attType == AttachmentType.NOTE) {
            eventAction = "share_note";
        } else if (attType == AttachmentType.NOTEBOOK) {
            eventAction = "share_notebook";
            if (account.getNoteStoreProvider().isBusinessNotebook(noteOrNotebookGuid)) {
                additionalEvent = "share_business_nb";
            } else {
                additionalEvent = "share_personal_nb";
            }
        } else {
            eventAction = "no_content";
        }

        Map<AnalyticsDimension, String> propsMap = baseTrackingProperties();
        if (sharePermission != null) {
            propsMap.put(AnalyticsDimension.SHARED_CONTENT_PERMISSION, sharePermission);
        }
        propsMap.put(AnalyticsDimension.MESSAGE_THREAD_TYPE, isNewThread ? "new_thread" : "reply_existing");
        // The buckets are 1 and 2 as themselves, then 3-4, 5-9 and 10+; for example, 7 gives
        // "5-9". A count of 0 or below leaves the bucket null, and that null is still put into the
        // map.
        String recipientBucket = null;
        if (recipientCount == 1 || recipientCount == 2) {
            recipientBucket = Integer.toString(recipientCount);
        } else if (recipientCount == 3 || recipientCount == 4) {
            recipientBucket = "3-4";
        } else if (recipientCount >= 5 && recipientCount <= 9) {
            recipientBucket = "5-9";
        } else if (recipientCount >= 10) {
            recipientBucket = "10+";
        }
        propsMap.put(AnalyticsDimension.MESSAGE_RECIPIENT, recipientBucket);
        Tracker.trackEvent("workChat", "send_message", eventAction, propsMap);
        // The extra event passes 0L as the last argument and no property map.
        if (additionalEvent != null) {
            Tracker.trackEvent("workChat",
                    additionalEvent,
                    "share_workChat",
                    0L);
        }
    }

    public static void trackViewNote(final int restrictions) {
        Map<AnalyticsDimension, String> propsMap = baseTrackingProperties();
        // A restrictions value of 0 or below is not decoded, and the event goes out without a
        // permission property.
        if (restrictions > 0) {
            final NoteRestrictions r =
                    UriConverters.toNoteRestrictions(restrictions);
            String share_permission;
            // If sharing is blocked, the content-update restriction decides between view_only and
            // view_edit. If sharing is allowed, the label is view_edit_invite whatever the other
            // flags are.
            if (r.isNoShare()) {
                if (r.isNoUpdateContent()) {
                    share_permission = "view_only";
                } else {
                    share_permission = "view_edit";
                }
            } else {
                share_permission = "view_edit_invite";
            }
            propsMap.put(AnalyticsDimension.SHARED_CONTENT_PERMISSION, share_permission);
        }
        Tracker.trackEvent("workChat", "view_content", "view_note", propsMap);
    }

    public static void trackViewNotebook(final int restrictions) {
        Map<AnalyticsDimension, String> propsMap = baseTrackingProperties();
        // Same mapping as for notes, using the notebook flags: no note sharing plus no note
        // creation gives view_only, no sharing alone gives view_edit, and sharing allowed gives
        // view_edit_invite.
        if (restrictions > 0) {
            final NotebookRestrictions r =
                    NotebookRestrictionsUtil.fromInt(restrictions);
            String share_permission;
            if (r.isNoShareNotes()) {
                if (r.isNoCreateNotes()) {
                    share_permission = "view_only";
                } else {
                    share_permission = "view_edit";
                }
            } else {
                share_permission = "view_edit_invite";
            }
            propsMap.put(AnalyticsDimension.SHARED_CONTENT_PERMISSION, share_permission);
        }

        Tracker.trackEvent("workChat", "view_content", "view_notebook", propsMap);
    }

}
