package com.dorrotec.islamicsleepwake.data.model

/**
 * A repeating sleep schedule. An empty [days] set, or one holding all seven
 * days, means the schedule runs every night.
 *
 * Times are minutes since midnight, so e.g. [sleepTime] = 23 * 60 = 23:00.
 * When [wakeTime] <= [sleepTime] the wake moment falls on the following day.
 */
data class SleepSchedule(
    val id: Long,
    val name: String = DEFAULT_NAME,
    val enabled: Boolean = true,
    val sleepTime: Int = 23 * 60,
    val wakeTime: Int = 5 * 60,
    val days: Set<Int> = emptySet(),
    val sleepModeEnabled: Boolean = true,
    val alarm: AlarmConfig = AlarmConfig(),
) {
    /** Whether this schedule fires every night (no specific weekdays). */
    val runsEveryNight: Boolean get() = days.isEmpty() || days.size == 7

    /** Whether the wake moment falls on the day after the sleep moment. */
    val wakesNextDay: Boolean get() = wakeTime <= sleepTime

    /** Sleep duration in minutes, accounting for midnight crossover. */
    val durationMinutes: Int
        get() = if (wakeTime > sleepTime) wakeTime - sleepTime
        else 24 * 60 - sleepTime + wakeTime

    companion object {
        /**
         * Default for [name], so a schedule built without a name gets this one. With the other
         * defaults (23:00 to 05:00), durationMinutes = 1440 - 1380 + 300 = 360.
         */
        const val DEFAULT_NAME = "রাতের সূচি"
    }
}
