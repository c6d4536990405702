/*
 * Registers the app's three notification channels, taking their labels from AppLang.strings at
 * call time. It also exposes fixed notification ids, a check that notifications are enabled, and
 * audio attributes for the alarm stream. createChannels must run before anything posts to these
 * channel ids.
 */
package com.dorrotec.islamicsleepwake.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import androidx.core.app.NotificationManagerCompat

/**
 * Notification channel and id constants.
 */
object Notifications {
    const val CHANNEL_ALARM = "alarm_ringing"
    const val CHANNEL_SLEEP = "sleep_mode"
    const val CHANNEL_UPCOMING = "upcoming"

    /**
     * Distinct ids let alarm, sleep and reminder notifications show at the same time and be
     * updated or cancelled separately.
     */
    const val ID_ALARM = 1001
    const val ID_SLEEP = 1002
    const val ID_REMINDER = 1003

    fun createChannels(context: Context) {
        val nm = context.getSystemService(NotificationManager::class.java)
        val s = AppLang.strings
        val alarm = NotificationChannel(
            CHANNEL_ALARM, s.chanAlarmName, NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = s.chanAlarmDesc
            // The alarm notification makes no sound of its own; ALARM_AUDIO_ATTRIBUTES is
            // available for routing sound to the alarm stream.
            setSound(null, null)
            enableVibration(false)
            setShowBadge(false)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            setBypassDnd(true)
        }
        val sleep = NotificationChannel(
            CHANNEL_SLEEP, s.chanSleepName, NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = s.chanSleepDesc
            setSound(null, null)
            enableVibration(false)
            setShowBadge(false)
        }
        val upcoming = NotificationChannel(
            CHANNEL_UPCOMING, s.chanUpcomingName, NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = s.chanUpcomingDesc
            setSound(null, null)
            setShowBadge(false)
        }
        // If a channel already exists, recreating it only updates its name and description. A
        // language change therefore refreshes the labels, but changes to sound, vibration or
        // importance need new channel ids.
        nm.createNotificationChannels(listOf(alarm, sleep, upcoming))
    }

    /**
     * This reflects the app-wide notification switch, not whether a single channel is blocked.
     */
    fun canPost(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Audio attributes that route playback to the alarm stream. */
    val ALARM_AUDIO_ATTRIBUTES: AudioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_ALARM)
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        .build()
}
