/*
 * Defines the three theme mode choices: SYSTEM, LIGHT and DARK.
 */
package com.dorrotec.islamicsleepwake.data.model

enum class ThemeMode { SYSTEM, LIGHT, DARK }
