package com.dorrotec.islamicsleepwake.alarm

import com.dorrotec.islamicsleepwake.data.model.SleepSchedule
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZonedDateTime

/**
 * When a schedule's nights fall. A night belongs to the date you go to sleep: it starts at
 * sleepTime on that date and ends at wakeTime, on the next date when wakeTime <= sleepTime. Only
 * the ISO weekdays in days have a night, unless days is empty or holds all seven.
 */
object Occurrence {

    /** The soonest wake moment after [now], or null for a disabled schedule. */
    fun nextWake(schedule: SleepSchedule, now: ZonedDateTime = ZonedDateTime.now()): ZonedDateTime? =
        if (!schedule.enabled) null else nights(schedule, now).map { it.second }.firstOrNull { it.isAfter(now) }

    /** The soonest bedtime after [now], or null for a disabled schedule. */
    fun nextSleep(schedule: SleepSchedule, now: ZonedDateTime = ZonedDateTime.now()): ZonedDateTime? =
        if (!schedule.enabled) null else nights(schedule, now).map { it.first }.firstOrNull { it.isAfter(now) }

    /** The enabled schedule that wakes soonest after [now], with that wake moment. */
    fun nextWakeAcross(
        schedules: List<SleepSchedule>,
        now: ZonedDateTime = ZonedDateTime.now(),
    ): Pair<SleepSchedule, ZonedDateTime>? =
        schedules.mapNotNull { s -> nextWake(s, now)?.let { s to it } }.minByOrNull { it.second }

    /** The wake moment that ends the night open at [now], or null when no night is open. */
    fun currentWindowEnd(schedule: SleepSchedule, now: ZonedDateTime = ZonedDateTime.now()): ZonedDateTime? =
        nights(schedule, now).firstOrNull { (sleep, wake) -> !sleep.isAfter(now) && wake.isAfter(now) }?.second

    /** Sleep and wake moments of the nights from yesterday to a week ahead, in order. */
    private fun nights(schedule: SleepSchedule, now: ZonedDateTime): Sequence<Pair<ZonedDateTime, ZonedDateTime>> {
        val today = now.toLocalDate()
        return (-1L..7L).asSequence()
            .map { today.plusDays(it) }
            .filter { schedule.runsEveryNight || it.dayOfWeek.value in schedule.days }
            .map { date ->
                val wakeDate = if (schedule.wakesNextDay) date.plusDays(1) else date
                at(date, schedule.sleepTime, now) to at(wakeDate, schedule.wakeTime, now)
            }
    }

    private fun at(date: LocalDate, minuteOfDay: Int, now: ZonedDateTime): ZonedDateTime =
        date.atTime(LocalTime.of(minuteOfDay / 60, minuteOfDay % 60)).atZone(now.zone)
}
