package com.talrovo.cordovaplugin;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Allows or blocks screenshots and screen recording of the activity through FLAG_SECURE; runs on
 * the UI thread.
 */
public class ScreenCaptureThread implements Runnable {

    private final boolean enable;
    private final Activity activity;

    public ScreenCaptureThread(boolean enable, Activity activity) {
        this.enable = enable;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (enable) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
