/*
 * Exposes setValue and postValue publicly; a posted value is applied later through setValue, so it
 * gets the same version bump.
 */
package com.obnevio.everheadset.translate.unpeek;

public class UnPeekLiveData<T> extends ProtectedUnPeekLiveData<T> {

    public UnPeekLiveData(T t) {
        super(t);
    }
    public UnPeekLiveData() {
        super();
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }
}
