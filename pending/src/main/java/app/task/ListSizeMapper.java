package app.task;

import fs.Observable;

import java.util.List;

import js.Function;
import js.a_2;

public final class ListSizeMapper implements Function {
    public static final ListSizeMapper INSTANCE = new ListSizeMapper();

    @Override
    public final Object apply(Object obj) {
        List it2 = (List) obj;
        a_2 errorEmitter = TaskRepository.errorHandler;
        // Emits the element count; a null list throws.
        return Observable.d0(it2.size());
    }

    private ListSizeMapper() {
    }
}
