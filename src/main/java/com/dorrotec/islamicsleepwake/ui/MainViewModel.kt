package com.dorrotec.islamicsleepwake.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dorrotec.islamicsleepwake.App
import com.dorrotec.islamicsleepwake.AppContainer
import com.dorrotec.islamicsleepwake.alarm.Occurrence
import com.dorrotec.islamicsleepwake.data.model.AppSettings
import com.dorrotec.islamicsleepwake.data.model.AudioTrack
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule
import com.dorrotec.islamicsleepwake.sleep.SleepModeService
import java.time.ZonedDateTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Exposes the schedules, sleep state, settings and tracks as one combined
 * [HomeUiState] and the mutations the screens need. Schedule and settings edits
 * go through [AppContainer.rescheduleAll] to keep the real alarms in sync.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val container: AppContainer = App.container(application)

    /**
     * WhileSubscribed(5_000) keeps the upstream flows collected for 5 seconds after the last
     * collector leaves, so a short gap such as a configuration change does not restart them.
     */
    val state: StateFlow<HomeUiState> = combine(
        container.schedules.schedules,
        container.sleepState.state,
        container.settings.settings,
        container.audio.tracks,
    ) { schedules, sleep, settings, tracks ->
        val now = ZonedDateTime.now()
        // The clock is read only when one of the four sources emits, so nextWake can go stale
        // while nothing upstream changes.
        val nextAcross = Occurrence.nextWakeAcross(schedules, now)
        // Prefer the schedule tied to an active sleep session, then the next wake,
        // then the first enabled schedule, then any schedule.
        val tonight = schedules.firstOrNull { it.id == sleep.scheduleId && sleep.active }
            ?: nextAcross?.first
            ?: schedules.firstOrNull { it.enabled }
            ?: schedules.firstOrNull()
        // loaded = true tells a real emission apart from the HomeUiState() built with defaults
        // that stateIn starts with.
        HomeUiState(
            loaded = true,
            schedules = schedules,
            tonight = tonight,
            nextWakeSchedule = nextAcross?.first,
            nextWakeAt = nextAcross?.second,
            sleep = sleep,
            settings = settings,
            tracks = tracks,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        HomeUiState(),
    )

    init {
        // Make sure a default schedule exists, then (re)arm the alarms.
        viewModelScope.launch {
            // The default schedule is ensured before rescheduling, so it is armed on the same
            // pass.
            container.schedules.ensureDefault()
            container.rescheduleAll()
        }
    }

    // ---- Alarms ----

    fun saveSchedule(schedule: SleepSchedule) = viewModelScope.launch {
        container.schedules.upsert(schedule)
        container.rescheduleAll()
    }

    fun deleteSchedule(id: Long) = viewModelScope.launch {
        // The alarms for this id are cancelled while the schedule still exists, before the row is
        // deleted.
        container.scheduler.cancelFor(id, true)
        container.schedules.delete(id)
        container.rescheduleAll()
    }

    fun setScheduleEnabled(id: Long, enabled: Boolean) = viewModelScope.launch {
        container.schedules.setEnabled(id, enabled)
        container.rescheduleAll()
    }

    /** A fresh, unsaved schedule for "Add alarm". Not persisted until [saveSchedule]. */
    fun newSchedule(): SleepSchedule = SleepSchedule(id = System.currentTimeMillis())

    // ---- Sleep Mode ----

    /** Manually start Sleep Mode for tonight's schedule. */
    fun startSleepModeNow() = viewModelScope.launch {
        // With no collector, state.value can still be the initial HomeUiState(), whose tonight is
        // null, and then nothing starts.
        val tonight = state.value.tonight ?: return@launch
        val wake = Occurrence.nextWake(tonight)
        // When no next wake exists, 0L is passed as the wake time.
        SleepModeService.start(getApplication(), tonight.id, wake?.toInstant()?.toEpochMilli() ?: 0L, true)
    }

    fun stopSleepMode() {
        SleepModeService.stop(getApplication())
    }

    // ---- Audio library ----

    fun addTracks(tracks: List<AudioTrack>) = viewModelScope.launch {
        container.audio.add(tracks)
    }

    fun removeTrack(id: String) = viewModelScope.launch {
        container.audio.remove(id)
        // Strip the dangling reference from any schedule picking it.
        val all = container.schedules.get()
        // Each affected schedule is saved separately. For example, trackIds [a, b] with a removed
        // becomes [b].
        for (s in all) {
            if (id in s.alarm.sound.trackIds) {
                val newIds = s.alarm.sound.trackIds - id
                container.schedules.upsert(s.copy(alarm = s.alarm.copy(sound = s.alarm.sound.copy(trackIds = newIds))))
            }
        }
    }

    fun renameTrack(id: String, name: String) = viewModelScope.launch {
        container.audio.rename(id, name)
    }

    // ---- Settings ----

    fun updateSettings(block: (AppSettings) -> AppSettings) = viewModelScope.launch {
        container.settings.update(block)
        container.rescheduleAll()
    }

    fun markSetupComplete() = viewModelScope.launch {
        container.settings.update { it.copy(setupCompleted = true) }
        container.rescheduleAll()
    }
}
