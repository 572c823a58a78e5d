package android.support.v4.media.session

import android.os.Bundle
import android.util.Log

object a_2 {
    fun z(event: String, params: Bundle) {
        Log.d("FirebaseMessaging", "Logging event $event: $params")
    }
}
