/*
 * Builds, once in the static initializer, the SQL strings used to list message threads and their
 * note and notebook attachments. Thread summaries come from a shared template full of %NAME%
 * placeholders. Each derived thread query is that template, sometimes unioned with a second query
 * for threads that lack unblocked senders, with its placeholders replaced by fixed text. Only
 * %FILTERTEXT% is left for later substitution. The attachment queries use ? parameters, which must
 * be bound in the order they appear.
 */
package com.evernote.messaging;

import messaging.AttachmentType;

public class MessageThreadQueries {

    /**
     * Still holds %SELECT_APPEND%, %FROM_APPEND%, %IN_OR_NOT_IN%, %WHERE_APPEND% and %HAVING%, so
     * it cannot run as is. It only yields threads that have at least one message or change whose
     * sender identity is not blocked (blocked <> 1 or NULL).
     */
    public static final String THREAD_SUMMARY_QUERY_TEMPLATE;
    public static final String BLOCKED_THREADS_QUERY;
    public static final String UNBLOCKED_THREADS_QUERY;
    public static final String THREADS_BY_MESSAGE_TEXT_QUERY;
    public static final String THREADS_BY_ATTACHMENT_TEXT_QUERY;
    public static final String THREADS_BY_NAME_QUERY;
    public static final String NOTEBOOK_ATTACHMENTS_QUERY;
    public static final String NOTE_ATTACHMENTS_QUERY;

