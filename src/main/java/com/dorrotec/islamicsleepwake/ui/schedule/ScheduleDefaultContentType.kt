package com.dorrotec.islamicsleepwake.ui.schedule

/**
 * Content type function that always returns `null`.
 */
internal object ScheduleDefaultContentType : (Any?) -> Nothing? {
    /**
     * Ignores the index, so every item reports the same null content type.
     */
    override operator fun invoke(index: Any?): Nothing? = null
}
