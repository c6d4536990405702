/*
 * Immutable sleep-session snapshot; all-default values describe an inactive, non-manual session.
 */
package com.dorrotec.islamicsleepwake.data.repo

data class SleepState(
    val active: Boolean = false,
    val scheduleId: Long = 0,
    val startedAt: Long = 0L,
    val endsAt: Long = 0L,
    val manual: Boolean = false,
)
