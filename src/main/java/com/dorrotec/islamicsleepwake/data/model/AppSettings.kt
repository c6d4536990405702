/*
 * Immutable app-wide preferences held as one value, where copy() changes single fields and keeps
 * the others.
 */
package com.dorrotec.islamicsleepwake.data.model

data class AppSettings(
    val setupCompleted: Boolean = false,

    val themeMode: ThemeMode = ThemeMode.SYSTEM,

    val sleepModeUsesDnd: Boolean = true,

    val bedtimeReminderMinutes: Int = 15,

    val keepScreenOnAtAlarm: Boolean = true
)
