/*
 * Application entry point that, at process start, initialises language handling, builds the single
 * AppContainer and creates notification channels; container(context) reaches that instance from
 * any Context.
 */
package com.dorrotec.islamicsleepwake

import android.app.Application
import android.content.Context
import com.dorrotec.islamicsleepwake.core.AppLang
import com.dorrotec.islamicsleepwake.core.Notifications

class App : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        AppLang.init(this)
        container = AppContainer(this)
        Notifications.createChannels(this)
    }

    companion object {
        fun container(context: Context): AppContainer =
            (context.applicationContext as App).container
    }
}
