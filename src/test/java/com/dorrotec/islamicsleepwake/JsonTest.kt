/*
 * Checks the stored JSON form of schedules: every field set in the editor survives a write and
 * read, and reading clamps or drops values out of range. It runs under Robolectric because
 * org.json in the plain android.jar is only stubs.
 */
package com.dorrotec.islamicsleepwake

import com.dorrotec.islamicsleepwake.data.model.AlarmConfig
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule
import com.dorrotec.islamicsleepwake.data.repo.Json
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stored form that saving a schedule rests on. */
@RunWith(RobolectricTestRunner::class)
class JsonTest {
    @Test
    fun everyEditedFieldSurvivesARoundTrip() {
        val schedule = SleepSchedule(
            id = 7, name = "Weekend", enabled = false, sleepTime = 30, wakeTime = 9 * 60, days = setOf(6, 7),
            sleepModeEnabled = false,
            alarm = AlarmConfig(
                vibrate = false, rampSeconds = 15, raiseSystemVolume = false, challengeEnabled = false,
                challengeCount = 3, snoozeEnabled = true, snoozeMinutes = 5, maxSnoozes = 2,
            ),
        )
        val back = Json.schedulesFromJson(Json.schedulesToJson(listOf(schedule)))
        // The whole list read back must equal the list written.
        assertEquals(listOf(schedule), back)
        assertFalse(back.single().alarm.challengeEnabled)
    }

    @Test
    fun outOfRangeValuesAreClampedOrDropped() {
        // sleep 5000 is clamped down to 1439 and wake -3 up to 0; from days, 0 and 9 are dropped
        // and the repeated 2 counts once; chalCount 50 is clamped down to 20.
        val o = JSONObject("""{"id":1,"sleep":5000,"wake":-3,"days":[0,2,9,2],"alarm":{"chalCount":50}}""")
        val s = Json.scheduleFromJson(o)
        assertEquals(1439, s.sleepTime)
        assertEquals(0, s.wakeTime)
        assertEquals(setOf(2), s.days)
        assertEquals(20, s.alarm.challengeCount)
        // chalCount 0 is raised to 1, so the stored count stays within 1..20.
        assertEquals(1, Json.configFromJson(JSONObject("""{"chalCount":0}""")).challengeCount)
        // A broken entry loses the whole list rather than half of it.
        assertEquals(emptyList<SleepSchedule>(), Json.schedulesFromJson("""[{"id":1},{"days":["x"]}]"""))
    }
}
