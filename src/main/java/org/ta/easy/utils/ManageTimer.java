/*
 * Repeats doThis on the given Handler's thread. onStart posts one Runnable that reschedules itself
 * every mDelay milliseconds, and doThis runs only on ticks where checkThis returns true.
 */
package org.ta.easy.utils;

import android.os.Handler;

// Runs doThis() at once and then every delay milliseconds while checkThis() allows, until onStop()
public abstract class ManageTimer {
    private final Handler mHandler;
    private final long mDelay;
    private boolean mActive = false;

    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            if (!mActive) return;
            if (checkThis()) doThis(mHandler);
            // This runs even when checkThis is false, so a skipped tick does not end the loop;
            // only onStop does.
            mHandler.postDelayed(this, mDelay);
        }
    };

    public ManageTimer(Handler handler, long delay) {
        mHandler = handler;
        mDelay = delay;
    }

    public abstract void doThis(Handler handler);

    public abstract boolean checkThis();

    public boolean isActive() {
        return mActive;
    }

    public void onStart() {
        if (mActive) return;
        mActive = true;
        mHandler.post(mTask);
    }

    public void onStop() {
        mActive = false;
        mHandler.removeCallbacks(mTask);
    }
}
