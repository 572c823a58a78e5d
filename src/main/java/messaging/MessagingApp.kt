/*
 * Holds one instance per process, created by initialize, which also registers app lifecycle
 * callbacks; getInstance throws until then. A second call to initialize replaces the instance,
 * after which ensureAlive fails for the old one.
 */
package messaging

import android.app.Application

import app.lifecycle.AppLifecycleCallbacks

/**
 * The app's messaging component, one a process.
 */
class MessagingApp private constructor() {

    // Optional components by class; this app ships none.
    val components = HashMap<Class<*>, Any>()

    fun ensureAlive() {
        check(instance === this) { "MessagingApp was replaced" }
    }

    companion object {
        /**
         * Volatile, so an instance set on one thread is seen by getInstance on other threads.
         */
        @Volatile
        private var instance: MessagingApp? = null

        fun initialize(application: Application) {
            instance = MessagingApp()
            application.registerActivityLifecycleCallbacks(AppLifecycleCallbacks())
        }

        fun getInstance(): MessagingApp =
            instance ?: throw IllegalStateException("MessagingApp is not initialized")
    }
}
