package com.dorrotec.islamicsleepwake.sleep

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.dorrotec.islamicsleepwake.App
import com.dorrotec.islamicsleepwake.MainActivity
import com.dorrotec.islamicsleepwake.R
import com.dorrotec.islamicsleepwake.core.AppLang
import com.dorrotec.islamicsleepwake.core.Notifications
import com.dorrotec.islamicsleepwake.data.repo.SleepState
import com.dorrotec.islamicsleepwake.data.model.SleepRecord

import java.time.Instant
import java.time.ZoneId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Foreground service that keeps sleep mode running for the night.
 *
 * A foreground service has to put up a notification while it runs. This one says when the night
 * ends and offers a one-tap action to stop sleep mode.
 */
class SleepModeService : Service() {

    /**
     * SupervisorJob keeps one failing coroutine from cancelling the language collector or the
     * others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var notificationShown = false
    /** When this night ends, in epoch millis; what the notification reports. */
    private var endsAt: Long = 0

    override fun onCreate() {
        super.onCreate()
        // Rebuild the ongoing notification when the app language changes.
        scope.launch {
            // drop(1) skips the value the flow already holds, so only later language changes
            // rebuild the notification.
            AppLang.flow.drop(1).collect {
                // Once end() clears this flag, a language change no longer reposts a notification
                // that was just removed.
                if (notificationShown) {
                    runCatching {
                        // Same id as startForeground, so this replaces the foreground notification
                        // instead of adding a second one.
                        getSystemService(NotificationManager::class.java)
                            .notify(Notifications.ID_SLEEP, buildNotification(endsAt))
                    }
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                // intent is non-null here because its action matched. Missing extras fall back to
                // 0 and false.
                val scheduleId = intent!!.getLongExtra(EXTRA_SCHEDULE_ID, 0)
                endsAt = intent.getLongExtra(EXTRA_ENDS_AT, 0)
                val manual = intent.getBooleanExtra(EXTRA_MANUAL, false)
                begin(scheduleId, endsAt, manual)
                // START_STICKY: if the system reclaims this process, it recreates the service
                // and onStartCommand runs again with a null intent.
                return START_STICKY
            }
            ACTION_STOP -> {
                end()
                return START_NOT_STICKY
            }
            else -> {
                // No intent or an unknown action: there is nothing to continue. A night that a
                // killed process left running is ended as a stop would end it.
                end()
                return START_STICKY
            }
        }
    }

    private fun begin(scheduleId: Long, endsAtMillis: Long, manual: Boolean) {
        val notification = buildNotification(endsAtMillis)
        notificationShown = true
        // The startForeground overload taking a service type exists from Android 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // After startForegroundService the system expects startForeground soon, so it runs
            // before any background work.
            startForeground(
                Notifications.ID_SLEEP,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
            )
        } else {
            startForeground(Notifications.ID_SLEEP, notification)
        }
        // The repository writes and the Do Not Disturb change run on the background scope, after
        // the notification is up.
        scope.launch {
            val container = App.container(this@SleepModeService)
            val start = System.currentTimeMillis()
            container.sleepState.set(
                SleepState(
                    active = true, scheduleId = scheduleId,
                    startedAt = start, endsAt = endsAtMillis, manual = manual,
                )
            )
            container.stats.recordSleepStart(
                SleepRecord(scheduleId = scheduleId, plannedAt = endsAtMillis, startedAt = start, endedAt = null)
            )
            if (container.settings.get().sleepModeUsesDnd) {
                DoNotDisturb(this@SleepModeService).turnOn()
            }
        }
    }

    private fun end() {
        // Cleared first so the language collector stops reposting before the notification is
        // removed.
        notificationShown = false
        // stopSelf below leads to onDestroy, which cancels the scope: the clean-up starts even so
        // and runs to its end.
        scope.launch(start = CoroutineStart.ATOMIC) {
            withContext(NonCancellable) {
                val container = App.container(this@SleepModeService)
                // With no filter captured, "all" comes back only while Sleep Mode uses DND.
                val usesDnd = container.settings.get().sleepModeUsesDnd
                DoNotDisturb(this@SleepModeService).restore(fallBackToAll = usesDnd)
                container.sleepState.clear()
                container.stats.recordSleepEnd(System.currentTimeMillis())
            }
        }
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun buildNotification(endsAtMillis: Long): Notification {
        // Request codes 0 and 1 keep the open and stop PendingIntents distinct;
        // FLAG_UPDATE_CURRENT refreshes an existing one.
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val stop = PendingIntent.getService(
            this, 1, Intent(this, SleepModeService::class.java).setAction(ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val s = AppLang.strings
        return NotificationCompat.Builder(this, Notifications.CHANNEL_SLEEP)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(s.notifSleepTitle)
            .setContentText(
                if (endsAtMillis > 0) {
                    val ends = Instant.ofEpochMilli(endsAtMillis)
                        .atZone(ZoneId.systemDefault())
                    // Passes the end time as minutes after midnight in the device zone; 06:15
                    // becomes 375.
                    s.notifSleepUntil(ends.hour * 60 + ends.minute)
                } else {
                    // endsAt of 0 means no end time was supplied, so the channel name is shown
                    // instead of a time.
                    s.chanSleepName
                }
            )
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .setSilent(true)
            .setShowWhen(false)
            .setContentIntent(open)
            .addAction(0, s.homeStopSleep, stop)
            .build()
    }

    override fun onDestroy() {
        // Cancelling the scope also stops the language collector started in onCreate.
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val ACTION_START = "com.dorrotec.islamicsleepwake.SLEEP_START"
        const val ACTION_STOP = "com.dorrotec.islamicsleepwake.SLEEP_STOP"
        private const val EXTRA_SCHEDULE_ID = "schedule_id"
        private const val EXTRA_ENDS_AT = "ends_at"
        private const val EXTRA_MANUAL = "manual"

        fun start(context: Context, scheduleId: Long, endsAtMillis: Long, manual: Boolean) {
            val intent = Intent(context, SleepModeService::class.java)
                .setAction(ACTION_START)
                .putExtra(EXTRA_SCHEDULE_ID, scheduleId)
                .putExtra(EXTRA_ENDS_AT, endsAtMillis)
                .putExtra(EXTRA_MANUAL, manual)
            // Starting a foreground service can throw; log the failure instead of crashing.
            runCatching { context.startForegroundService(intent) }
                .onFailure { Log.w("SleepModeService", "could not start the wind-down", it) }
        }

        fun stop(context: Context) {
            // A stop that cannot be delivered is ignored.
            runCatching {
                // A plain startService delivers the stop action to the running instance, which
                // then leaves the foreground and stops itself.
                context.startService(
                    Intent(context, SleepModeService::class.java).setAction(ACTION_STOP)
                )
            }
        }
    }
}
