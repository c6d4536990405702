package com.dorrotec.islamicsleepwake.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dorrotec.islamicsleepwake.App
import com.dorrotec.islamicsleepwake.challenge.DailyDua

/**
 * Fires when the OS says the alarm is due. We do the bare minimum here — hand off to
 * [AlarmService] — and let the service drive everything else.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        if (intent.action != ACTION_RING) return

        // A missing id arrives as 0.
        val scheduleId = intent.getLongExtra("schedule_id", 0L)
        // A missing planned time is taken as now.
        val plannedAt = intent.getLongExtra("planned_at", System.currentTimeMillis())
        val snoozeCount = intent.getIntExtra("snooze_count", 0)
        // The date this alarm was planned against, carried with it; derived from the planned
        // time only when the extra is missing.
        val duaDay = intent.getLongExtra(
            "dua_epoch_day",
            DailyDua.epochDayOf(plannedAt),
        )

        // The ring is handed off before rescheduling, so the sound isn't held up by it.
        AlarmService.ring(context, scheduleId, plannedAt, snoozeCount, duaDay)

        // Re-arm all schedules for their next occurrence.
        runAsync {
            App.container(context).rescheduleAll()
        }
    }

    companion object {
        const val ACTION_RING = "com.dorrotec.islamicsleepwake.ALARM_FIRED"
    }
}
