/*
 * Logs method names; ignores arguments and callback.
 */
package channel

import android.util.Log

/**
 * Stand-in for the host engine's method channel to the Dart side, which is not here. It logs each
 * method name as the Dart side's receipt.
 */
class EventChannel {
    fun call(method: String, arguments: Any?, callback: Any?) {
        Log.i("EventChannel", method)
    }
}
