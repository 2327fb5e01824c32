/*
 * A function object whose behavior depends on the type code. Type 0 treats target as a collection
 * and returns true only for a string value that is not in it, so it can serve as an exclusion
 * filter. Any other type passes the value list to showCovers on the target activity and returns
 * null.
 */
package app.task;

import kotlin.jvm.functions.Function1;

import com.obnevio.ralverix.activity.RalveRixNotebookCoverActivity;

import java.util.ArrayList;
import java.util.Collection;

public final class ContainsFilter implements Function1 {
    public final int type;
    public final Object target;

    public ContainsFilter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.type) {
            case 0:
                return Boolean.valueOf(!((Collection) this.target).contains((String) value));
            default:
                RalveRixNotebookCoverActivity.showCovers((RalveRixNotebookCoverActivity) this.target, (ArrayList) value);
                return null;
        }
    }
}