    static {
        // Both halves yield the same eight columns, with NULL filling what a table lacks, so UNION
        // ALL can stack plain messages and thread changes. Reshares are excluded by
        // reshare_message=0. In the changes half, changed_by_user_id and changed_at stand in as
        // sender_id and sent_at.
        String messageUnion = "SELECT inner_mt.message_id,inner_mt.message_thread_id,inner_mt.sender_id,inner_mt.sent_at,inner_mt.message_body,NULL AS change_type,NULL AS identity_id,NULL AS string_value FROM messages inner_mt %MESSAGE_WHERE_APPEND% UNION ALL SELECT inner_mtc.id AS message_id,inner_mtc.message_thread_id AS message_thread_id,inner_mtc.changed_by_user_id AS sender_id,inner_mtc.changed_at AS sent_at,NULL AS message_body,inner_mtc.change_type,inner_mtc.identity_id,inner_mtc.string_value FROM message_thread_changes inner_mtc".replace("%MESSAGE_WHERE_APPEND%", "WHERE inner_mt.reshare_message=0");
        // This second query, kept in query, left-joins the same union without any identity filter.
        // Its two NOT EXISTS checks keep only threads with no message and no change from a
        // non-blocked identity, which are the threads the template drops.
        StringBuilder builder = new StringBuilder(" SELECT mtt.message_thread_id,mt.message_body,mtt.max_message_id,mtt.last_read_message_id,mt.sender_id,mt.sent_at,mtt.local_last_read_message_id,mtt.max_deleted_message_id,mtt.local_max_deleted_message_id,mtt.name,mt.change_type,mt.string_value,mt.identity_id,mt.message_id AS max_unblocked_unread_message_id %SELECT_APPEND% FROM message_threads mtt LEFT JOIN (");
        // The inner subquery selects threads in which every participant but one is a blocked
        // identity. For a thread with 3 participant rows, 2 of them blocked, 2 + 1 = 3 matches;
        // with 1 blocked it gives 2 and the thread is not listed.
        builder.append(messageUnion).append(") AS mt ON mtt.").append("message_thread_id").append("=mt.")
                .append("message_thread_id").append(" WHERE mtt.").append("message_thread_id").append(" ")
                .append("%IN_OR_NOT_IN%").append(" (")
                .append("SELECT mtp.message_thread_id FROM message_thread_participants mtp INNER JOIN identities itt ON itt.identity_id = mtp.participant_id AND (itt.blocked = 1) GROUP BY mtp.message_thread_id HAVING ((COUNT(DISTINCT mtp.participant_id)) + 1) = (SELECT COUNT(1) FROM message_thread_participants WHERE message_thread_participants.message_thread_id = mtp.message_thread_id)")
                .append(") %WHERE_APPEND% AND NOT EXISTS (SELECT 1 FROM ")
                .append("messages").append(" mt INNER JOIN ").append("identities").append(" itt ON  (itt.")
                .append("blocked").append(" <> 1 OR itt.").append("blocked").append(" IS NULL) AND mt.")
                .append("message_thread_id").append(" = mtt.").append("message_thread_id").append(" AND itt.")
                .append("user_id").append(" = mt.").append("sender_id").append(" LIMIT 1) AND NOT EXISTS (SELECT 1 FROM ")
                .append("message_thread_changes").append(" mtc INNER JOIN ").append("identities").append(" itt ON  (itt.")
                .append("blocked").append(" <> 1 OR itt.").append("blocked").append(" IS NULL) AND mtc.")
                .append("message_thread_id").append(" = mtt.").append("message_thread_id").append(" AND itt.")
                .append("user_id").append(" = mtc.").append("changed_by_user_id").append(" LIMIT 1) GROUP BY mtt.");
        // The %HAVING% token stays after the GROUP BY so the replace calls below can fill or drop
        // it.
        String query = builder.append("message_thread_id").append(" %HAVING%").toString();
        StringBuilder union = new StringBuilder("SELECT ");
        // The column list matches the second query's order one for one, since UNION ALL pairs
        // columns by position. message_id is exposed as max_unblocked_unread_message_id for
        // ordering.
        union.append("mtt").append(".").append("message_thread_id").append(",")
                .append("mt").append(".").append("message_body").append(",")
                .append("mtt").append(".").append("max_message_id").append(",")
                .append("mtt").append(".").append("last_read_message_id").append(",")
                .append("mt").append(".").append("sender_id").append(",")
                .append("mt").append(".").append("sent_at").append(",")
                .append("mtt").append(".").append("local_last_read_message_id").append(",")
                .append("mtt").append(".").append("max_deleted_message_id").append(",")
                .append("mtt").append(".").append("local_max_deleted_message_id").append(",")
                .append("mtt").append(".").append("name").append(",")
                .append("mt").append(".").append("change_type").append(",")
                .append("mt").append(".").append("string_value").append(",")
                .append("mt").append(".").append("identity_id").append(",")
                .append("mt").append(".").append("message_id").append(" AS max_unblocked_unread_message_id %SELECT_APPEND% FROM ")
                .append("message_threads").append(" mtt LEFT JOIN ")
                .append("(").append(messageUnion).append(")").append(" AS ").append("mt")
                .append(" ON ").append("mtt").append(".").append("message_thread_id").append("=").append("mt").append(".")
                .append("message_thread_id").append(" INNER JOIN ").append("identities").append(" it ON it.")
                .append("user_id").append(" = mt.").append("sender_id").append(" %FROM_APPEND% WHERE (it.").append("blocked")
                .append(" <> 1 OR it.").append("blocked").append(" IS NULL) AND mtt.").append("message_thread_id")
                .append(" ").append("%IN_OR_NOT_IN%").append(" (");
        THREAD_SUMMARY_QUERY_TEMPLATE = union.append("SELECT mtp.message_thread_id FROM message_thread_participants mtp INNER JOIN identities itt ON itt.identity_id = mtp.participant_id AND (itt.blocked = 1) GROUP BY mtp.message_thread_id HAVING ((COUNT(DISTINCT mtp.participant_id)) + 1) = (SELECT COUNT(1) FROM message_thread_participants WHERE message_thread_participants.message_thread_id = mtp.message_thread_id)").append(") ").append("%WHERE_APPEND%").append(" GROUP BY mtt.").append("message_thread_id").append(" ")
                .append("%HAVING%").toString();
        // Blocked list: IN keeps threads whose other participants are all blocked. %ORDER_BY% sits
        // after both halves, so the ORDER BY sorts the whole union, highest id first.
        BLOCKED_THREADS_QUERY = (THREAD_SUMMARY_QUERY_TEMPLATE + " UNION ALL" + query + " %ORDER_BY%").replace("%IN_OR_NOT_IN%", " IN")
                .replace("%WHERE_APPEND%", "").replace("%FROM_APPEND%", "")
                .replace("%HAVING%", "").replace("%SELECT_APPEND%", "")
                .replace("%ORDER_BY%", "ORDER BY max_unblocked_unread_message_id DESC");
        // Same union with NOT IN, so it selects threads outside that blocked-participant subquery.
        UNBLOCKED_THREADS_QUERY = (THREAD_SUMMARY_QUERY_TEMPLATE + " UNION ALL" + query + " %ORDER_BY%")
                .replace("%IN_OR_NOT_IN%", "NOT IN")
                .replace("%WHERE_APPEND%", "").replace("%FROM_APPEND%", "")
                .replace("%HAVING%", "").replace("%SELECT_APPEND%", "")
                .replace("%ORDER_BY%", "ORDER BY max_unblocked_unread_message_id DESC");
        // The search queries use the template alone, without the second query, so threads with
        // only blocked senders never match. Once %FILTERTEXT% is replaced, the extra % on each
        // side makes LIKE a substring match. Here the text must occur in a message from a
        // non-blocked sender.
        THREADS_BY_MESSAGE_TEXT_QUERY = THREAD_SUMMARY_QUERY_TEMPLATE.replace("%IN_OR_NOT_IN%", "NOT IN")
                .replace("%WHERE_APPEND%", " AND mtt.message_thread_id IN(SELECT DISTINCT message_thread_id FROM messages, identities WHERE messages.sender_id = identities.user_id AND (identities.blocked <> 1 OR identities.blocked IS NULL) AND message_body LIKE '%%FILTERTEXT%%')")
                .replace("%SELECT_APPEND%", "").replace("%FROM_APPEND%", "")
                .replace("%HAVING%", "");
        // Matches the text against an attachment's title or snippet.
        THREADS_BY_ATTACHMENT_TEXT_QUERY = THREAD_SUMMARY_QUERY_TEMPLATE.replace("%IN_OR_NOT_IN%", "NOT IN")
                .replace("%WHERE_APPEND%", " AND mtt.message_thread_id IN(SELECT DISTINCT message_thread_id FROM message_attachments WHERE title LIKE '%%FILTERTEXT%%' OR snippet LIKE '%%FILTERTEXT%%')")
                .replace("%SELECT_APPEND%", "").replace("%FROM_APPEND%", "")
                .replace("%HAVING%", "");
        // Matches the text against the thread name.
        THREADS_BY_NAME_QUERY = THREAD_SUMMARY_QUERY_TEMPLATE.replace("%IN_OR_NOT_IN%", "NOT IN")
                .replace("%WHERE_APPEND%", " AND mtt.name LIKE '%%FILTERTEXT%%'")
                .replace("%FROM_APPEND%", "").replace("%HAVING%", "")
                .replace("%SELECT_APPEND%", "");
        String sql = "SELECT inner_mt.message_id,inner_mt.message_thread_id,inner_mt.sender_id,inner_mt.sent_at,inner_mt.message_body,NULL AS change_type,NULL AS identity_id,NULL AS string_value FROM messages inner_mt %MESSAGE_WHERE_APPEND% UNION ALL SELECT inner_mtc.id AS message_id,inner_mtc.message_thread_id AS message_thread_id,inner_mtc.changed_by_user_id AS sender_id,inner_mtc.changed_at AS sent_at,NULL AS message_body,inner_mtc.change_type,inner_mtc.identity_id,inner_mtc.string_value FROM message_thread_changes inner_mtc".replace("%MESSAGE_WHERE_APPEND%", "");
        StringBuilder sb = new StringBuilder();
        // Takes three ? parameters in order: the thread id, a user id whose own attachments are
        // excluded from this first half, then the thread id again. This half reports notebooks
        // attached by others, with owner fields from remote_notebooks that stay NULL when the LEFT
        // JOIN finds no row.
        sb.append("SELECT a.title as att_title, a.guid as att_notebook_guid, a.note_store_url as att_notestore_url, a.web_prefix_url as att_webprefix_url, a.shard_id as att_shard_id, lnb.user_name as owner_name, lnb.user_id as owner_user_id, lnb.business_id as business_id  FROM message_attachments a  LEFT JOIN remote_notebooks lnb  ON lnb.notebook_guid = a.guid WHERE a.type=");
        sb.append(AttachmentType.NOTEBOOK.getValue());
        sb.append(" AND a.").append("message_thread_id").append("= ? AND a.");
        sb.append("user_id").append("!=? UNION SELECT a.").append("title").append(" as att_title, a.");
        sb.append("guid").append(" as att_notebook_guid, a.").append("note_store_url").append(" as att_notestore_url, a.");
        // The second half covers attachments matching a row in the local notebooks table. Owner
        // name and id are the literal tokens '$userName$' and '$userId$', and business_id is -1.
        // UNION drops rows identical in both halves.
        sb.append("web_prefix_url").append(" as att_webprefix_url, a.").append("shard_id").append(" as att_shard_id, '$userName$' AS owner_name, '$userId$' AS owner_user_id, -1 as business_id  FROM ");
        sb.append("message_attachments").append(" a  INNER JOIN ").append("notebooks").append(" nb ON a.");
        sb.append("type").append("= ").append(AttachmentType.NOTEBOOK.getValue()).append(" AND nb.");
        sb.append("guid").append(" = a.").append("guid").append(" AND a.");
        NOTEBOOK_ATTACHMENTS_QUERY = sb.append("message_thread_id").append("= ?").toString();
        // Takes one ? parameter, the thread id, and returns note attachments with the id of their
        // message and of the attaching user.
        NOTE_ATTACHMENTS_QUERY = new StringBuilder()
                .append(" SELECT title,guid,note_store_url,web_prefix_url,message_id,shard_id,user_id FROM message_attachments WHERE type=")
                .append(AttachmentType.NOTE.getValue()).append(" AND message_thread_id = ? ")
                .toString();
    }
}
