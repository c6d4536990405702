package com.dorrotec.islamicsleepwake

/** Navigation destinations. */
sealed interface Screen {
    /** First-run setup. */
    data object Setup : Screen

    /** Home screen. */
    data object Home : Screen

    /** The schedule list. */
    data object ScheduleList : Screen

    /** Edit the schedule with the given [id]. */
    data class ScheduleEditor(val id: Long) : Screen

    /**
     * Data objects are singletons; data class screens compare equal when their fields match.
     */
    data object Settings : Screen

    /**
     * About screen, which can open [Hadia] with fromAbout = true.
     */
    data object About : Screen

    /** [fromAbout] tells whether this screen was opened from [About]. */
    data class Hadia(val fromAbout: Boolean) : Screen

    /** Audio library. */
    data object Audio : Screen
}
