/*
 * Stateless singleton that maps a List to an Observable emitting the list's size; a null input
 * throws NullPointerException.
 */
package app.task;

import io.reactivex.Observable;

import java.util.List;

import io.reactivex.functions.Function;
import io.reactivex.functions.Action;

public final class ListSizeMapper implements Function {
    public static final ListSizeMapper INSTANCE = new ListSizeMapper();

    @Override
    public final Object apply(Object obj) {
        List it2 = (List) obj;
        Action errorEmitter = TaskRepository.errorHandler;
        // e.g. a three-element list gives Observable.just(3).
        return Observable.just(it2.size());
    }

    private ListSizeMapper() {
    }
}
