/*
 * Names six string preference keys for DataStore; renaming any key string leaves values saved
 * under the old name unread, so that data would appear empty.
 */
package com.dorrotec.islamicsleepwake.data.repo

import androidx.datastore.preferences.core.stringPreferencesKey

/** DataStore keys — one JSON string per aggregate. */
internal object Keys {
    val SCHEDULES = stringPreferencesKey("schedules")
    val TRACKS = stringPreferencesKey("tracks")
    val SETTINGS = stringPreferencesKey("settings")
    val SLEEP_STATE = stringPreferencesKey("sleep_state")
    val WAKE_RECORDS = stringPreferencesKey("wake_records")
    val SLEEP_RECORDS = stringPreferencesKey("sleep_records")
}
