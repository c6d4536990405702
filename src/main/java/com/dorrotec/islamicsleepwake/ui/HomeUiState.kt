/*
 * Immutable snapshot of the home screen's data: saved schedules, tonight's schedule, the next wake
 * time, sleep state, settings and audio tracks. Every field has a default, so a no-argument
 * instance stands for the not-yet-loaded state.
 */
package com.dorrotec.islamicsleepwake.ui

import com.dorrotec.islamicsleepwake.data.model.AppSettings
import com.dorrotec.islamicsleepwake.data.model.AudioTrack
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule
import com.dorrotec.islamicsleepwake.data.repo.SleepState
import java.time.ZonedDateTime

/**
 * nextWakeSchedule and nextWakeAt are separate nullable fields, and nothing here requires them to
 * be set together.
 */
data class HomeUiState(
    val loaded: Boolean = false,
    val schedules: List<SleepSchedule> = emptyList(),

    val tonight: SleepSchedule? = null,
    val nextWakeSchedule: SleepSchedule? = null,
    val nextWakeAt: ZonedDateTime? = null,

    val sleep: SleepState = SleepState(),

    val settings: AppSettings = AppSettings(),

    val tracks: List<AudioTrack> = emptyList(),
)
