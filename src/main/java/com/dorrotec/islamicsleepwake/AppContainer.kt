/*
 * Holds one instance each of the repositories and the alarm scheduler, all built on the
 * application context, and offers rescheduleAll to push stored schedules and the bedtime reminder
 * setting into the scheduler.
 */
package com.dorrotec.islamicsleepwake

import android.content.Context
import com.dorrotec.islamicsleepwake.alarm.AlarmScheduler
import com.dorrotec.islamicsleepwake.data.repo.AudioRepository
import com.dorrotec.islamicsleepwake.data.repo.ScheduleRepository
import com.dorrotec.islamicsleepwake.data.repo.SettingsRepository
import com.dorrotec.islamicsleepwake.data.repo.SleepStateRepository
import com.dorrotec.islamicsleepwake.data.repo.StatsRepository

/** Simple hand-rolled DI container, created once in [App]. */
class AppContainer(context: Context) {
    /**
     * Only the application context is kept, so an Activity passed in is never held by the
     * long-lived container.
     */
    private val app = context.applicationContext

    val schedules = ScheduleRepository(app)
    val audio = AudioRepository(app)
    val settings = SettingsRepository(app)
    val sleepState = SleepStateRepository(app)
    val stats = StatsRepository(app)
    val scheduler = AlarmScheduler(app)

    /** Re-registers every alarm/reminder from the stored schedules and settings. */
    suspend fun rescheduleAll() {
        scheduler.applyAll(
            schedules = schedules.get(),
            bedtimeReminderMinutes = settings.get().bedtimeReminderMinutes,
        )
    }
}
