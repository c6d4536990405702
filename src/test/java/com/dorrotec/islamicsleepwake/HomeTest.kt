/*
 * Robolectric UI tests of Home, Settings, About and the hadia card, each started past Setup on a
 * cleared store. They check the default schedule as Home shows it and the service intent that
 * Start sends. They also check that theme, reminder and language outlive a relaunch and switch
 * back, and what reaches the browser and the clipboard. browsed drains the started activities and
 * keeps the last VIEW intent.
 */
package com.dorrotec.islamicsleepwake

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.dorrotec.islamicsleepwake.core.AppLang
import com.dorrotec.islamicsleepwake.core.Branding
import com.dorrotec.islamicsleepwake.core.Lang
import com.dorrotec.islamicsleepwake.data.model.ThemeMode
import com.dorrotec.islamicsleepwake.sleep.SleepModeService
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 3, 12, 13 and 14: Home, Settings, About and Hadia. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Cast so that shadowOf can read the activities the app started.
     */
    private val app get() = appContext as Application

    @Before
    fun setUp() = clearStore()

    @Test
    fun homeShowsTonightAndStartTurnsSleepModeOn() {
        rule.launchHome()
        // The default wake is 5:00 AM: before 05:00 the next one is today, otherwise tomorrow, so
        // at 03:00 the label reads "Today · 5:00 AM". The result follows the clock of the machine
        // running the test.
        val day = if (LocalTime.now().isBefore(LocalTime.of(5, 0))) "Today" else "Tomorrow"
        assertTrue(rule.screenTexts().containsAll(listOf("11:00 PM", "5:00 AM", "6h", "Every night", "$day · 5:00 AM")))

        rule.tap("Start Sleep Mode")
        // startedService waits for the start intent and runs it through a built service; only then
        // can Home show the running state.
        assertEquals(SleepModeService.ACTION_START, startedService(SleepModeService::class.java).intent.action)
        rule.waitForText("Stop Sleep Mode")
        assertTrue(rule.screenTexts().containsAll(listOf("Running now", "Sleep Mode on")))
    }

    @Test
    fun settingsChangeThemeLanguageAndReminderAndKeepThem() {
        val first = rule.launchHome()
        rule.tap("Settings")
        rule.tap("Dark")
        rule.tap("30 min before")
        // Picking Bengali changes the screen at once, and the Bengali Settings heading confirms
        // it.
        rule.tap(Lang.BN.nativeName)
        rule.waitForText("থিম")
        rule.tap("←")
        rule.waitForText("আজ রাতে")
        first.close()

        // AppLang.init reads the stored language again, as at process start, so the choice is
        // shown to persist apart from the activity.
        AppLang.init(appContext)
        assertEquals(Lang.BN, AppLang.current)
        val settings = runBlocking { container.settings.get() }
        assertEquals(ThemeMode.DARK, settings.themeMode)
        assertEquals(30, settings.bedtimeReminderMinutes)

        // Relaunching in Bengali and then picking English checks the switch in both directions.
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("আজ রাতে")
        rule.tap("সেটিংস")
        rule.tap(Lang.EN.nativeName)
        rule.tap("←")
        rule.waitForText("Tonight")
    }

    @Test
    fun aboutLinksAndPromoCardsOpenTheBrowser() {
        rule.launchHome()
        rule.tap("Settings")
        rule.tap("About the app")
        // The same ARABIC_HEADLINE constant is used by the resource test.
        rule.waitForText("\"Prayer is better than sleep\" — $ARABIC_HEADLINE")
        rule.tap("Website")
        // The Website entry must open exactly this URL.
        assertEquals("https://center.example/", browsed())
        val promo = Branding.PROMOS.first()
        // The first promo card must open its own url.
        rule.tap(promo.title)
        assertEquals(promo.url, browsed())
    }

    @Test
    fun hadiaCopiesTheNumber() {
        rule.launchHome()
        rule.tap("Send a hadia (optional)")
        rule.tap("Copy number")
        rule.waitForText("Number copied ✓")
        // primaryClip is non-null only once Copy number has run.
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("01555000000", clip.getItemAt(0).text)
    }

    private fun browsed(): String {
        // last keeps the newest VIEW intent, so earlier ones in the same test are skipped; it
        // throws if none was started.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.last { it.action == Intent.ACTION_VIEW }
        return intent.dataString!!
    }
}
