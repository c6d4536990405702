package com.dorrotec.islamicsleepwake.alarm

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import androidx.core.app.NotificationCompat
import com.dorrotec.islamicsleepwake.App
import com.dorrotec.islamicsleepwake.R
import com.dorrotec.islamicsleepwake.core.AppLang
import com.dorrotec.islamicsleepwake.core.Notifications
import com.dorrotec.islamicsleepwake.data.model.AlarmConfig
import com.dorrotec.islamicsleepwake.data.model.WakeRecord
import com.dorrotec.islamicsleepwake.sleep.SleepModeService
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Foreground service that rings an alarm: the full-screen notification, the sound through
 * [AlarmPlayer] and the vibration. It publishes the ring through [RingingState], which
 * [AlarmActivity] shows, and ends it on dismiss or snooze.
 */
class AlarmService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var player: AlarmPlayer? = null
    private val vibrator get() = getSystemService(Vibrator::class.java)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_RING -> scope.launch {
                val scheduleId = intent.getLongExtra(EXTRA_SCHEDULE_ID, 0L)
                val container = App.container(this@AlarmService)
                // A deleted schedule still rings, with the default settings.
                val config = container.schedules.byId(scheduleId)?.alarm ?: AlarmConfig()
                val ringing = RingingState.Ringing(
                    scheduleId = scheduleId,
                    plannedAt = intent.getLongExtra(EXTRA_PLANNED_AT, System.currentTimeMillis()),
                    startedAt = System.currentTimeMillis(),
                    config = config,
                    snoozeCount = intent.getIntExtra(EXTRA_SNOOZE_COUNT, 0),
                    duaEpochDay = intent.getLongExtra(EXTRA_DUA_EPOCH_DAY, 0L),
                )
                RingingState.begin(ringing)
                startInForeground(buildRingNotification(ringing))
                startSound(config)
                if (config.vibrate) {
                    runCatching { vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION, 0)) }
                }
            }
            ACTION_DISMISS -> dismissRinging()
            ACTION_SNOOZE -> snoozeRinging()
            else -> if (!RingingState.isRinging) stopSelf()
        }
        return START_NOT_STICKY
    }

    private suspend fun startSound(config: AlarmConfig) {
        val audio = App.container(this).audio
        val tracks = config.sound.trackIds.mapNotNull { audio.byId(it) }
        player?.stop()
        player = AlarmPlayer(
            this, scope,
            onTrackUnavailable = { track -> scope.launch { audio.markAvailability(track.id, false) } },
            onNowPlaying = RingingState::setNowPlaying,
        ).also {
            it.start(tracks, config.sound.loop, config.sound.shuffle, config.rampSeconds, config.raiseSystemVolume)
        }
    }

    private fun silence() {
        player?.stop()
        player = null
        runCatching { vibrator.cancel() }
    }

    private fun dismissRinging() {
        val ringing = RingingState.current.value
        val completedReps = RingingState.completedReps.value
        silence()
        RingingState.end()
        SleepModeService.stop(this)
        stopForeground(STOP_FOREGROUND_REMOVE)
        if (ringing == null) {
            stopSelf()
            return
        }
        scope.launch {
            App.container(this@AlarmService).stats.recordWake(
                WakeRecord(
                    scheduleId = ringing.scheduleId,
                    plannedAt = ringing.plannedAt,
                    dismissedAt = System.currentTimeMillis(),
                    snoozeCount = ringing.snoozeCount,
                    challengeCompleted = ringing.config.challengeEnabled &&
                        completedReps >= ringing.config.challengeCount,
                ),
            )
            stopSelf()
        }
    }

    private fun snoozeRinging() {
        val ringing = RingingState.current.value ?: return
        val config = ringing.config
        if (!config.snoozeEnabled || ringing.snoozeCount >= config.maxSnoozes) return
        silence()
        val at = System.currentTimeMillis() + config.snoozeMinutes * 60_000L
        App.container(this).scheduler.armSnooze(
            ringing.scheduleId, ringing.plannedAt, ringing.snoozeCount + 1, ringing.duaEpochDay, at,
        )
        RingingState.end()
        stopForeground(STOP_FOREGROUND_REMOVE)
        val time = Instant.ofEpochMilli(at).atZone(ZoneId.systemDefault())
        val s = AppLang.strings
        val notification = NotificationCompat.Builder(this, Notifications.CHANNEL_UPCOMING)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(s.notifAlarmTitle)
            .setContentText(s.notifSnoozedText(time.hour * 60 + time.minute))
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .build()
        runCatching { getSystemService(NotificationManager::class.java).notify(Notifications.ID_ALARM, notification) }
        stopSelf()
    }

    private fun startInForeground(notification: Notification) {
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(
                    Notifications.ID_ALARM, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK,
                )
            } else {
                startForeground(Notifications.ID_ALARM, notification)
            }
        }.onFailure { Log.w(TAG, "could not start the ring in the foreground", it) }
    }

    private fun buildRingNotification(ringing: RingingState.Ringing): Notification {
        val s = AppLang.strings
        val fullScreen = PendingIntent.getActivity(
            this, 0,
            Intent(this, AlarmActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_USER_ACTION),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val builder = NotificationCompat.Builder(this, Notifications.CHANNEL_ALARM)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(s.notifAlarmTitle)
            .setContentText(s.notifAlarmText)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .setContentIntent(fullScreen)
            .setFullScreenIntent(fullScreen, true)
        val config = ringing.config
        if (config.snoozeEnabled && ringing.snoozeCount < config.maxSnoozes) {
            val snooze = PendingIntent.getService(
                this, 1, Intent(this, AlarmService::class.java).setAction(ACTION_SNOOZE),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            builder.addAction(0, s.notifSnoozeAction(config.snoozeMinutes), snooze)
        }
        return builder.build()
    }

    override fun onDestroy() {
        silence()
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val ACTION_RING = "com.dorrotec.islamicsleepwake.ALARM_RING"
        const val ACTION_DISMISS = "com.dorrotec.islamicsleepwake.ALARM_DISMISS"
        const val ACTION_SNOOZE = "com.dorrotec.islamicsleepwake.ALARM_SNOOZE"
        private const val EXTRA_SCHEDULE_ID = "schedule_id"
        private const val EXTRA_PLANNED_AT = "planned_at"
        private const val EXTRA_SNOOZE_COUNT = "snooze_count"
        private const val EXTRA_DUA_EPOCH_DAY = "dua_epoch_day"
        private const val TAG = "AlarmService"

        /** Vibrate 0.8 s, pause 0.8 s, repeated. */
        private val VIBRATION = longArrayOf(0, 800, 800)

        fun ring(context: Context, scheduleId: Long, plannedAt: Long, snoozeCount: Int, duaEpochDay: Long) {
            val intent = Intent(context, AlarmService::class.java)
                .setAction(ACTION_RING)
                .putExtra(EXTRA_SCHEDULE_ID, scheduleId)
                .putExtra(EXTRA_PLANNED_AT, plannedAt)
                .putExtra(EXTRA_SNOOZE_COUNT, snoozeCount)
                .putExtra(EXTRA_DUA_EPOCH_DAY, duaEpochDay)
            runCatching { context.startForegroundService(intent) }
                .onFailure { Log.w(TAG, "could not start the ring", it) }
        }

        fun dismiss(context: Context) = send(context, ACTION_DISMISS)

        fun snooze(context: Context) = send(context, ACTION_SNOOZE)

        private fun send(context: Context, action: String) {
            runCatching { context.startService(Intent(context, AlarmService::class.java).setAction(action)) }
                .onFailure { Log.w(TAG, "could not deliver $action", it) }
        }
    }
}
