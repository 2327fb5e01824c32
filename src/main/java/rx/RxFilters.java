package rx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import functions.ScoreFunction;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/** Filters for Observable streams, applied with compose. */
public final class RxFilters {

    private RxFilters() {
    }

    /**
     * Keeps the items that score 0 or more and emits them best score first, once the source has
     * completed; items of equal score keep their order. An error of the score function ends the
     * stream with that error.
     */
    public static <T> ObservableTransformer<T, T> byScore(final ScoreFunction score) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.toList().flatMapObservable(new Function<List<T>, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(List<T> items) throws Exception {
                        final List<T> kept = new ArrayList<>();
                        final List<Integer> scores = new ArrayList<>();
                        for (T item : items) {
                            int value = score.apply(item);
                            if (value >= 0) {
                                kept.add(item);
                                scores.add(value);
                            }
                        }
                        List<Integer> order = new ArrayList<>();
                        for (int i = 0; i < kept.size(); i++) {
                            order.add(i);
                        }
                        // Collections.sort is stable: equal scores keep the source order
                        Collections.sort(order, new Comparator<Integer>() {
                            @Override
                            public int compare(Integer a, Integer b) {
                                return Integer.compare(scores.get(b), scores.get(a));
                            }
                        });
                        List<T> sorted = new ArrayList<>();
                        for (int index : order) {
                            sorted.add(kept.get(index));
                        }
                        return Observable.fromIterable(sorted);
                    }
                });
            }
        };
    }
}
