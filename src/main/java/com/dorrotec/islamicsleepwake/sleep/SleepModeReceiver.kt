/*
 * Handles two broadcast actions for a sleep schedule, running each one's work inside runAsync.
 * Both actions look up the schedule from the "schedule_id" extra. They stop if the schedule is
 * missing, disabled, or has Sleep Mode off. The reminder action posts a bedtime notification. The
 * start action launches SleepModeService until the schedule's next wake, then re-arms all
 * schedules.
 */
package com.dorrotec.islamicsleepwake.sleep

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dorrotec.islamicsleepwake.App
import com.dorrotec.islamicsleepwake.R
import com.dorrotec.islamicsleepwake.alarm.Occurrence
import com.dorrotec.islamicsleepwake.alarm.runAsync
import com.dorrotec.islamicsleepwake.core.AppLang
import com.dorrotec.islamicsleepwake.core.Notifications

/**
 * Receives two beats of the night: the bedtime **reminder** notification and the **start** of
 * Sleep Mode.
 */
class SleepModeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Falls back to 0 when the extra is absent; the lookup then runs with that id.
        val scheduleId = intent.getLongExtra("schedule_id", 0L)

        // Any other action is ignored.
        when (intent.action) {
            ACTION_REMIND -> runAsync {
                val container = App.container(context)
                val schedule = container.schedules.byId(scheduleId) ?: return@runAsync
                if (!schedule.enabled || !schedule.sleepModeEnabled) return@runAsync
                // Skips posting when notifications are not allowed, so the reminder is dropped,
                // not queued.
                if (!Notifications.canPost(context)) return@runAsync

                val minutes = container.settings.get().bedtimeReminderMinutes
                val strings = AppLang.strings
                val notification = NotificationCompat.Builder(context, Notifications.CHANNEL_UPCOMING)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(strings.notifBedtimeTitle)
                    .setContentText(strings.notifBedtimeText(minutes, schedule.sleepTime))
                    .setCategory(NotificationCompat.CATEGORY_REMINDER)
                    .setAutoCancel(true)
                    .build()
                // A fixed id means a newer reminder replaces one still showing; failures from
                // notify are swallowed.
                runCatching { NotificationManagerCompat.from(context).notify(Notifications.ID_REMINDER, notification) }
            }

            ACTION_START -> runAsync {
                val container = App.container(context)
                val schedule = container.schedules.byId(scheduleId) ?: return@runAsync
                if (!schedule.enabled || !schedule.sleepModeEnabled) return@runAsync

                // With no upcoming wake found, endsAtMillis is passed as 0.
                val wakeAt = Occurrence.nextWake(schedule)
                    ?.toInstant()?.toEpochMilli() ?: 0L
                SleepModeService.start(
                    context = context,
                    scheduleId = schedule.id,
                    endsAtMillis = wakeAt,
                    manual = false,
                )
                // Re-arm the alarms of every schedule.
                container.rescheduleAll()
            }
        }
    }

    companion object {
        const val ACTION_REMIND = "com.dorrotec.islamicsleepwake.BEDTIME_REMINDER"
        const val ACTION_START = "com.dorrotec.islamicsleepwake.SLEEP_TRIGGER"
    }
}
