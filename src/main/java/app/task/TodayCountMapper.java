/*
 * Maps a list to a pair of the key "today_task_count" and the list's size. This key differs from
 * the inbox and seven-day keys, so the three do not collide in one map.
 */
package app.task;

import java.util.List;

import io.reactivex.functions.Function;
import kotlin.Pair;

public final class TodayCountMapper implements Function<List<?>, Pair<String, Integer>> {

    public static final TodayCountMapper INSTANCE = new TodayCountMapper();

    private TodayCountMapper() {
    }

    @Override
    public Pair<String, Integer> apply(List<?> list) {
        return new Pair<String, Integer>("today_task_count", list.size());
    }
}
