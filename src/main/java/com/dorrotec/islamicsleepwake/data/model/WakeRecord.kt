package com.dorrotec.islamicsleepwake.data.model

/**
 * A single completed wake-up, for the history screen.
 */
data class WakeRecord(
    val id: Long = 0,
    val scheduleId: Long,
    val plannedAt: Long,       // the wake moment it was aimed at
    val dismissedAt: Long,     // when the user dismissed the alarm
    val snoozeCount: Int,
    val challengeCompleted: Boolean,
    /** True when the wake-up was ended with an emergency stop. */
    val emergencyStop: Boolean = false,
)
