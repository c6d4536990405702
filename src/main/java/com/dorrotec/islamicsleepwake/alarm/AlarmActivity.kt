package com.dorrotec.islamicsleepwake.alarm

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dorrotec.islamicsleepwake.challenge.DailyDua
import com.dorrotec.islamicsleepwake.data.model.ThemeMode
import com.dorrotec.islamicsleepwake.ui.theme.IslamicSleepWakeTheme

/**
 * The full-screen alarm UI, shown over the lock screen.
 *
 * It observes [RingingState] and finishes as soon as no alarm is ringing.
 */
class AlarmActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Flags are set before setContent so the first frame already shows over the lock screen.
        showOverLockScreen()

        // Pressing back does nothing while this screen is shown.
        onBackPressedDispatcher.addCallback(this) { }

        setContent {
            // Always dark, whatever the user's theme setting.
            IslamicSleepWakeTheme(themeMode = ThemeMode.DARK) {
                val alarm by RingingState.current.collectAsStateWithLifecycle()
                val completedReps by RingingState.completedReps.collectAsStateWithLifecycle()
                val nowPlaying by RingingState.nowPlaying.collectAsStateWithLifecycle()
                // Keyed on alarm, so it reruns on every change and finishes even if nothing is
                // ringing at launch.
                LaunchedEffect(alarm) { if (alarm == null) finish() }

                // Local copy lets the null check smart-cast the delegated value.
                val a = alarm
                if (a != null) {
                    AlarmRingingScreen(
                        config = a.config,
                        completedReps = completedReps,
                        snoozeCount = a.snoozeCount,
                        dua = DailyDua.forEpochDay(a.duaEpochDay),
                        nowPlaying = nowPlaying,
                    )
                }
            }
        }
    }

    private fun showOverLockScreen() {
        // setShowWhenLocked and setTurnScreenOn exist from API 27; older versions need the window
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            )
        }
        // Applies on every version, only while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
