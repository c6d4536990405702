/*
 * Keeps the app settings as one JSON string under a single DataStore preference key. Reads decode
 * that string through the Json helper, and updates re-encode it.
 */
package com.dorrotec.islamicsleepwake.data.repo

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.dorrotec.islamicsleepwake.data.model.AppSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class SettingsRepository(private val context: Context) {
    val settings: Flow<AppSettings> = context.appDataStore.data.map { prefs ->
        Json.settingsFromJson(prefs[Keys.SETTINGS])
    }

    suspend fun get(): AppSettings = settings.first()

    suspend fun update(block: (AppSettings) -> AppSettings) {
        // The current value is read inside the same edit, so each read-modify-write runs as one
        // serialized DataStore transaction and concurrent updates don't overwrite each other.
        context.appDataStore.edit { prefs ->
            val current = Json.settingsFromJson(prefs[Keys.SETTINGS])
            prefs[Keys.SETTINGS] = Json.settingsToJson(block(current))
        }
    }
}
