package com.belsavik.talrovo.sdk.ui.features.universalticket.components

import android.os.Handler
import android.os.Looper

/**
 * Runs the task on the main thread at once and then every interval, from startRunning until
 * stopRunning.
 */
class RepeatTaskExecutor(private val task: () -> Unit, private val intervalMillis: Long) {

    private val handler = Handler(Looper.getMainLooper())

    private val repeatingTask = object : Runnable {
        override fun run() {
            task()
            handler.postDelayed(this, intervalMillis)
        }
    }

    fun startRunning() {
        handler.removeCallbacks(repeatingTask)
        handler.post(repeatingTask)
    }

    fun stopRunning() {
        handler.removeCallbacks(repeatingTask)
    }
}
