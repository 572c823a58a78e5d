/*
 * Routes Android activity lifecycle callbacks in one of two modes chosen by the constructor. In
 * mode 0 it watches one MainActivity, prints and logs each of its lifecycle events, and reports
 * foreground and background changes to it. When that activity is destroyed, it posts a
 * LifecycleEventTask with id 2 to the activity's handler. In mode 1 it reads the launch intent of
 * each created activity and logs messaging analytics and optional conversion tracking from the
 * intent extras, skipping any message id it has already seen.
 */
package app.lifecycle

import analytics.AnalyticsBridge

import messaging.MessagingAnalytics
import messaging.MessagingApp

import runners.SwitchRunnable

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.webexcels.customersupport.MainActivity

import java.util.ArrayDeque

class AppLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * 0 when built around a MainActivity, 1 when built with no arguments; every callback branches
     * on this value.
     */
    val mode: Int
    /**
     * Holds the MainActivity in mode 0 and the deque of seen message ids in mode 1; callers cast
     * it according to mode.
     */
    val target: Any

    private fun handleCreate(activity: Activity) {
    }

    private fun handleDestroy(activity: Activity) {
    }

    private fun handlePause(activity: Activity) {
    }

    private fun handleSaveState(activity: Activity, outState: Bundle?) {
    }

    private fun handleStart(activity: Activity) {
    }

    private fun handleStop(activity: Activity) {
    }

    constructor(m: MainActivity) {
        mode = 0
        target = m
    }

    constructor() {
        mode = 1
        // 10 is only the deque's initial capacity, not a limit on how many ids it holds.
        target = ArrayDeque<String>(10)
    }

    /**
     * Expects mode 1, since it casts target to the id deque. When the extras' analytics bundle
     * marks the message as tracked, it logs the "_no" event. If conversion tracking is also on, it
     * first sets the "_ln" user property and logs "_cmp".
     */
    fun dispatchMessageAnalytics(intent: Intent) {
        var analyticsData: Bundle? = null
        try {
            val extras = intent.extras
            if (extras != null) {
                var messageId = extras.getString("google.message_id")
                // Falls back to the second key only when the first one is absent.
                if (messageId == null) {
                    messageId = extras.getString("message_id")
                }
                // Messages with no id skip deduplication and are never dropped here.
                if (!TextUtils.isEmpty(messageId)) {
                    // Skip messages that were already handled
                    val recentIds = target as ArrayDeque<String?>
                    if (recentIds.contains(messageId)) {
                        return
                    }
                    // Records the id, so a later activity creation carrying the same id returns at
                    // the check above.
                    recentIds.add(messageId)
                }
                analyticsData = extras.getBundle("gcm.n.analytics_data")
            }
        } catch (e: RuntimeException) {
            // On a runtime failure analyticsData stays null, so nothing below is logged.
            Log.w("FirebaseMessaging", "Failed trying to get analytics data from Intent extras.", e)
        }
        // Nothing is logged unless the bundle exists and its flag is exactly the string "1".
        if (analyticsData != null && "1" == analyticsData.getString("google.c.a.e")) {
            if ("1" == analyticsData.getString("google.c.a.tc")) {
                val messagingApp = MessagingApp.getInstance()
                messagingApp.ensureAlive()
                val connector = messagingApp.components.get(AnalyticsBridge::class.java)
                // Without the analytics component only a warning is written; the "_no" event below
                // is still logged.
                if (connector != null) {
                    if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                        Log.d(
                            "FirebaseMessaging",
                            "Received event with track-conversion=true. Setting user property and reengagement event"
                        )
                    }
                    (connector as AnalyticsBridge).setUserProperty("_ln", analyticsData.getString("google.c.a.c_id"))
                    connector.logEvent("_cmp", analyticsData)
                } else {
                    Log.w(
                        "FirebaseMessaging",
                        "Unable to set user property for conversion tracking:  analytics library is missing"
                    )
                }
            } else if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                Log.d(
                    "FirebaseMessaging",
                    "Received event with track-conversion=false. Do not set user property"
                )
            }
            // Logged for every tracked message, whether or not conversion tracking ran.
            MessagingAnalytics.logEvent("_no", analyticsData)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Mode 0 reacts only to the wrapped MainActivity; every other activity is ignored.
        when (mode) {
            0 -> {
                val main = target as MainActivity
                if (activity == main) {
                    println("Android Lifecycle: onCreate")
                    MainActivity.logLifecycleEvent(main, "onCreate")
                }
            }
            else -> {
                // Activities without an intent are skipped.
                val intent = activity.intent ?: return
                // On API 25 and lower, the work is posted to the main looper as a SwitchRunnable
                // instead of running inside the callback; newer versions dispatch directly.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    Handler(Looper.getMainLooper()).post(SwitchRunnable(21, this, intent))
                } else {
                    dispatchMessageAnalytics(intent)
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        when (mode) {
            0 -> {
                val main = target as MainActivity
                if (activity == main) {
                    println("Android Lifecycle: onStart")
                    MainActivity.logLifecycleEvent(main, "onStart")
                }
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        when (mode) {
            0 -> {
                val main = target as MainActivity
                if (activity == main) {
                    println("Android Lifecycle: onResume")
                    MainActivity.logLifecycleEvent(main, "onResume")
                    // Resume is the only callback that reports the foreground.
                    main.handleForeground()
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        when (mode) {
            0 -> {
                val main = target as MainActivity
                if (activity == main) {
                    println("Android Lifecycle: onPause")
                    MainActivity.logLifecycleEvent(main, "onPause")
                    // Both pause and stop call handleBackground, so a pause followed by a stop
                    // calls it twice.
                    main.handleBackground()
                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        when (mode) {
            0 -> {
                val main = target as MainActivity
                if (activity == main) {
                    println("Android Lifecycle: onStop")
                    MainActivity.logLifecycleEvent(main, "onStop")
                    main.handleBackground()
                }
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        when (mode) {
            0 -> {
                val main = target as MainActivity
                if (activity == main) {
                    println("Android Lifecycle: onSaveInstanceState")
                    MainActivity.logLifecycleEvent(main, "onSaveInstanceState")
                }
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        when (mode) {
            0 -> {
                val main = target as MainActivity
                if (activity == main) {
                    println("Android Lifecycle: onDestroy")
                    MainActivity.logLifecycleEvent(main, "onDestroy")
                    println("App is being terminated")
                    // Id 2 falls into LifecycleEventTask's else branch, which sends the terminated
                    // event; it runs later on the activity's handler, not inside this callback.
                    main.handler.post(LifecycleEventTask(main, 2))
                }
            }
        }
    }

}
