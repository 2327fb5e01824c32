/*
 * Runnable, run on a scheduler worker, that calls a Callable once and sends its value or its
 * failure to an AsyncProcessor. It then disposes the worker it ran on.
 */
package com.evernote.lifecycle;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

final class CallableEmitter implements Runnable
{
    final io.reactivex.processors.AsyncProcessor observer;

    final Callable callable;

    final Scheduler.Worker worker;

    CallableEmitter(final io.reactivex.processors.AsyncProcessor observer, final Callable callable, final Scheduler.Worker worker)
    {
        this.observer = observer;
        this.callable = callable;
        this.worker = worker;
    }

    @Override
    public void run()
    {
        try
        {
            // AsyncProcessor releases only its last value and only after onComplete, so
            // subscribers see the result once the next line runs.
            observer.onNext(callable.call());
            observer.onComplete();
        }
        catch (Throwable t)
        {
            try
            {
                observer.onError(t);
            }
            catch (Throwable errorFailure)
            {
                // If delivering the error itself throws, the worker is still disposed before that
                // failure propagates.
                worker.dispose();
                throw errorFailure;
            }
        }
        // Reached after a normal completion or after an error was delivered without throwing.
        worker.dispose();
    }
}
