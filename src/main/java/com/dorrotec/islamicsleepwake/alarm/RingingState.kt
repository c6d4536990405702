package com.dorrotec.islamicsleepwake.alarm

import com.dorrotec.islamicsleepwake.data.model.AlarmConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * In-process state of the alarm that is currently ringing, shared between the alarm
 * service and the screens that observe it.
 */
object RingingState {
    data class Ringing(
        val scheduleId: Long,
        val plannedAt: Long,
        val startedAt: Long,
        val config: AlarmConfig,
        val snoozeCount: Int,
        val duaEpochDay: Long,
    )

    private val _current = MutableStateFlow<Ringing?>(null)
    val current: StateFlow<Ringing?> = _current.asStateFlow()

    private val _completedReps = MutableStateFlow(0)
    val completedReps: StateFlow<Int> = _completedReps.asStateFlow()

    /** Label of what is currently playing. Null when nothing is loaded. */
    private val _nowPlaying = MutableStateFlow<String?>(null)
    val nowPlaying: StateFlow<String?> = _nowPlaying.asStateFlow()

    fun begin(ringing: Ringing) {
        _current.value = ringing
        /**
         * Reset together with current so a new alarm never shows reps or a track left over from
         * the previous one.
         */
        _completedReps.value = 0
        _nowPlaying.value = null
    }

    fun end() {
        _current.value = null
        _completedReps.value = 0
        _nowPlaying.value = null
    }

    fun setNowPlaying(name: String?) {
        _nowPlaying.value = name
    }

    /**
     * Returns the count including this rep, so the first call after begin returns 1.
     */
    fun recordCorrectRep(): Int {
        val reps = _completedReps.value + 1
        _completedReps.value = reps
        return reps
    }

    /**
     * Derived from current, so it turns false as soon as end() clears it.
     */
    val isRinging: Boolean get() = _current.value != null
}
