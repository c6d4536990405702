package com.dorrotec.islamicsleepwake.ui.schedule

// Maps a list index to the content type of the item at that index.
internal class ScheduleItemContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws; a null from contentType is passed through unchanged.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
