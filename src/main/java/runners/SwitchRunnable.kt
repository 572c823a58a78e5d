/*
 * Runs the one call picked by id; any other id does nothing. Target and arg are cast only when
 * run, so wrong types throw ClassCastException at that point.
 */
package runners

import android.content.Intent

import app.lifecycle.AppLifecycleCallbacks

/**
 * The id picks the call that runs: 21 dispatches message analytics on the target callbacks.
 */
class SwitchRunnable(val id: Int, val target: Any, val arg: Any) : Runnable {
    override fun run() {
        when (id) {
            21 -> (target as AppLifecycleCallbacks).dispatchMessageAnalytics(arg as Intent)
        }
    }
}
