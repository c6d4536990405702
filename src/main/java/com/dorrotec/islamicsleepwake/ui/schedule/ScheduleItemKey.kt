package com.dorrotec.islamicsleepwake.ui.schedule

// Maps a list index to the key of the item at that index.
internal class ScheduleItemKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * An index outside items throws; key must give a non-null value for every item.
     */
    override operator fun invoke(index: Int): Any =
        key(items[index])
}
