package com.dorrotec.islamicsleepwake.data.repo

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Single process-wide DataStore instance. */
internal val Context.appDataStore: DataStore<Preferences> by preferencesDataStore(name = "islamic_sleep_wake")
