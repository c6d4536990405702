package com.dorrotec.islamicsleepwake.ui.setup

/**
 * Default content type for list items: every item gets a null content type.
 */
object NullContentTypeLambda : (Any?) -> Any? {
    /**
     * Null for every item puts all items in one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
