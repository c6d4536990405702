/*
 * Robolectric tests of SleepModeService and the bedtime reminder. Each start goes through
 * SleepModeService.start, and startedService then hands the captured intent to a built service as
 * Android would. finishSleepModeWork waits for the service's background jobs and destroys it. The
 * tests check the foreground notification and its stop action, Do Not Disturb while on and
 * restored after stop, the closed sleep record and inactive state, a sticky restart with no
 * intent, and the quiet reminder.
 */
package com.dorrotec.islamicsleepwake

import android.app.NotificationManager
import android.content.Intent
import com.dorrotec.islamicsleepwake.core.Notifications
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule
import com.dorrotec.islamicsleepwake.sleep.SleepModeReceiver
import com.dorrotec.islamicsleepwake.sleep.SleepModeService
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 9 and 10: Sleep Mode and the bedtime reminder. */
@RunWith(RobolectricTestRunner::class)
class SleepModeTest {
    /**
     * The manager is fetched again on each use.
     */
    private val notifications get() = appContext.getSystemService(NotificationManager::class.java)

    @Before
    fun setUp() = clearStore()

    @Test
    fun sleepModeShowsUntilWhenSilencesThePhoneAndStopRestoresIt() {
        // Without notification-policy access the app cannot change the interruption filter.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        // Tomorrow at 05:30 is what the notification shows as "Until 5:30 AM".
        val endsAt = ZonedDateTime.now().plusDays(1).withHour(5).withMinute(30)
        SleepModeService.start(appContext, 1, endsAt.toInstant().toEpochMilli(), true)
        val service = startedService(SleepModeService::class.java)

        val shown = shadowOf(service.get()).lastForegroundNotification
        assertEquals("Sleep Mode is on", shadowOf(shown).contentTitle)
        assertEquals("Until 5:30 AM", shadowOf(shown).contentText)
        assertEquals("Stop Sleep Mode", shown.actions.single().title)
        // The filter is set by background work, so it is polled.
        waitUntil { notifications.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY }

        // Sending the action makes the app start the service again; startedService passes that
        // stop intent to the running controller.
        shown.actions.single().actionIntent.send()
        startedService(SleepModeService::class.java, service)
        // The service stops itself, and Android destroys it at once: the clean-up still finishes.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        waitUntil { notifications.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALL }
        // The night's sleep record must get an end time.
        waitUntil { runBlocking { container.stats.sleepRecords.first() }.single().endedAt != null }
        assertFalse(runBlocking { container.sleepState.get() }.active)
    }

    @Test
    fun aNightLeftRunningByAKilledProcessEndsWhenAndroidRestartsTheService() {
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        SleepModeService.start(appContext, 1, 0, true)
        startedService(SleepModeService::class.java)
        // Waiting for the start work and then destroying the service leaves Do Not Disturb on, as
        // a killed process would.
        finishSleepModeWork()
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notifications.currentInterruptionFilter)

        // START_STICKY: Android creates the service anew and starts it with no intent.
        val restarted = Robolectric.buildService(SleepModeService::class.java).create()
        // A null intent is what a sticky restart delivers.
        restarted.get().onStartCommand(null, 0, 1)
        waitUntil { runBlocking { container.stats.sleepRecords.first() }.single().endedAt != null }
        assertFalse(runBlocking { container.sleepState.get() }.active)
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.currentInterruptionFilter)
        restarted.destroy()
    }

    @Test
    fun doNotDisturbStaysOffWhenTheSettingIsOff() {
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        // The setting is stored before the start, so the service reads it off.
        runBlocking { container.settings.update { it.copy(sleepModeUsesDnd = false) } }
        SleepModeService.start(appContext, 1, 0, true)
        startedService(SleepModeService::class.java)
        finishSleepModeWork()
        // Sleep Mode is still active while the filter stays untouched.
        assertTrue(runBlocking { container.sleepState.get() }.active)
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.currentInterruptionFilter)
    }

    @Test
    fun bedtimeReminderIsAQuietNotification() {
        // Schedule 4 keeps its defaults, which give the 11:00 PM bedtime and 15-minute lead in the
        // text below.
        runBlocking { container.schedules.upsert(SleepSchedule(id = 4)) }
        // setClass makes the broadcast explicit, so it reaches the app's own receiver.
        appContext.sendBroadcast(
            Intent(SleepModeReceiver.ACTION_REMIND).setClass(appContext, SleepModeReceiver::class.java)
                .putExtra("schedule_id", 4L),
        )
        waitUntil { shadowOf(notifications).getNotification(Notifications.ID_REMINDER) != null }
        val reminder = shadowOf(notifications).getNotification(Notifications.ID_REMINDER)
        assertEquals(Notifications.CHANNEL_UPCOMING, reminder.channelId)
        assertEquals("Almost time to sleep", shadowOf(reminder).contentTitle)
        assertEquals("In 15 min, at 11:00 PM — Sleep Mode will start", shadowOf(reminder).contentText)
        // Importance at most LOW keeps the reminder from making a sound.
        assertFalse(notifications.getNotificationChannel(Notifications.CHANNEL_UPCOMING).importance > NotificationManager.IMPORTANCE_LOW)
    }
}
