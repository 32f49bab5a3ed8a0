/*
 * Runs a use case off the calling thread and hands its result to a callback on that same
 * background thread. The callback is skipped entirely if the Cordova activity is finishing.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.UseCaseResult;

import org.apache.cordova.CordovaInterface;

public class UseCaseExecutor {

    private final CordovaInterface cordova;

    public UseCaseExecutor(final CordovaInterface cordova) {
        this.cordova = cordova;
    }

    public <T> void execute(final UseCase<T> uc, final Callback<T> callback) {
        // Starts a new, unpooled thread for each call, so execute returns at once without waiting
        // for the result.
        new Thread(() -> {
            final UseCaseResult<T> result = uc.execute();

            // The result is dropped when the activity is finishing.
            if (!cordova.getActivity().isFinishing()) {
                callback.execute(result);
            }
        }).start();
    }

    interface UseCase<T> {
        UseCaseResult<T> execute();
    }

    interface Callback<T> {
        void execute(final UseCaseResult<T> result);
    }
}
