package com.dorrotec.islamicsleepwake.sleep

import android.app.NotificationManager
import android.content.Context
import android.util.Log

/**
 * An optional Do Not Disturb mode for the night.
 *
 * Turning DND on needs notification policy access, a permission the user must grant themselves
 * from system settings.
 *
 * When access has *not* been granted, [turnOn] simply does nothing.
 */
class DoNotDisturb(private val context: Context) {

    private val manager: NotificationManager =
        context.getSystemService(NotificationManager::class.java)

    /**
     * Whether this app may change the interruption filter. Absent until the user grants
     * notification policy access in system settings.
     */
    val isGranted: Boolean
        get() = runCatching { manager.isNotificationPolicyAccessGranted }.getOrDefault(false)

    /** Silences interruptions for the night, remembering what was in effect. No-op without access. */
    fun turnOn() {
        // Without policy access, setInterruptionFilter throws SecurityException, so return before
        // touching the filter.
        if (!isGranted) return
        runCatching {
            // Captured before the change; if the set call below then throws, restore just
            // re-applies this same filter. A second turnOn keeps the first capture, not its own
            // priority filter.
            previousFilter = previousFilter ?: manager.currentInterruptionFilter
            manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
        }.onFailure { Log.w(TAG, "could not turn Do Not Disturb on", it) }
    }

    /**
     * Restores whatever interruption filter the user had before [turnOn] changed it. Safe to call
     * when nothing was captured (DND never turned on, or the process was killed since): it then
     * restores "all" when [fallBackToAll], never leaving filtering stuck, and else changes nothing.
     */
    fun restore(fallBackToAll: Boolean) {
        if (!isGranted) return
        // With nothing captured, fall back to ALL only when asked, so a user's own DND stays on.
        val before = previousFilter
            ?: if (fallBackToAll) NotificationManager.INTERRUPTION_FILTER_ALL else return
        // Cleared so each captured filter is restored at most once.
        previousFilter = null
        runCatching { manager.setInterruptionFilter(before) }
            .onFailure { Log.w(TAG, "could not restore the interruption filter", it) }
    }

    private companion object {
        const val TAG = "DoNotDisturb"

        // Shared across instances, so the filter captured by turnOn is what restore brings back.
        @Volatile var previousFilter: Int? = null
    }
}
