/*
 * Creates the process's messaging component as soon as the application starts.
 */
package com.webexcels.customersupport

import android.app.Application

import messaging.MessagingApp

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        MessagingApp.initialize(this)
    }
}
