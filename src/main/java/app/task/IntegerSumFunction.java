/*
 * Adds two boxed integers as an RxJava BiFunction. A null operand throws on unboxing, and sums
 * past Integer.MAX_VALUE wrap.
 */
package app.task;

import io.reactivex.functions.BiFunction;

public final class IntegerSumFunction implements BiFunction<Integer, Integer, Integer> {

    public static final IntegerSumFunction INSTANCE = new IntegerSumFunction();

    private IntegerSumFunction() {
    }

    @Override
    public Integer apply(Integer j1, Integer j2) {
        return j1 + j2;
    }
}
