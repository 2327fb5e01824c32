/*
 * Maps a list to a pair of the key "inbox_task_count" and the list's size; the elements themselves
 * are never read.
 */
package app.task;

import java.util.List;

import io.reactivex.functions.Function;
import kotlin.Pair;

public final class InboxCountMapper implements Function<List<?>, Pair<String, Integer>> {

    public static final InboxCountMapper INSTANCE = new InboxCountMapper();

    private InboxCountMapper() {
    }

    @Override
    public Pair<String, Integer> apply(List<?> list) {
        return new Pair<String, Integer>("inbox_task_count", list.size());
    }
}
