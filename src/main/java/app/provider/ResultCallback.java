/*
 * An RxJava Function that casts its input to Boolean, passes it with the stored owner and key to
 * the companion's importPronunciations, then returns that same Boolean.
 */
package app.provider;

import io.reactivex.functions.Function;

public final class ResultCallback
implements Function {

    public final TmpPronunciationDBUtil owner;
    public final int key;

    public ResultCallback(TmpPronunciationDBUtil owner, int key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final Object apply(Object o) {
        TmpPronunciationDBUtil tmpPronunciationDBUtil = this.owner;
        int n = this.key;
        Boolean b = (Boolean) o;
        TmpPronunciationDBUtil.Companion.importPronunciations(tmpPronunciationDBUtil, n, b);
        return b;
    }
}
