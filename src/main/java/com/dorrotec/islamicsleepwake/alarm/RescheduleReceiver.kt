package com.dorrotec.islamicsleepwake.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dorrotec.islamicsleepwake.App
import com.dorrotec.islamicsleepwake.sleep.SleepModeService

/** Re-arms alarms after a reboot, an app update or a change of clock or time zone. */
class RescheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts without an action are dropped, as is any action not listed in HANDLED.
        val action = intent.action ?: return
        if (action !in HANDLED) return
        // If a sleep window is still open, sleep mode is started again until that window ends.
        runAsync {
            val container = App.container(context)
            container.rescheduleAll()

            // Only the first enabled sleep-mode schedule with an open window is used; any later
            // overlapping one is ignored.
            val activeSleep = container.schedules.get()
                .filter { it.enabled && it.sleepModeEnabled }
                .firstNotNullOfOrNull { schedule ->
                    Occurrence.currentWindowEnd(schedule)?.let { schedule to it }
                }
            if (activeSleep != null) {
                val (schedule, endAt) = activeSleep
                SleepModeService.start(
                    context,
                    schedule.id,
                    endAt.toInstant().toEpochMilli(),
                    false,
                )
            }
        }
    }

    private companion object {
        /**
         * Any action outside this set makes onReceive return before anything is rescheduled.
         */
        val HANDLED = setOf(
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_LOCKED_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
        )
    }
}
