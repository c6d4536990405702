/*
 * Keeps wake and sleep history as JSON strings in the app's preferences DataStore, and exposes
 * each list as a Flow that is decoded again on every preferences change. Each writer decodes,
 * changes and re-encodes its list inside one edit transaction. recordSleepStart opens a sleep
 * record, and recordSleepEnd later closes it.
 */
package com.dorrotec.islamicsleepwake.data.repo

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.dorrotec.islamicsleepwake.data.model.SleepRecord
import com.dorrotec.islamicsleepwake.data.model.WakeRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class StatsRepository(private val context: Context) {

    val wakeRecords: Flow<List<WakeRecord>> = context.appDataStore.data.map { prefs ->
        Json.wakeRecordsFromJson(prefs[Keys.WAKE_RECORDS])
    }

    val sleepRecords: Flow<List<SleepRecord>> = context.appDataStore.data.map { prefs ->
        Json.sleepRecordsFromJson(prefs[Keys.SLEEP_RECORDS])
    }

    suspend fun recordWake(record: WakeRecord) {
        context.appDataStore.edit { prefs ->
            val list = Json.wakeRecordsFromJson(prefs[Keys.WAKE_RECORDS]).toMutableList()
            // The caller's dismissedAt is always replaced with the current time.
            list.add(record.copy(dismissedAt = System.currentTimeMillis()))
            // takeLast keeps only the newest MAX_RECORDS entries: with 400 stored, the new one
            // makes 401 and the oldest is dropped.
            prefs[Keys.WAKE_RECORDS] = Json.wakeRecordsToJson(list.takeLast(MAX_RECORDS))
        }
    }

    suspend fun recordSleepStart(record: SleepRecord) {
        context.appDataStore.edit { prefs ->
            val list = Json.sleepRecordsFromJson(prefs[Keys.SLEEP_RECORDS]).toMutableList()
            // startedAt is overwritten with the current time, as dismissedAt is in recordWake.
            list.add(record.copy(startedAt = System.currentTimeMillis()))
            prefs[Keys.SLEEP_RECORDS] = Json.sleepRecordsToJson(list.takeLast(MAX_RECORDS))
        }
    }

    suspend fun recordSleepEnd(endedAt: Long) {
        context.appDataStore.edit { prefs ->
            val list = Json.sleepRecordsFromJson(prefs[Keys.SLEEP_RECORDS]).toMutableList()
            // Close the most recent sleep record that has not ended yet.
            val lastOpen = list.indexOfLast { it.endedAt == null }
            // indexOfLast gives -1 when every record has ended or the list is empty, and then
            // nothing is written.
            if (lastOpen >= 0) {
                list[lastOpen] = list[lastOpen].copy(endedAt = endedAt)
                // No trimming is needed here, because closing a record does not change the list's
                // length.
                prefs[Keys.SLEEP_RECORDS] = Json.sleepRecordsToJson(list)
            }
        }
    }

    private companion object {
        const val MAX_RECORDS = 400
    }
}
