package com.talrovo.cordovaplugin;

import android.view.Window;
import android.view.WindowManager;

/**
 * Sets the window's brightness on the UI thread: BRIGHTNESS_OVERRIDE_FULL is full brightness,
 * BRIGHTNESS_OVERRIDE_NONE hands it back to the system.
 */
public class SetScreenBrightnessThread implements Runnable {

    private final Window window;
    private final float brightness;

    public SetScreenBrightnessThread(Window window, float brightness) {
        this.window = window;
        this.brightness = brightness;
    }

    @Override
    public void run() {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness;
        window.setAttributes(layoutParams);
    }
}
