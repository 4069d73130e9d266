/*
 * Wraps Retrofit callbacks so pending requests can be cancelled by tag, one at a time or all at
 * once. Each instance adds itself to the static callbacks list when constructed. It leaves the
 * list when Retrofit delivers success or failure, or when it is cancelled. Cancelling only sets
 * the cancelled flag, so a result that arrives later is swallowed and never reaches onSuccess or
 * onFailure.
 */
package com.syvivia.common.baseclasses;

import java.util.ArrayList;
import java.util.Iterator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class CancelableCallback<T> implements Callback<T> {

    /**
     * Shared by all instances; runningProcess reports true while any callback is still registered.
     */
    public static final ArrayList<CancelableCallback> callbacks = new ArrayList<>();
    public final Object tag;
    public boolean cancelled = false;

    public CancelableCallback() {
        tag = null;
        callbacks.add(this);
    }

    public CancelableCallback(Object tag) {
        this.tag = tag;
        callbacks.add(this);
    }

    public static void cancel(Object tag) {
        // A null tag matches nothing, so untagged callbacks can only be cancelled singly or
        // through cancelAll.
        if (tag != null) {
            final Iterator<CancelableCallback> iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                final CancelableCallback callback = iterator.next();
                if (tag.equals(callback.tag)) {
                    callback.cancelled = true;
                    iterator.remove();
                }
            }
        }
    }

    public void cancel() {
        cancelled = true;
        callbacks.remove(this);
    }

    public static void cancelAll() {
        final Iterator<CancelableCallback> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            CancelableCallback icb = iterator.next();
            icb.cancelled = true;
            iterator.remove();
        }
    }

    public static Boolean runningProcess() {
        return callbacks.size() > 0;
    }

    @Override
    final public void failure(RetrofitError retrofitError) {
        if (!cancelled) {
            onFailure(retrofitError);
        }
        callbacks.remove(this);
    }

    public abstract void onFailure(RetrofitError retrofitError);

    @Override
    final public void success(T t, Response response) {
        if (!cancelled) {
            onSuccess(t, response);
        }
        callbacks.remove(this);
    }

    public abstract void onSuccess(T t, Response response);
}
