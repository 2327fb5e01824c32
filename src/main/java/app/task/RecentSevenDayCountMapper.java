/*
 * Maps a list to a pair of the key "recent_seven_day_task_count" and the list's size; only the
 * element count is used.
 */
package app.task;

import java.util.List;

import io.reactivex.functions.Function;
import kotlin.Pair;

public final class RecentSevenDayCountMapper implements Function<List<?>, Pair<String, Integer>> {

    public static final RecentSevenDayCountMapper INSTANCE = new RecentSevenDayCountMapper();

    private RecentSevenDayCountMapper() {
    }

    @Override
    public Pair<String, Integer> apply(List<?> list) {
        return new Pair<String, Integer>("recent_seven_day_task_count", list.size());
    }
}
