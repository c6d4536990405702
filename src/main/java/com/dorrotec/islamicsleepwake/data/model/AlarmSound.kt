/*
 * Describes an alarm's audio as one immutable value: source kind, track ids, shuffle order and
 * looping.
 */
package com.dorrotec.islamicsleepwake.data.model

data class AlarmSound(
    val kind: SoundKind = SoundKind.BUNDLED,

    val trackIds: List<String> = emptyList(),

    val shuffle: Boolean = false,

    val loop: Boolean = true
)
