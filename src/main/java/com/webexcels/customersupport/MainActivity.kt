/*
 * Creates an event channel, then registers AppLifecycleCallbacks bound to itself on the
 * application before the framework's create step. Foreground and background handling post
 * LifecycleEventTask with code 0 or 1 to the main looper. That work runs after the current
 * message, not inside the caller.
 */
package com.webexcels.customersupport

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import app.lifecycle.AppLifecycleCallbacks
import app.lifecycle.LifecycleEventTask

import channel.EventChannel

class MainActivity : Activity() {

    val handler = Handler(Looper.getMainLooper())
    var eventChannel: EventChannel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before the callbacks are registered, so it is already non-null whenever one of them
        // first runs.
        eventChannel = EventChannel()
        // Registered before super.onCreate, so that the create callback is seen too.
        application.registerActivityLifecycleCallbacks(AppLifecycleCallbacks(this))
        super.onCreate(savedInstanceState)
    }

    fun handleForeground() {
        handler.post(LifecycleEventTask(this, 0))
    }

    fun handleBackground() {
        handler.post(LifecycleEventTask(this, 1))
    }

    companion object {
        fun logLifecycleEvent(activity: MainActivity, event: String) {
            Log.i("MainActivity", "Lifecycle event: $event")
        }
    }
}
