package com.evernote.lifecycle;

class VisibilityRelay
{
    /**
     * Passes only events whose mVisible is false, which are SAVE_STATE, STOP and DESTROY.
     */
    private static final r.a.k0.k_2<LifecycleEvent> hiddenFilter = new r.a.k0.k_2()
    {
        @Override
        public boolean test(final Object o) throws Exception
        {
            return !((LifecycleEvent) o).mVisible;
        }
    };

    private final r.a.r0.a<LifecycleEvent> subject = r.a.r0.a.T0();

    public VisibilityRelay()
    {
    }

    public io.reactivex.Observable<LifecycleEvent> observeVisibility()
    {
        return subject.L(hiddenFilter).subscribe(1);
    }

    public void post(LifecycleEvent lifecycleEvent)
    {
        subject.onNext(lifecycleEvent);
    }
}
