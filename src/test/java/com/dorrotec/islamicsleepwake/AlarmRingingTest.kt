/*
 * Robolectric tests of the ring flow from start to end. Each test stores schedule 9 with an
 * AlarmConfig and broadcasts a ring to AlarmReceiver. It then runs AlarmService until RingingState
 * reports ringing and a foreground notification exists, sends that notification's full-screen
 * intent, and launches the AlarmActivity that intent started. From there the tests type the dua,
 * press the plain stop button, or snooze. They then check the wake record, vibration, the Sleep
 * Mode stop intent, the notification contents and the re-armed alarm. setUp clears the store and
 * ends any ring, so each test starts with nothing ringing.
 */
package com.dorrotec.islamicsleepwake

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Vibrator
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.dorrotec.islamicsleepwake.alarm.AlarmActivity
import com.dorrotec.islamicsleepwake.alarm.AlarmReceiver
import com.dorrotec.islamicsleepwake.alarm.AlarmService
import com.dorrotec.islamicsleepwake.alarm.RingingState
import com.dorrotec.islamicsleepwake.challenge.DailyDua
import com.dorrotec.islamicsleepwake.core.Notifications
import com.dorrotec.islamicsleepwake.data.model.AlarmConfig
import com.dorrotec.islamicsleepwake.data.model.AudioTrack
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule
import com.dorrotec.islamicsleepwake.sleep.SleepModeService
import kotlinx.coroutines.flow.first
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer

