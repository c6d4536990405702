package com.dorrotec.islamicsleepwake.data.repo

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.dorrotec.islamicsleepwake.data.model.AlarmConfig
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** Single source of truth for saved sleep schedules at runtime. */
class ScheduleRepository(private val context: Context) {

    /** Every saved schedule, in stored order. */
    val schedules: Flow<List<SleepSchedule>> =
        context.appDataStore.data.map { Json.schedulesFromJson(it[Keys.SCHEDULES]) }

    suspend fun get(): List<SleepSchedule> = schedules.first()
    suspend fun byId(id: Long): SleepSchedule? = get().firstOrNull { it.id == id }

    /**
     * Returns the first schedule, creating a default one if none exist.
     */
    suspend fun ensureDefault(): SleepSchedule {
        val existing = get()
        if (existing.isNotEmpty()) return existing.first()
        // The id is the current time in milliseconds.
        val initial = SleepSchedule(id = System.currentTimeMillis())
        // Written only if the list is still empty inside the edit, so a schedule stored since the
        // read above is kept.
        write { stored -> stored.ifEmpty { listOf(initial) } }
        return initial
    }

    /** Inserts or replaces the schedule with [schedule]'s id. */
    suspend fun upsert(schedule: SleepSchedule) = write { stored ->
        val current = stored.toMutableList()
        val idx = current.indexOfFirst { it.id == schedule.id }
        if (idx >= 0) current[idx] = schedule else current += schedule
        // Stored order becomes sleepTime order after every upsert; sortedBy is stable, so
        // schedules with equal times keep their previous relative order.
        current.sortedBy { it.sleepTime }
    }

    suspend fun delete(id: Long) {
        write { stored -> stored.filterNot { it.id == id } }
    }

    suspend fun setEnabled(id: Long, enabled: Boolean) {
        // An unknown id is ignored and nothing is written.
        byId(id)?.let { upsert(it.copy(enabled = enabled)) }
    }

    suspend fun updateAlarm(id: Long, block: (AlarmConfig) -> AlarmConfig) {
        // block receives the current alarm; for an unknown id, block is never called.
        byId(id)?.let { s -> upsert(s.copy(alarm = block(s.alarm))) }
    }

    /**
     * Replaces the whole stored list, not individual entries. [change] gets the list as stored
     * inside the edit, so edits made at once each keep the other's result.
     */
    private suspend fun write(change: (List<SleepSchedule>) -> List<SleepSchedule>) {
        context.appDataStore.edit {
            it[Keys.SCHEDULES] = Json.schedulesToJson(change(Json.schedulesFromJson(it[Keys.SCHEDULES])))
        }
    }
}
