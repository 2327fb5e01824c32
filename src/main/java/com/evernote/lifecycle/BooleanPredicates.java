/*
 * Holds a shared RxJava predicate that passes only Boolean values that are non-null and true.
 */
package com.evernote.lifecycle;

public final class BooleanPredicates
{
    public static final io.reactivex.functions.Predicate<Boolean> TRUE_PREDICATE = new io.reactivex.functions.Predicate<Boolean>()
    {
        @Override
        public boolean test(final Boolean aBoolean) throws Exception
        {
            // A null input yields false instead of a NullPointerException from unboxing.
            return aBoolean != null && aBoolean;
        }
    };
}
