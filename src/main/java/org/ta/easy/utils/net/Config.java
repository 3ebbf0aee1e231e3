/*
 * Carries one request's timeout choice; OkAsyncQuery reads it in seconds.
 */
package org.ta.easy.utils.net;

// Settings of one request
public class Config {
    public enum Timeout {
        /**
         * SHORT is 10 seconds and NORMAL is 30, used as the OkHttp call timeout.
         */
        SHORT(10), NORMAL(30);

        private final int mSeconds;

        Timeout(int seconds) {
            mSeconds = seconds;
        }
    }

    private final Timeout mTimeout;

    public Config(Timeout timeout) {
        mTimeout = timeout;
    }

    int getSeconds() {
        return mTimeout.mSeconds;
    }
}
