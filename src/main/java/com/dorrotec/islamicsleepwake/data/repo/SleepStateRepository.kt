/*
 * Stores one sleep-session state as a JSON string under a single DataStore key and exposes it as a
 * Flow of SleepState. Reading decodes that string, with defaults for a missing or blank value; set
 * writes all five fields, and clear writes a default state.
 */
package com.dorrotec.islamicsleepwake.data.repo

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONObject

class SleepStateRepository(private val context: Context) {
  val state: Flow<SleepState> =
    context.appDataStore.data.map { prefs ->
      val raw = prefs[Keys.SLEEP_STATE]

      if (raw.isNullOrBlank()) {
        SleepState()
      } else {
        // Stored JSON that cannot be parsed falls back to the default state
        runCatching {
          val json = JSONObject(raw)

          // Missing JSON fields read as false or 0.
          SleepState(
            active = json.optBoolean("active"),
            scheduleId = json.optLong("sid"),
            startedAt = json.optLong("start"),
            endsAt = json.optLong("ends"),
            manual = json.optBoolean("manual")
          )
        }.getOrElse {
          SleepState()
        }
      }
    }

  /**
   * Takes only the current value from the flow.
   */
  suspend fun get(): SleepState = state.first()

  suspend fun set(value: SleepState) {
    val text =
      JSONObject().apply {
        put("active", value.active)
        put("sid", value.scheduleId)
        put("start", value.startedAt)
        put("ends", value.endsAt)
        put("manual", value.manual)
      }.toString()

    context.appDataStore.edit { prefs ->
      prefs[Keys.SLEEP_STATE] = text
    }
  }

  /**
   * The key stays in storage, holding a default state.
   */
  suspend fun clear() {
    set(SleepState())
  }
}
