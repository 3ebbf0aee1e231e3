// Stand-in for Play services Tasks (com.google.android.gms.tasks.Task): a task that is already finished.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class Task<T> {
    private final T result;
    private final Exception error;

    public Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    /**
     * A failed task gives its stored result here, unlike Play services, whose getResult throws
     * RuntimeExecutionException.
     */
    public T getResult() {
        return result;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        if (error == null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        if (error != null)
            executor.execute(() -> listener.onFailure(error));
        return this;
    }

    // a finished task is never cancelled
    public Task<T> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }
}
