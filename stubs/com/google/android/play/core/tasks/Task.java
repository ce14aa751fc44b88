/* Stand-in for Play Core's task: g() success, e() result, d() failure, a() completion listener. */
package com.google.android.play.core.tasks;

import c.d.b.d.a.g.a_2;

public abstract class Task<T> {
    public abstract boolean g();

    public abstract T e();

    public abstract Exception d();

    public abstract Task<T> a(a_2<T> listener);
}
