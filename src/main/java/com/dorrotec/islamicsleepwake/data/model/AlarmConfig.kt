package com.dorrotec.islamicsleepwake.data.model

import com.dorrotec.islamicsleepwake.challenge.TypingChallenge

/**
 * Per-alarm configuration.
 */
data class AlarmConfig(
    val sound: AlarmSound = AlarmSound(),

    val vibrate: Boolean = true,

    /** Volume ramp-up duration in seconds. */
    val rampSeconds: Int = 60,

    /** Whether to raise the system volume while ringing. */
    val raiseSystemVolume: Boolean = true,

    val challengeEnabled: Boolean = true,

    /** Number of challenges; relevant when [challengeEnabled] is true. */
    val challengeCount: Int = TypingChallenge.DEFAULT_COUNT,

    val snoozeEnabled: Boolean = false,

    /** Snooze length in minutes. */
    val snoozeMinutes: Int = 10,

    /** Maximum number of snoozes. */
    val maxSnoozes: Int = 3
) {
    companion object {
        /**
         * Ramp lengths offered, in seconds; the default rampSeconds of 60 is one of them.
         */
        val RAMP_CHOICES = listOf(15, 30, 60, 120)
        /**
         * Snooze lengths offered, in minutes; the default of 10 is among them.
         */
        val SNOOZE_CHOICES = listOf(5, 10, 15)
    }
}
