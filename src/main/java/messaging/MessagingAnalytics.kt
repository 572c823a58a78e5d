/*
 * Logs each analytics event and its params at debug level under the tag FirebaseMessaging.
 */
package messaging

import android.os.Bundle
import android.util.Log

object MessagingAnalytics {
    fun logEvent(event: String, params: Bundle) {
        Log.d("FirebaseMessaging", "Logging event $event: $params")
    }
}
