// Stand-in for android-state's Injector (com.evernote.android.state): the base of the generated
// Foo$$StateSaver classes, which save a target's @State fields into a Bundle and restore them from it.
package com.evernote.android.state;

import android.os.Bundle;

public abstract class Injector {

    private Injector() {
    }

    /** Base of the savers of plain objects (activities, fragments, presenters, adapters). */
    public abstract static class Object<T> {
        public abstract void save(T target, Bundle state);

        public abstract void restore(T target, Bundle state);
    }
}
