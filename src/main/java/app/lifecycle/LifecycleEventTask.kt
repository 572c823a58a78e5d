/*
 * Sends one app-state event over the activity's event channel when run, taking the method name
 * from id. AppLifecycleCallbacks posts it with id 2 when the activity is destroyed.
 */
package app.lifecycle

import com.webexcels.customersupport.MainActivity

class LifecycleEventTask(val activity: MainActivity, val id: Int) : Runnable {
    // 0: foregrounded, 1: backgrounded, otherwise: terminated
    override fun run() {
        // Any id other than 0 or 1, such as the 2 posted on destroy, sends the terminated event.
        when (id) {
            0 -> {
                // Exceptions from the call are printed and swallowed, so run never passes them on
                // to the handler.
                try {
                    val channel = activity.eventChannel
                    // A null channel means no event is sent and nothing is printed.
                    if (channel != null) {
                        channel.call("onAppForegrounded", null, null)
                        println("App foregrounded event sent")
                    }
                } catch (e: Exception) {
                    println("Failed to send app foregrounded event: ${e.message}")
                }
            }
            1 -> {
                try {
                    val channel = activity.eventChannel
                    if (channel != null) {
                        channel.call("onAppBackgrounded", null, null)
                        println("App backgrounded event sent")
                    }
                } catch (e: Exception) {
                    println("Failed to send app backgrounded event: ${e.message}")
                }
            }
            else -> {
                try {
                    val channel = activity.eventChannel
                    if (channel != null) {
                        channel.call("onAppTerminated", null, null)
                        println("App terminated event sent")
                    }
                } catch (e: Exception) {
                    println("Failed to send app terminated event: ${e.message}")
                }
            }
        }
    }

}
