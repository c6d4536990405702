/*
 * Robolectric UI tests of the schedule list and editor, starting from Home with the default "Night
 * schedule". The first test creates a schedule through every editor control, saves it, relaunches,
 * and reads the stored schedule to check each edited field. The second turns the default schedule
 * off, then cancels and confirms deleting it, checking the store each time.
 */
package com.dorrotec.islamicsleepwake

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.dorrotec.islamicsleepwake.data.repo.BundledAudio
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 4 and 5: the schedule list and the editor. */
@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() = clearStore()

    /**
     * Opens the list from Home and waits for the default schedule's row.
     */
    private fun openList() {
        rule.tap("Schedules & alarms")
        rule.waitForText("Night schedule")
    }

    @Test
    fun plusCreatesAScheduleWhoseEditsAreSavedAndKept() {
        val first = rule.launchHome()
        openList()
        rule.tap("+")
        rule.waitForText("Schedule name")
        rule.onNodeWithText("Schedule name").performTextReplacement("Fajr")
        // Times are typed as 24-hour HH:mm.
        rule.onNodeWithText("Sleep time").performTextReplacement("22:30")
        rule.onNodeWithText("Wake time").performTextReplacement("04:45")
        // 22:30 to 04:45 crosses midnight: 90 minutes before midnight plus 285 after gives 375
        // minutes, which is 6 hr 15 min.
        assertTrue("Duration: 6 hr 15 min (next morning)" in rule.screenTexts())
        // These two taps leave the stored days as 5 and 6, as checked below.
        rule.tap("Fri")
        rule.tap("Sat")
        // Tapping Sleep Mode turns it off for this schedule.
        rule.tap("Sleep Mode")
        val bundled = BundledAudio.extraTracks().single()
        rule.tap(bundled.displayName)
        rule.tap("15 s")
        rule.tap("Vibration")
        // This tap turns the typing challenge off.
        rule.tap("Will not stop without the typing challenge")
        rule.tap("Snooze")
        rule.tap("5 min")
        // This + steps the snooze count, which is stored as 4.
        rule.tap("+")
        rule.tap("Save")
        rule.waitForText("Fajr")
        assertTrue(rule.screenTexts().containsAll(listOf("10:30 PM → 4:45 AM", "Fri, Sat nights")))
        first.close()

        rule.launchHome()
        openList()
        assertTrue("Fajr" in rule.screenTexts())
        // single also fails if two schedules are named Fajr.
        val saved = runBlocking { container.schedules.get() }.single { it.name == "Fajr" }
        assertEquals(22 * 60 + 30, saved.sleepTime)
        assertEquals(4 * 60 + 45, saved.wakeTime)
        assertEquals(setOf(5, 6), saved.days)
        assertFalse(saved.sleepModeEnabled)
        with(saved.alarm) {
            assertEquals(listOf(bundled.id), sound.trackIds)
            assertEquals(15, rampSeconds)
            assertFalse(vibrate)
            assertFalse(challengeEnabled)
            assertTrue(snoozeEnabled)
            assertEquals(5, snoozeMinutes)
            assertEquals(4, maxSnoozes)
        }
    }

    @Test
    fun switchTurnsAScheduleOffAndDeleteAsksFirst() {
        rule.launchHome()
        openList()
        // The default schedule's switch is the only toggleable node on the list.
        rule.onNode(isToggleable()).performClick()
        // Turning it off is saved in the background, so the store is polled.
        rule.waitFor { runBlocking { container.schedules.get() }.single().enabled.not() }

        rule.tap("🗑")
        rule.waitForText("Delete this schedule?")
        rule.tap("Cancel")
        // The dialog closes before the store is counted.
        rule.waitForIdle()
        assertEquals(1, runBlocking { container.schedules.get() }.size)
        assertTrue("Night schedule" in rule.screenTexts())

        rule.tap("🗑")
        rule.tap("Delete")
        // The empty-state text shows once the last schedule is gone.
        rule.waitForText("No schedule yet. Tap the + button below to create one.")
        assertEquals(0, runBlocking { container.schedules.get() }.size)
    }
}
