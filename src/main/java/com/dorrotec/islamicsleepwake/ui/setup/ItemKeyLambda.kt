package com.dorrotec.islamicsleepwake.ui.setup

/**
 * Maps a list index to the key that [key] gives for the item at that index.
 */
class ItemKeyLambda<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Throws on an index outside items; keys must be unique within the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
