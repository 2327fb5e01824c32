/*
 * Builds a chained comparison: start from getInstance(), call compareInts, compareBooleans or
 * compareWith for each key in priority order, then read getSign(). DEFAULT keeps comparing while
 * keys are equal. The first unequal key switches to LESS or GREATER, whose compare methods ignore
 * their arguments and return themselves, so later keys cannot change the outcome. For example,
 * getInstance().compareInts(3, 3).compareInts(2, 5).compareInts(9, 1).getSign() gives -1.
 */
package com.evernote.util;

import java.util.Comparator;

public abstract class ComparisonResult {

    protected static final ComparisonResult DEFAULT;

    protected static final ComparisonResult LESS;

    protected static final ComparisonResult GREATER;

    /**
     * Terminal state holding the fixed sign it was built with, -1 for LESS and 1 for GREATER.
     */
    private static final class FixedComparisonResult extends ComparisonResult {

        private final int sign;

        protected FixedComparisonResult(int sign) {
            this.sign = sign;
        }

        @Override
        public int getSign() {
            return sign;
        }

        @Override
        public ComparisonResult compareInts(int x, int y) {
            return this;
        }

        @Override
        public <T> ComparisonResult compareWith(T lhs, T rhs,
                                                Comparator<T> comparator) {
            return this;
        }

        @Override
        public ComparisonResult compareBooleans(boolean x, boolean y) {
            return this;
        }
    }

    static {
        DEFAULT = new ComparisonResult() {

            // Reads LESS and GREATER when called, not when DEFAULT is built, so assigning them
            // later in this static block works.
            private ComparisonResult fromSign(int sign) {
                return (sign < 0) ? LESS
                        : ((sign > 0) ? GREATER : DEFAULT);
            }

            @Override
            public ComparisonResult compareInts(int x, int y) {
                return fromSign((x < y) ? -1 : ((x == y) ? 0 : 1));
            }

            @Override
            public <T> ComparisonResult compareWith(T lhs, T rhs,
                                                    Comparator<T> comparator) {
                // Only the sign of the comparator's value matters; for example, 42 maps to
                // GREATER.
                return fromSign(comparator.compare(lhs, rhs));
            }

            @Override
            public ComparisonResult compareBooleans(boolean x, boolean y) {
                // Orders true before false: compareBooleans(true, false) gives LESS.
                return fromSign(x == y ? 0 : (x ? -1 : 1));
            }

            @Override
            public int getSign() {
                return 0;
            }
        };

        LESS = new FixedComparisonResult(-1);
        GREATER = new FixedComparisonResult(1);
    }

    public abstract int getSign();

    public abstract ComparisonResult compareInts(int x, int y);

    public abstract <T> ComparisonResult compareWith(T lhs, T rhs,
                                                     Comparator<T> comparator);

    public abstract ComparisonResult compareBooleans(boolean x, boolean y);

    public static ComparisonResult getInstance() {
        return DEFAULT;
    }
}
