package com.evernote.task.event;

/**
 * Posted on the bus when a task sync ends, or when local task data changed, so the open task
 * screens reload. syncType tells which sync posted it (0: the task sync).
 */
public class SyncCompleteEvent {
    public int syncType;
}