/** Jobs 7 and 8: an armed alarm rings, is stopped by typing the dua, or is snoozed. */
@RunWith(RobolectricTestRunner::class)
class AlarmRingingTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The day is read from the clock once per test instance. ringNow sends the same day as
     * dua_epoch_day, so the phrase the tests type is the one the screen asks for.
     */
    private val day = DailyDua.epochDayOf(System.currentTimeMillis())
    private val dua = DailyDua.forEpochDay(day)
    private lateinit var service: ServiceController<AlarmService>
    private lateinit var notification: Notification

    @Before
    fun setUp() {
        clearStore()
        // RingingState is used statically, so any ring left over from an earlier test is ended
        // before this one starts.
        RingingState.end()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Robolectric plays any source it is given for a minute.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    /**
     * Id 9 matches the schedule_id extra that ringNow sends.
     */
    private fun store(config: AlarmConfig) = runBlocking { container.schedules.upsert(SleepSchedule(id = 9, alarm = config)) }

    /** AlarmManager fires [operation]; the service rings, and the full-screen intent opens the screen. */
    private fun ring(fire: () -> Unit): ActivityScenario<AlarmActivity> {
        fire()
        service = startedService(AlarmService::class.java)
        // The service's ringing state and its foreground notification are waited for together
        // before the notification is read, because the notification is needed right after.
        waitUntil { RingingState.isRinging && shadowOf(service.get()).lastForegroundNotification != null }
        notification = shadowOf(service.get()).lastForegroundNotification
        notification.fullScreenIntent.send()
        // Drains the activities the app recorded as started until one targets AlarmActivity; if
        // none does, first() throws and the test fails.
        val opened = generateSequence { shadowOf(appContext as Application).nextStartedActivity }
            .first { it.component?.className == AlarmActivity::class.java.name }
        // Returns only after the headline text is on screen, so callers can read the screen texts
        // and tap at once.
        return ActivityScenario.launch<AlarmActivity>(opened).also { rule.waitForText("Prayer is better than sleep") }
    }

    private fun ringNow() = ring {
        appContext.sendBroadcast(
            Intent(AlarmReceiver.ACTION_RING).setClass(appContext, AlarmReceiver::class.java)
                .putExtra("schedule_id", 9L).putExtra("planned_at", 1_000L).putExtra("dua_epoch_day", day),
        )
    }

    private fun type(text: String) {
        // Replaces the whole content of the single editable node before submitting, so earlier
        // entries leave nothing behind.
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        rule.tap("Submit")
    }

    @Test
    fun typingTheDuaEnoughTimesStopsTheAlarmAndSleepMode() {
        // A challenge count of 2 needs two correct entries. The first entry keeps the first two
        // words and swaps in a wrong third, which is reported as a mismatch from word 3. The
        // upper-cased phrase is then accepted as 1 of 2, so matching ignores case. The exact
        // phrase then completes the challenge.
        store(AlarmConfig(challengeCount = 2))
        val screen = ringNow()
        assertEquals("Prayer is better than sleep", shadowOf(notification).contentTitle)
        assertEquals(Notifications.CHANNEL_ALARM, notification.channelId)
        assertEquals(AudioTrack.DEFAULT_TRACK.displayName, RingingState.nowPlaying.value)
        assertTrue(shadowOf(appContext.getSystemService(Vibrator::class.java)).isVibrating)
        assertTrue("Type this 2 times to stop the alarm" in rule.screenTexts())
        assertTrue(ARABIC_HEADLINE in rule.screenTexts())

        val words = dua.phrase.split(" ")
        type(words.take(2).joinToString(" ") + " wrong")
        rule.waitFor { rule.screenTexts().any { "(does not match from word 3)" in it } }
        type(dua.phrase.uppercase())
        rule.waitForText("1 / 2 done")
        type(dua.phrase)

        // Passing the existing controller runs the service again on the intent the stop produced.
        startedService(AlarmService::class.java, service)
        assertEquals(SleepModeService.ACTION_STOP, startedIntent(SleepModeService::class.java).action)
        waitUntil { runBlocking { container.stats.wakeRecords.first() }.isNotEmpty() }
        val record = runBlocking { container.stats.wakeRecords.first() }.single()
        // The record must hold schedule 9, planned time 1_000 and zero snoozes; the three are
        // compared together as Longs.
        assertEquals(listOf(9L, 1_000L, 0L), listOf(record.scheduleId, record.plannedAt, record.snoozeCount.toLong()))
        assertTrue(record.challengeCompleted)
        assertFalse(shadowOf(appContext.getSystemService(Vibrator::class.java)).isVibrating)
        // The alarm screen must finish itself after the challenge is done.
        rule.waitFor {
            var finishing = false
            screen.onActivity { finishing = it.isFinishing }
            finishing
        }
    }

    @Test
    fun withoutTheChallengeThePlainButtonStopsIt() {
        // With the challenge off, a plain stop button ends the ring, and the record says the
        // challenge was not completed.
        store(AlarmConfig(challengeEnabled = false))
        ringNow()
        rule.tap("Stop alarm")
        startedService(AlarmService::class.java, service)
        waitUntil { runBlocking { container.stats.wakeRecords.first() }.isNotEmpty() }
        assertFalse(runBlocking { container.stats.wakeRecords.first() }.single().challengeCompleted)
        assertFalse(RingingState.isRinging)
    }

    @Test
    fun snoozeRingsAgainLaterWithTheSameDuaAndOneSnoozeFewer() {
        // A 5-minute snooze with at most one allowed: the notification action omits the count,
        // while the on-screen button shows one left.
        store(AlarmConfig(challengeEnabled = false, snoozeEnabled = true, snoozeMinutes = 5, maxSnoozes = 1))
        ringNow().use {
            assertEquals("Snooze 5 min", notification.actions.single().title)
            rule.tap("Snooze · 5 min  (1 left)")
            startedService(AlarmService::class.java, service)
        }
        // The re-armed alarm is picked out by snooze_count 1. Its time must be 290 to 300 seconds
        // ahead, which allows up to ten seconds of test run time after the snooze.
        val snoozed = armedAlarms().single { it.intent.getIntExtra("snooze_count", 0) == 1 }
        assertTrue(snoozed.at - System.currentTimeMillis() in 290_000..300_000)
        assertEquals(day, snoozed.intent.getLongExtra("dua_epoch_day", 0))
        assertFalse(RingingState.isRinging)
        val posted = shadowOf(appContext.getSystemService(NotificationManager::class.java)).getNotification(Notifications.ID_ALARM)
        assertTrue(shadowOf(posted).contentText.startsWith("Rings again at"))

        // Firing the snoozed PendingIntent rings again. One snooze has now been used, which equals
        // maxSnoozes, so the notification has no actions and the screen has no snooze button.
        ring { snoozed.operation.send() }
        assertEquals(1, RingingState.current.value!!.snoozeCount)
        assertTrue(notification.actions.isNullOrEmpty())
        assertFalse(rule.screenTexts().any { it.startsWith("Snooze") })
    }
}
