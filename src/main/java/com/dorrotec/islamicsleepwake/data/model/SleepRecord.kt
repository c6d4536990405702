package com.dorrotec.islamicsleepwake.data.model

/**
 * A single sleep-mode session.
 */
data class SleepRecord(
    val id: Long = 0,
    val scheduleId: Long,
    val plannedAt: Long,       // the bedtime it was aimed at
    val startedAt: Long,       // when sleep mode actually turned on
    val endedAt: Long?,        // null while still sleeping
)
