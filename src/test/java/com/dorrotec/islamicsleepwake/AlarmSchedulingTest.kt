/*
 * Robolectric tests that saving schedules arms, through AlarmManager, a wake alarm and, when Sleep
 * Mode is on, a bedtime start and a reminder. Each is checked by its broadcast action against an
 * exact time, and the tests go on to fire those alarms. The helper next() computes the expected
 * times from the current clock with the same "first moment after now" rule the schedules follow. A
 * second group of tests fires a bedtime alarm or sends a boot broadcast, then waits for the stored
 * sleep state to turn active with the expected end time. One test denies exact alarms and still
 * expects the wake to be armed.
 */
package com.dorrotec.islamicsleepwake

import android.content.Intent
import com.dorrotec.islamicsleepwake.alarm.AlarmReceiver
import com.dorrotec.islamicsleepwake.alarm.RescheduleReceiver
import com.dorrotec.islamicsleepwake.challenge.DailyDua
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule
import com.dorrotec.islamicsleepwake.sleep.SleepModeReceiver
import com.dorrotec.islamicsleepwake.sleep.SleepModeService
import java.time.LocalTime
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlarmManager

/** Job 6: saved schedules arm their alarms, which start Sleep Mode; boot re-arms them. */
@RunWith(RobolectricTestRunner::class)
class AlarmSchedulingTest {
    @Before
    fun setUp() {
        clearStore()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    /** What MainViewModel.saveSchedule does. */
    private fun save(vararg schedules: SleepSchedule) = runBlocking {
        // Each schedule is stored first, and then all alarms are rebuilt at once from the store.
        schedules.forEach { container.schedules.upsert(it) }
        container.rescheduleAll()
    }

    /** The first moment after now at [hour]:[minute] on a day [after] days from today or later. */
    private fun next(hour: Int, minute: Int, after: Long = 0): Long {
        val now = ZonedDateTime.now()
        // For example, at 23:30 with hour 23 and after 0, today's 23:00 is not after now, so the
        // result moves to tomorrow at 23:00. A time exactly equal to now also moves one day on.
        var t = now.toLocalDate().plusDays(after).atTime(hour, minute).atZone(now.zone)
        if (!t.isAfter(now)) t = t.plusDays(1)
        return t.toInstant().toEpochMilli()
    }

    /**
     * Maps each action to its trigger time for one schedule; if two alarms shared an action, the
     * later one would win.
     */
    private fun armedFor(id: Long) = armedAlarms().filter { it.scheduleId == id }.associateBy({ it.action }, { it.at })

    @Test
    fun savingArmsWakeSleepAndReminderAtTheRightInstants() {
        // ISO day numbers run from 1 for Monday to 7 for Sunday. The second schedule runs only on
        // tomorrow's night: bedtime tomorrow at 22:00, reminder at 21:45, and the wake the day
        // after at 06:30.
        val tomorrow = ZonedDateTime.now().plusDays(1).dayOfWeek.value
        val nightly = SleepSchedule(id = 1, sleepTime = 23 * 60, wakeTime = 5 * 60)
        val oneNight = SleepSchedule(id = 2, sleepTime = 22 * 60, wakeTime = 6 * 60 + 30, days = setOf(tomorrow))
        val off = SleepSchedule(id = 3, enabled = false)
        save(nightly, oneNight, off)

        val sleep = next(23, 0)
        assertEquals(next(5, 0), armedFor(1)[AlarmReceiver.ACTION_RING])
        assertEquals(sleep, armedFor(1)[SleepModeReceiver.ACTION_START])
        // The reminder fires 15 minutes before bedtime. It is checked only while that moment is
        // still ahead, because at 22:50, for instance, 22:45 has already passed.
        if (sleep - 15 * 60_000 > System.currentTimeMillis()) {
            assertEquals(sleep - 15 * 60_000, armedFor(1)[SleepModeReceiver.ACTION_REMIND])
        }
        assertEquals(next(6, 30, after = 2), armedFor(2)[AlarmReceiver.ACTION_RING])
        assertEquals(next(22, 0, after = 1), armedFor(2)[SleepModeReceiver.ACTION_START])
        assertEquals(next(21, 45, after = 1), armedFor(2)[SleepModeReceiver.ACTION_REMIND])
        assertEquals(emptyMap<String, Long>(), armedFor(3))

        // The wake intent carries its own planned time and the epoch day of that time, which
        // chooses the dua for that morning.
        val ring = armedAlarms().single { it.scheduleId == 1L && it.action == AlarmReceiver.ACTION_RING }.intent
        assertEquals(next(5, 0), ring.getLongExtra("planned_at", 0))
        assertEquals(DailyDua.epochDayOf(next(5, 0)), ring.getLongExtra("dua_epoch_day", 0))

        // Turning Sleep Mode off for a schedule takes back its bedtime alarms.
        save(nightly.copy(sleepModeEnabled = false))
        assertEquals(setOf(AlarmReceiver.ACTION_RING), armedFor(1).keys)
    }

    @Test
    fun sleepStartAlarmStartsSleepModeUntilTheWake() {
        save(SleepSchedule(id = 1, sleepTime = 23 * 60, wakeTime = 5 * 60))
        // Fires the only bedtime PendingIntent; the resulting sleep state must end at the next
        // 05:00 wake.
        armedAlarms().single { it.action == SleepModeReceiver.ACTION_START }.operation.send()
        startedService(SleepModeService::class.java)
        waitUntil { runBlocking { container.sleepState.get() }.active }
        assertEquals(next(5, 0), runBlocking { container.sleepState.get() }.endsAt)
    }

    @Test
    fun bootRearmsAlarmsAndRestartsSleepModeInAnOpenWindow() {
        val now = LocalTime.now()
        val minute = now.hour * 60 + now.minute
        // A window that opened an hour ago and ends in two hours.
        val open = SleepSchedule(id = 1, sleepTime = (minute + 23 * 60) % 1440, wakeTime = (minute + 120) % 1440)
        // An upsert without rescheduleAll arms nothing, which makes the boot broadcast the only
        // thing that can arm these alarms.
        runBlocking { container.schedules.upsert(open) }
        assertTrue(armedAlarms().isEmpty())

        appContext.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(appContext, RescheduleReceiver::class.java))
        startedService(SleepModeService::class.java)
        waitUntil { runBlocking { container.sleepState.get() }.active }
        val endsAt = runBlocking { container.sleepState.get() }.endsAt
        assertEquals(next((minute + 120) % 1440 / 60, minute % 60), endsAt)
        assertEquals(endsAt, armedFor(1)[AlarmReceiver.ACTION_RING])
    }

    @Test
    fun deniedExactAlarmsStillArmTheWake() {
        // Exact alarms are refused, yet the default schedule's wake is still expected at the next
        // 05:00.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        save(SleepSchedule(id = 1))
        assertEquals(next(5, 0), armedFor(1)[AlarmReceiver.ACTION_RING])
    }
}
