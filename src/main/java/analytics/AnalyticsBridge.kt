/*
 * Declares the two calls made on an optional analytics component: user properties and events.
 */
package analytics

import android.os.Bundle

/** The analytics library's entry point, registered as an optional messaging component. */
interface AnalyticsBridge {
    fun setUserProperty(name: String, value: Any?)

    fun logEvent(name: String, params: Bundle)
}
