package com.evernote.lifecycle;

public final class BooleanPredicates
{
    /**
     * A null input fails the test, the same as false.
     */
    public static final r.a.k0.k_2<Boolean> TRUE_PREDICATE = new r.a.k0.k_2<Boolean>()
    {
        @Override
        public boolean test(final Boolean aBoolean) throws Exception
        {
            return aBoolean != null && aBoolean;
        }
    };
}
