/*
 * Unit tests of Occurrence's day and midnight rules in one fixed zone, with instants built by at()
 * in December 2025 around Wednesday the 17th. Times are minutes after midnight, so 23 * 60 is
 * 23:00, and the day numbers read as in the comments, 3 for Wednesday and 5 for Friday.
 */
package com.dorrotec.islamicsleepwake

import com.dorrotec.islamicsleepwake.alarm.Occurrence
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The day and midnight rules that every alarm rests on. */
class OccurrenceTest {
    /**
     * A fixed zone keeps the results independent of the zone of the machine running the test.
     */
    private val zone = ZoneId.of("Asia/Dhaka")

    // Wednesday 17 December 2025.
    private fun at(day: Int, hour: Int, minute: Int = 0) = ZonedDateTime.of(2025, 12, day, hour, minute, 0, 0, zone)

    @Test
    fun wakeCrossesMidnightAndFollowsTheChosenNights() {
        val everyNight = SleepSchedule(id = 1, sleepTime = 23 * 60, wakeTime = 5 * 60)
        // At 22:00 on the 17th, the next 23:00 bedtime ends at 05:00 on the 18th.
        assertEquals(at(18, 5), Occurrence.nextWake(everyNight, at(17, 22)))
        // At 01:00 last night's window is still open.
        assertEquals(at(18, 5), Occurrence.nextWake(everyNight, at(18, 1)))
        // At exactly 05:00 that wake counts as past, so the next morning's wake follows.
        assertEquals(at(19, 5), Occurrence.nextWake(everyNight, at(18, 5)))

        // Friday (5) nights only: the wake is Saturday morning.
        val fridays = everyNight.copy(days = setOf(5))
        // From Wednesday noon, the first Friday night runs from 23:00 on the 19th to 05:00 on the
        // 20th.
        assertEquals(at(20, 5), Occurrence.nextWake(fridays, at(17, 12)))
        assertEquals(at(19, 23), Occurrence.nextSleep(fridays, at(17, 12)))

        // A wake after the bedtime falls on the same day.
        val nap = SleepSchedule(id = 2, sleepTime = 13 * 60, wakeTime = 14 * 60 + 30, days = (1..7).toSet())
        // 13:10 falls inside the 13:00–14:30 nap, so the wake is 14:30 the same day; today's 13:00
        // bedtime has passed, so the next one is tomorrow at 13:00.
        assertEquals(at(17, 14, 30), Occurrence.nextWake(nap, at(17, 13, 10)))
        assertEquals(at(18, 13), Occurrence.nextSleep(nap, at(17, 13, 10)))
    }

    @Test
    fun disabledSchedulesHaveNoWakeAndTheSoonestEnabledWins() {
        val off = SleepSchedule(id = 1, enabled = false, wakeTime = 4 * 60)
        val on = SleepSchedule(id = 2, sleepTime = 22 * 60, wakeTime = 6 * 60)
        assertNull(Occurrence.nextWake(off, at(17, 12)))
        // nextWakeAcross pairs the winning schedule with its wake and skips the disabled one.
        assertEquals(on to at(18, 6), Occurrence.nextWakeAcross(listOf(off, on), at(17, 12)))
        assertNull(Occurrence.nextWakeAcross(listOf(off), at(17, 12)))
    }

    @Test
    fun windowIsOpenOnlyBetweenBedtimeAndWake() {
        // Only Wednesday nights, with the 17th a Wednesday.
        val weekdays = SleepSchedule(id = 1, sleepTime = 23 * 60, wakeTime = 5 * 60, days = setOf(3))
        assertEquals(at(18, 5), Occurrence.currentWindowEnd(weekdays, at(17, 23, 30)))
        // 04:00 on Thursday still lies inside Wednesday night's window.
        assertEquals(at(18, 5), Occurrence.currentWindowEnd(weekdays, at(18, 4)))
        // 22:00 comes before bedtime, so no window is open.
        assertNull(Occurrence.currentWindowEnd(weekdays, at(17, 22)))
        // Thursday night is not chosen.
        assertNull(Occurrence.currentWindowEnd(weekdays, at(18, 23, 30)))
    }
}
