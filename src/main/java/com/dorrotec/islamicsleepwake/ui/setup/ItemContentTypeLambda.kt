package com.dorrotec.islamicsleepwake.ui.setup

/**
 * Maps a list index to the content type that [contentType] gives for the item at that index.
 */
class ItemContentTypeLambda<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Throws on an index outside items; null is an allowed content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
