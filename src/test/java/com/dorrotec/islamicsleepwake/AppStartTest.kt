/*
 * Robolectric UI tests that launch MainActivity on a cleared store, read every text on screen and
 * drive it by tapping visible labels. The first test checks that Setup lists its permission cards,
 * that Get started both stores setupCompleted and reaches Home, and that a second launch skips
 * Setup. The second test checks that the exact-alarm card's button sends the settings intent for
 * this package.
 */
package com.dorrotec.islamicsleepwake

import android.app.Application
import android.provider.Settings
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 1 and 2: first start opens Setup; its permission cards and Get started lead Home. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() = clearStore()

    private fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { rule.waitForIdle() }

    @Test
    fun firstRunShowsSetupThenGetStartedLandsHomeAndStaysThere() {
        val first = launch()
        rule.waitFor { "Before you start" in rule.screenTexts() }
        val texts = rule.screenTexts()
        // Robolectric grants notifications and denies exact alarms.
        assertTrue(texts.containsAll(listOf("Notification permission", "Granted ✓", "Alarm at the exact time", "Go to Settings")))

        rule.tap("Get started")
        rule.waitFor { "Tonight" in rule.screenTexts() }
        // Reading the stored flag shows that Get started persisted the choice rather than only
        // navigating.
        assertTrue(runBlocking { container.settings.get().setupCompleted })
        first.close()

        launch()
        rule.waitFor { "Tonight" in rule.screenTexts() }
        // With setupCompleted stored, the second launch opens straight on Home.
        assertFalse("Before you start" in rule.screenTexts())
    }

    @Test
    fun goToSettingsOpensThatPermissionsScreen() {
        launch()
        rule.waitFor { "Go to Settings" in rule.screenTexts() }
        rule.tap("Go to Settings")
        val app = appContext as Application
        // nextStartedActivity returns null once the queue is empty, so the sequence drains every
        // started activity; single fails if the exact-alarm intent is missing or was sent twice.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        val exact = started.single { it.action == Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM }
        // The request names this app through a package: URI.
        assertEquals("package:${app.packageName}", exact.dataString)
    }
}
