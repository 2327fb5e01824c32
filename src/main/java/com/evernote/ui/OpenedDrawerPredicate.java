/*
 * Reactive filter that passes only values equal to the drawer's OPENED state. The fragment
 * argument is ignored.
 */
package com.evernote.ui;

class OpenedDrawerPredicate implements io.reactivex.functions.Predicate<Object> {

    OpenedDrawerPredicate(HomeDrawerFragment homeDrawerFragment) {}

    @Override public boolean test(Object o) throws Exception {

        return o.equals(DrawerAbstractActivity.DrawerState.OPENED);
    }
}
