/*
 * Combines three key-and-count pairs into one HashMap from key to count, as a raw RxJava
 * Function3. Each input is cast unchecked to Pair<String, Integer>.
 */
package app.task;

import java.util.HashMap;

import io.reactivex.functions.Function3;
import kotlin.Pair;

public final class TaskCountCombiner implements Function3 {

    public static final TaskCountCombiner INSTANCE = new TaskCountCombiner();

    private TaskCountCombiner() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object apply(Object first, Object second, Object third) {
        Pair<String, Integer> p1 = (Pair<String, Integer>) first;
        Pair<String, Integer> p2 = (Pair<String, Integer>) second;
        Pair<String, Integer> p3 = (Pair<String, Integer>) third;
        HashMap<String, Integer> map = new HashMap<>(4);
        // Puts overwrite, so if two pairs share a key, the later pair's count wins and the map
        // holds fewer than three entries.
        map.put(p1.getFirst(), p1.getSecond());
        map.put(p2.getFirst(), p2.getSecond());
        map.put(p3.getFirst(), p3.getSecond());
        return map;
    }
}
