/* Stand-in for Play services' Task: the outcome of work that completes now or later. */
package com.google.android.gms.tasks;

import c.d.b.c.o.d_2;

public abstract class Task<TResult> {

    /** True once the task has a result or an exception. */
    public abstract boolean o();

    /**
     * The result. Throws the task's exception when it is of the given type, a RuntimeException
     * wrapping it otherwise, and IllegalStateException while the task is not complete.
     */
    public abstract <X extends Throwable> TResult l(Class<X> type) throws X;

    /** Calls the listener on the main thread once the task is complete. */
    public abstract Task<TResult> b(d_2<TResult> listener);
}
