package taskdb;

/**
 * SQL over the "task" table for the occurrences of a repeat rule that are stored as rows. Rows with
 * data_type 0 are tasks, active 0 live, task_state 1 open. A rule id is matched against both
 * rfc_rule_guid and rule_id, as Task.getEffectiveRuleId() takes either.
 */
public final class BeforeOpenTaskQueries {

    /**
     * Open stored occurrences of a rule due before a time, the task itself left out. Arguments:
     * the time, the rule id, the task's guid.
     */
    public static final String BEFORE_OPEN_COUNT_SQL = "SELECT COUNT(*) FROM task WHERE data_type=0 AND active=0"
            + " AND task_state=1 AND due_time<?1 AND (rfc_rule_guid=?2 OR rule_id=?2) AND guid!=?3";

    /**
     * As BEFORE_OPEN_COUNT_SQL, also counting the occurrences due at the time itself.
     */
    public static final String BEFORE_OPEN_COUNT_VARIANT_SQL = "SELECT COUNT(*) FROM task WHERE data_type=0 AND active=0"
            + " AND task_state=1 AND due_time<=?1 AND (rfc_rule_guid=?2 OR rule_id=?2) AND guid!=?3";

    /**
     * Open stored occurrences of a rule. Argument: the rule id.
     */
    public static final String OPEN_TASK_COUNT_IN_RULE = "SELECT COUNT(*) FROM task WHERE data_type=0 AND active=0"
            + " AND task_state=1 AND (rfc_rule_guid=?1 OR rule_id=?1)";

    /**
     * Stored live tasks due in [start, end], each once with its first note link and the number of
     * its links (task_note_count). Open rows still bound to a rule are left out: the rule's
     * expansion stands for them. Arguments: start, end.
     */
    public static final String NON_REPEAT_TASKS_IN_RANGE = "SELECT task.*, task_note.task_guid, task_note.note_guid,"
            + " task_note.note_share_id, task_note.note_title, COUNT(task_note.note_guid) AS task_note_count"
            + " FROM task LEFT JOIN task_note ON task_note.task_guid=task.guid"
            + " WHERE task.data_type=0 AND task.active=0 AND task.due_time>=?1 AND task.due_time<=?2"
            + " AND (task.task_state=0 OR ((task.rfc_rule_guid IS NULL OR task.rfc_rule_guid='')"
            + " AND (task.rule_id IS NULL OR task.rule_id='')))"
            + " GROUP BY task.guid";

    private BeforeOpenTaskQueries() {
    }
}
