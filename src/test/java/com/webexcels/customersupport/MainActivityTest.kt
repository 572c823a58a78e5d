/*
 * Robolectric tests of two things: the order in which lifecycle events reach the event channel,
 * and the handling of notification opens. For opens they check the count of logged open events,
 * dedupe by message id, the enabled flag, and how conversion tracking behaves with or without an
 * analytics component.
 */
package com.webexcels.customersupport

import analytics.AnalyticsBridge
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import messaging.MessagingApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Counts log entries under the tag whose message contains the text.
     */
    private fun messages(tag: String, text: String) = ShadowLog.getLogsForTag(tag).count { text in it.msg }

    @Test
    fun lifecycleEventsReachTheChannel() {
        ShadowLog.stream = System.out
        // setup runs create, start and resume; pause, stop and destroy follow.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        // Runs the tasks that handleForeground and handleBackground posted to the main looper,
        // which would otherwise stay queued.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf("onAppForegrounded", "onAppBackgrounded", "onAppBackgrounded", "onAppTerminated"),
            ShadowLog.getLogsForTag("EventChannel").map { it.msg })
    }

    @Test
    fun notificationOpensAreLoggedOncePerMessageId() {
        // Builds an open intent with the message id and an analytics bundle. The flags decide
        // whether the "google.c.a.e" and "google.c.a.tc" keys are added.
        fun open(id: String?, enabled: Boolean = true, conversion: Boolean = false) {
            val analytics = Bundle()
            if (enabled) analytics.putString("google.c.a.e", "1")
            if (conversion) analytics.putString("google.c.a.tc", "1")
            analytics.putString("google.c.a.c_id", "campaign-$id")
            val intent = Intent(Intent.ACTION_MAIN).putExtra("google.message_id", id).putExtra("gcm.n.analytics_data", analytics)
            // Only create is run for each open.
            Robolectric.buildActivity(MainActivity::class.java, intent).create()
        }
        val opened = { messages("FirebaseMessaging", "event _no") }
        open("m1")
        assertEquals(1, opened())
        // The same id "m1" again leaves the count at 1.
        open("m1")
        assertEquals(1, opened())
        open("m2", conversion = true)
        assertEquals(2, opened())
        // A conversion open with no analytics component logs the missing-library warning once.
        assertEquals(1, messages("FirebaseMessaging", "analytics library is missing"))
        // An empty id is not deduplicated: both opens count, taking the total from 2 to 4.
        open("")
        open("")
        assertEquals(4, opened())
        // Without the enabled key, the open is not logged and the count stays at 4.
        open("m3", enabled = false)
        assertEquals(4, opened())
        // With the analytics library present, conversion tracking goes to it.
        val tracked = mutableListOf<Pair<String, Any?>>()
        // The component map is keyed by the interface class, so the fake bridge is found there.
        MessagingApp.getInstance().components[AnalyticsBridge::class.java] = object : AnalyticsBridge {
            override fun setUserProperty(name: String, value: Any?) { tracked += name to value }
            override fun logEvent(name: String, params: Bundle) { tracked += name to params.getString("google.c.a.c_id") }
        }
        open("m4", conversion = true)
        // The expected order is the user property "_ln" first, then the event "_cmp", both
        // carrying the campaign id.
        assertEquals(listOf("_ln" to "campaign-m4", "_cmp" to "campaign-m4"), tracked)
        assertEquals(5, opened())
        // The warning is not repeated once the component is present.
        assertEquals(1, messages("FirebaseMessaging", "analytics library is missing"))
    }
}
